/*
 * Saves image bytes into the shared gallery through MediaStore. The bytes are decoded to a Bitmap
 * and re-encoded as PNG at full quality, whatever their source format. On Android Q and later the
 * record is filed under Pictures/directoryPath and kept pending until written, then published.
 * Every failure is logged and swallowed, so callers get no result or exception.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {
    public static void saveImageToGallery(Activity activity, byte[] imageData, String fileName, String directoryPath) {
        try {
            // Decoding first rejects unreadable data before any MediaStore record is created.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null) {
                Log.e("ImageSaver", "Failed to decode bitmap");
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + directoryPath);
                // RELATIVE_PATH and IS_PENDING exist only from Q on; a pending item stays hidden
                // from other apps while it is written.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            }

            Uri imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri == null) {
                Log.e("ImageSaver", "Failed to create new MediaStore record");
                return;
            }

            try (OutputStream outputStream = activity.getContentResolver().openOutputStream(imageUri)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    throw new IOException("Failed to save bitmap");
                }
            } catch (Exception e) {
                // A record that was not written is dropped rather than left pending or published.
                activity.getContentResolver().delete(imageUri, null, null);
                // The rethrow reaches the outer catch, which only logs it.
                throw e;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Cleared so the update changes only IS_PENDING and leaves the other columns as
                // inserted.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(imageUri, contentValues, null, null);
            }

            // Asks the media scanner to index the new image so gallery apps pick it up.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

        } catch (Exception e) {
            Log.e("ImageSaver", "Error saving image to gallery", e);
        }
    }
}
