/*
 * Checks that NetUtils.getNetworkState labels the active connection as WIFI, 2G to 5G, or -1, and
 * copies the same label into CustomPhoneNetStatListener.CurrentNetType. It also checks that a
 * CustomPhoneNetStatListener ends up registered on the TelephonyManager, allowing for registration
 * that finishes after getNetworkState returns.
 */
package com.fenmera.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void networkTypesFollowActiveNetworkAndSignalListenerIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Registration happens once per process; an earlier test class may have done it already.
        ReflectionHelpers.setStaticField(NetUtils.class, "listenerRegistered", false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a connection type, a mobile subtype and the expected label. Wi-Fi ignores
        // the subtype, and an unknown mobile subtype gives -1.
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, "WIFI"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, "3G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "5G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, "-1"}};
        for (Object[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (int) c[0], (int) c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], NetUtils.getNetworkState(app));
            // getNetworkState must also update the listener's static field with the same label.
            assertEquals(c[2], CustomPhoneNetStatListener.CurrentNetType);
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network and no network at all both give -1.
        assertEquals("-1", NetUtils.getNetworkState(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", NetUtils.getNetworkState(app));

        // Waits up to 500 × 10 ms = 5 s for registration, since it may finish after
        // getNetworkState returns.
        for (int i = 0; i < 500 && shadowOf(tm).getListener() == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(tm).getListener() instanceof CustomPhoneNetStatListener);
    }
}
