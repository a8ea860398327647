/*
 * Switches audio routing for the current Unity activity between communication mode with the
 * speakerphone on and normal mode with it off. Init must run first to fetch the AudioManager;
 * until then the mode calls return early and GetMode reports -1. SetOn and SetOff set a flag that
 * the headset receiver reads. After RegisterReceiver, headset, Bluetooth and USB broadcasts
 * re-apply communication mode while that flag is on. GetHeadSetStatus separately reports the
 * current audio output as a small code.
 */
package com.fenmera.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AudioUtil {
    private AudioManager audioManager;
    private static final String LOG_TAG = "AndroidLib";
    private HeadSetChangeReceiver headSetChangeReceiver;
    private IntentFilter intentFilter;

    private boolean onOff = false;//说话的时候是否要开启音箱

    /**
     * Must be called before the other methods, because every mode method and the receiver check
     * this field and do nothing while it is null.
     */
    public void Init() {
        audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void SetOn() {
        onOff = true;
    }

    public void SetOff() {
        onOff = false;
    }

    public void SetModeInCommunication() {
        if (audioManager == null) {
            return;
        }
        // The mode is set before the speakerphone flag, and both are always changed together so
        // mode and speaker stay paired.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void SetModeNormal() {
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    public int GetMode() {
        if (audioManager == null) {
            // -1 is not an AudioManager mode, so it signals that Init has not run.
            return -1;
        }
        return audioManager.getMode();
    }

    public class HeadSetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (audioManager == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(LOG_TAG, "onReceive  action  " + action);
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The connection state is read from the default adapter's headset profile, not
                // from the intent extras. Both the disconnected and connected branches below end
                // up in communication mode when the flag is on.
                int headsetState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET);
                Log.d(LOG_TAG, "headsetState " + headsetState);
                if (headsetState == BluetoothHeadset.STATE_DISCONNECTED) {
                    if (onOff) {//只有说话的时候才开启音箱
                        // Skips calling setMode again when the device is already in communication
                        // mode.
                        if (GetMode() != AudioManager.MODE_IN_COMMUNICATION) {
                            SetModeInCommunication();
                        }
                    }
                } else if (headsetState == BluetoothHeadset.STATE_CONNECTED) {
                    if (onOff) {//只有说话的时候才保持开启音箱
                        if (GetMode() != AudioManager.MODE_IN_COMMUNICATION) {
                            SetModeInCommunication();
                        }
                    }
                }

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The "state" extra is 0 when a wired headset is unplugged and 1 when one is
                // plugged in. A broadcast without the extra is ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        if (onOff) {
                            SetModeInCommunication();
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        //连上了,有外接耳机了,就不切换了
                        SetModeNormal();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // USB attach events also reach this method, but they match no branch and change
                // nothing.
                if (onOff) {
                    SetModeInCommunication();
                } else {
                    SetModeNormal();
                }
            }
        }
    }

    /**
     * Repeated calls return early while a receiver is registered, so the activity never holds two
     * receivers.
     */
    public void RegisterReceiver() {
        Log.d(LOG_TAG, "RegisterReceiver");
        if (headSetChangeReceiver != null) {
            return;
        }
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        headSetChangeReceiver = new HeadSetChangeReceiver();
        UnityPlayer.currentActivity.registerReceiver(headSetChangeReceiver, intentFilter);
    }

    public void Unregisterreceiver() {
        Log.d(LOG_TAG, "Unregisterreceiver");
        if (headSetChangeReceiver != null) {
            // The field is cleared so that a later RegisterReceiver builds and registers a fresh
            // receiver.
            UnityPlayer.currentActivity.unregisterReceiver(headSetChangeReceiver);
            headSetChangeReceiver = null;
        }
    }

    /**
     * Codes: 0 means none or not initialised, 1 means wired, 2 means Bluetooth A2DP and 3 means
     * Bluetooth SCO. Wired is checked first, so a wired headset reports 1 even while Bluetooth is
     * on.
     */
    public int GetHeadSetStatus() {
        if (audioManager == null) {
            return 0;
        }
        if (audioManager.isWiredHeadsetOn()) {
            return 1;
        } else if (audioManager.isBluetoothA2dpOn()) {
            return 2;
        } else if (audioManager.isBluetoothScoOn()) {
            return 3;
        } else {
            return 0;
        }
    }

}
