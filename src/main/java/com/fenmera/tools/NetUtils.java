/*
 * getNetworkState reads the active connection, classifies it as WIFI or a mobile generation,
 * publishes that type to CustomPhoneNetStatListener and makes sure the listener is registered.
 * Hence SignalLevel and SignalStrength stay 0 until getNetworkState has run once and a signal
 * callback has arrived. getNetworkWifiLevel stands apart and asks WifiManager directly on each
 * call. Registration happens once per process, guarded by a synchronized flag.
 */
package com.fenmera.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Network type and signal level. SignalLevel (0-4) and SignalStrength (dBm) are written by
 * CustomPhoneNetStatListener, which getNetworkState registers once.
 */
public class NetUtils {

    /**
     * Both are updated from the NetSignal thread, not from the thread that calls getNetworkState.
     */
    public static int SignalLevel = 0;
    public static int SignalStrength = 0;

    private static boolean listenerRegistered = false;

    /*
     * 功      能：当前网络类型
     * 返      回：WIFI、2G、3G、4G、5G，无网络时为-1
     */
    public static String getNetworkState(Context context) {
        // Stays -1 when there is no manager, no active network, no connection, or a type that is
        // neither WIFI nor mobile, such as ethernet.
        String state = "-1";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                state = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                state = getMobileGeneration(info.getSubtype());
            }
        }
        // The listener picks its reading by this type.
        CustomPhoneNetStatListener.CurrentNetType = state;
        registerSignalListener(context);
        return state;
    }

    // An unknown mobile type counts as no known network.
    private static String getMobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, a mobile connection carried over Wi-Fi, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "-1";
        }
    }

    /*
     * 功      能：WiFi信号等级，0-4
     */
    public static int getNetworkWifiLevel(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null) {
            return 0;
        }
        // With 5 levels the result runs from 0 to 4, a stronger RSSI giving a higher level.
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
    }

    // A PhoneStateListener needs a thread with a Looper, so it is made and registered on its own
    // HandlerThread, only once per process.
    private static synchronized void registerSignalListener(Context context) {
        // Checked under the class lock, so concurrent first calls still register only one
        // listener.
        if (listenerRegistered) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        // Set only once the telephony service exists; without it nothing is registered and a later
        // call tries again.
        listenerRegistered = true;
        // The thread is never quit, so its Looper keeps running for the life of the process; the
        // listener is created inside run on that thread, so its callbacks are delivered there.
        HandlerThread thread = new HandlerThread("NetSignal");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                tm.listen(new CustomPhoneNetStatListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }
}
