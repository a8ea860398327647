/*
 * Exercises an audio helper only through reflection on method names, so another class with the
 * same public methods can be tested by overriding newAudio. Each test runs inside a
 * UnityPlayerActivity and checks the result against the real AudioManager mode and speaker state.
 * The first test covers calls made before and after Init and how headset status picks among
 * outputs. The second sends headset and USB broadcasts and checks that SetOn, SetOff and
 * unregistering decide whether the mode follows them.
 */
package com.fenmera.sdk;

import static org.junit.Assert.*;
import static android.media.AudioManager.MODE_IN_COMMUNICATION;
import static android.media.AudioManager.MODE_NORMAL;
import static com.fenmera.sdk.UnityBridgeTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Also runs for com.example.miclibrary.AndroidAudioUtils, which has the same methods. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {
    private Activity activity;
    private AudioManager am;
    private Object audio;

    /**
     * Override point: the returned object only needs public no-argument methods with the names
     * used in the tests.
     */
    protected Object newAudio() {
        return new AudioUtil();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        am = activity.getSystemService(AudioManager.class);
        audio = newAudio();
    }

    // Calls each method in turn, giving the last one's int result.
    private int call(String... methods) throws Exception {
        Object result = null;
        for (String method : methods)
            result = audio.getClass().getMethod(method).invoke(audio);
        // Void or non-int results read as 0, so chains that end in a setter still return a number.
        return result instanceof Integer ? (Integer) result : 0;
    }

    /**
     * The receiver runs on the main looper, so idle must run before GetMode or the old mode is
     * read.
     */
    private int send(Intent intent) throws Exception {
        activity.sendBroadcast(intent);
        idle();
        return call("GetMode");
    }

    @Test
    public void modesNeedInitAndHeadsetStatusKeepsItsOrder() throws Exception {
        am.setBluetoothScoOn(true);
        // Before Init, SetModeInCommunication leaves the mode unchanged, GetMode gives -1 and
        // GetHeadSetStatus gives 0.
        assertEquals(-1, call("SetModeInCommunication", "GetMode"));
        assertEquals(0, call("GetHeadSetStatus"));
        assertEquals(MODE_NORMAL, am.getMode());
        assertEquals(MODE_IN_COMMUNICATION, call("Init", "SetModeInCommunication", "GetMode"));
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(MODE_NORMAL, call("SetModeNormal", "GetMode"));
        assertFalse(am.isSpeakerphoneOn());
        // With only SCO on, the status is 3. Adding A2DP gives 2 and adding wired gives 1, so
        // wired beats A2DP and A2DP beats SCO.
        assertEquals(3, call("GetHeadSetStatus"));
        am.setBluetoothA2dpOn(true);
        assertEquals(2, call("GetHeadSetStatus"));
        am.setWiredHeadsetOn(true);
        assertEquals(1, call("GetHeadSetStatus"));
    }

    @Test
    public void headsetBroadcastsSwitchModes() throws Exception {
        // The same plug intent is reused, and each putExtra overwrites its state value.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG), usb = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        call("Init", "RegisterReceiver", "SetOn");
        // With SetOn, a plug state of 0 switches to communication mode and a state of 1 switches
        // back to normal.
        assertEquals(MODE_IN_COMMUNICATION, send(plug.putExtra("state", 0)));
        assertEquals(MODE_NORMAL, send(plug.putExtra("state", 1)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        assertEquals(MODE_IN_COMMUNICATION, send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)));
        // After SetOff, USB and plug broadcasts leave the mode normal.
        call("SetOff");
        assertEquals(MODE_NORMAL, send(usb));
        assertEquals(MODE_NORMAL, send(plug.putExtra("state", 0)));
        call("SetOn");
        assertEquals(MODE_IN_COMMUNICATION, send(usb));
        // After unregistering, a plug broadcast that would switch to normal is ignored, so the
        // mode stays as it was.
        call("Unregisterreceiver");
        assertEquals(MODE_IN_COMMUNICATION, send(plug.putExtra("state", 1)));
    }
}
