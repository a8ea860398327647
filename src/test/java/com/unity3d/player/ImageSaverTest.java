/*
 * Tests ImageSaver.saveImageToGallery against Robolectric's recording ContentResolver. Each test
 * builds UnityPlayerActivity, calls the saver and inspects the recorded inserts, updates, written
 * bytes and broadcasts. BitmapFactory is set to reject bytes that are not an image, so the saver's
 * check on its input behaves as it would on a device.
 */
package com.unity3d.player;

import static android.provider.MediaStore.Images.Media.IS_PENDING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric 4.18.1 has no MediaStore provider: its ContentResolver records each insert and update
 * and answers an insert with the next row uri; what is written goes to a stream registered for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
    /**
     * setup() runs the activity through create, start and resume, so the saver gets an activity
     * that is already running.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

    @Before
    public void decodeLikeADevice() {
        // Without this, Robolectric decodes any bytes into a bitmap, and the invalid-image test
        // could not fail decoding.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void savesToPicturesPendingUntilWrittenThenScans() throws Exception {
        // The resolver answers the first insert with row 1, so the image bytes are written to this
        // URI.
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        int[] updatesWhenWritten = {-1};
        // close records how many updates exist at that moment. This proves IS_PENDING is cleared
        // only after the file has been written and closed.
        ByteArrayOutputStream file = new ByteArrayOutputStream() {
            @Override
            public void close() {
                updatesWhenWritten[0] = resolver.getUpdateStatements().size();
            }
        };
        resolver.registerOutputStream(row, file);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×3 PNG. Width 4 read back below shows that the bytes written are the decoded and
        // re-encoded image.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);

        ImageSaver.saveImageToGallery(activity, png.toByteArray(), "shot.png", "Game");

        ContentValues v = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", v.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Game", v.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The row starts as pending (1); the single update afterwards sets it to 0.
        assertEquals(1, (int) v.getAsInteger(IS_PENDING));
        assertEquals(4, BitmapFactory.decodeByteArray(file.toByteArray(), 0, file.size()).getWidth());
        assertEquals(0, updatesWhenWritten[0]);
        assertEquals(row, resolver.getUpdateStatements().get(0).getUri());
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(IS_PENDING));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(row, scan.getData());
    }

    @Test
    public void bytesThatAreNotAnImageChangeNothing() {
        ImageSaver.saveImageToGallery(activity, "not a png".getBytes(), "shot.png", "Game");
        // Invalid bytes give no insert, no update and no scan broadcast.
        assertTrue(resolver.getStatements().isEmpty());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }
}
