/*
 * Bridges Unity to Android audio routing. Init takes the AudioManager from
 * UnityPlayer.currentActivity, and the mode methods then switch between communication, normal and
 * in-call modes and toggle the speakerphone. RegisterReceiver attaches an inner receiver that
 * watches wired headset, Bluetooth headset and USB broadcasts and reapplies a mode on each change,
 * guided by the onOff flag that SetOn and SetOff set. Each method that touches audioManager
 * returns early, or returns a fallback value, until Init has run, so Init must come first.
 */
package com.example.miclibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAudioUtils {

    private final static String LOG_TAG = "AndroidLib";

    private AudioManager audioManager;

    /**
     * Gates the receiver. When true, Bluetooth headset changes, wired unplug and USB detach put
     * audio into communication mode with the speakerphone on. When false, Bluetooth and
     * wired-unplug events leave the mode alone, and USB detach switches to normal.
     */
    private boolean onOff = false; // 传进来的属性值是否开启

    public String Test(){
        Log.d("tag ","Test Ok");
        return "test ok";
    }

    public void Init(){
        audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void SetOn(){
        onOff = true;
    }
    public void SetOff(){
        onOff = false;
    }

    public void SetModeInCommunication(){
        if(audioManager == null) return;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void SetModeNormal(){
        if(audioManager == null) return;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    public void SetModeInCall(){
        if(audioManager == null) return;
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    public int GetMode(){
        // Returns -1 before Init, so callers can tell that no AudioManager is held.
        if(audioManager == null) return -1;
        return audioManager.getMode();
    }

    public void RegisterReceiver(){
        Log.d(LOG_TAG, "RegisterReceiver");
        // The guard means repeated calls register only once; Unregisterreceiver nulls the field so
        // that a later call can register again.
        if(headSetChangeReceiver != null) return;
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); // 有线耳机
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"); // 蓝牙耳机
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED"); // USB插入
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");  // USB 拔出
        headSetChangeReceiver = new HeadSetChangeReceiver();
        UnityPlayer.currentActivity.registerReceiver(headSetChangeReceiver, intentFilter);
    }

    public void Unregisterreceiver(){
        Log.d(LOG_TAG, "Unregisterreceiver");
        if(headSetChangeReceiver != null)
        {
            UnityPlayer.currentActivity.unregisterReceiver(headSetChangeReceiver);
            headSetChangeReceiver = null;
        }
    }

    // 0 none
    // 1 wired
    // 2 bluetoth A2DP
    // 3 bluetoth sco
    public int GetHeadSetStatus(){
        if(audioManager == null) return 0;
        // Checks run in priority order, so a wired headset wins over Bluetooth: if both wired and
        // A2DP report on, the result is 1.
        if(audioManager.isWiredHeadsetOn())
        {
            return 1;
        }

        if(audioManager.isBluetoothA2dpOn())
        {
            return 2;
        }

        if(audioManager.isBluetoothScoOn())
        {
            return 3;
        }
 
        return 0;
    }


    private HeadSetChangeReceiver headSetChangeReceiver;
    private IntentFilter intentFilter;
    /**
     * A non-static inner class, so onReceive reads the enclosing audioManager and onOff and calls
     * the enclosing mode methods.
     */
    public class HeadSetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(audioManager == null)
                return;

            String action = intent.getAction();


            Log.d(LOG_TAG,  "onReceive  action  " + action);
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Asks the adapter for the current headset-profile state instead of reading it
                // from the intent. Connected and disconnected states lead to the same switch when
                // onOff is set and the mode is not already communication.
                int headsetState = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                Log.d(LOG_TAG,  "headsetState " + headsetState);
                if (headsetState == BluetoothAdapter.STATE_CONNECTED) {
                    if(onOff &&  GetMode() != AudioManager.MODE_IN_COMMUNICATION){
                        SetModeInCommunication();
                    }
                } else if (headsetState == BluetoothAdapter.STATE_DISCONNECTED) {
                    if(onOff && GetMode() != AudioManager.MODE_IN_COMMUNICATION){
                        SetModeInCommunication();
                    }
                }
            }else if(Intent.ACTION_HEADSET_PLUG.equals(action)){// 有线耳机
                if(intent.hasExtra("state")){
                    // 0 means unplugged. 1 means plugged in, which resets to normal mode whatever
                    // onOff holds. The hasExtra check above keeps the default 0 from being
                    // mistaken for an unplug.
                    if(intent.getIntExtra("state", 0) == 0){// 拔出
                        if(onOff){
                            SetModeInCommunication();
                        }
                    }else if(intent.getIntExtra("state", 0) == 1){// 插入
                        SetModeNormal();
                    }
                }
            }else if("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)){// USB 拔出
                if(onOff){
                    SetModeInCommunication();
                }else{
                    SetModeNormal();
                }
            }

        }
    }

}
