/*
 * Tests one-key login, platform 2, through LoginCenter against a PhoneNumberAuthHelper whose
 * playTokenResult and playClick feed it token results and page clicks. Results reach Unity as
 * OnLogin messages, which unity() compares with that prefix removed. A success needs both a token
 * and a login click with consent checked, in either order. Every test but the first uses its own
 * LoginCenter.
 */
package com.taldaza.sdk.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.SDKCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private static final int ONEKEY = 2;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Its own LoginCenter: the shared one keeps a loading dialog Robolectric cannot show again in a later test. */
    private static LoginCenter freshCenter() throws Exception {
        Constructor<LoginCenter> constructor = LoginCenter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<String> unity() {
        // Drops the fixed prefix so only the JSON payload is compared.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg.replace("UnitySendMessage SDKCenter.OnLogin ", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void loginWithoutCarrierNetworkReportsTheFailure() {
        SDKCenter.login(app, ONEKEY);
        // The failure is delivered through the main looper, so it reaches Unity only after idling.
        // It arrives as -100 with the helper's JSON, code 600008, inside errorMessage.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> unity = unity();
        assertEquals(1, unity.size());
        assertTrue(unity.get(0).startsWith("{\"platform\":\"OneKey\",\"code\":-100,\"errorMessage\":\"{\\\"code\\\":\\\"600008\\\""));
    }

    @Test
    public void pageClicksReachUnity() throws Exception {
        LoginCenter center = freshCenter();
        center.login(app, ONEKEY);
        // Token T1 arrives first; the 700002 click with consent checked then reports code 0 with
        // the token as authCode.
        PhoneNumberAuthHelper.playTokenResult(true, "{\"code\":\"600000\",\"token\":\"T1\"}");
        PhoneNumberAuthHelper.playClick("700002", "{\"isChecked\":true}");
        center.login(app, ONEKEY);
        // Click 700000 reports -101, and click 700001 on the next login reports -103, both with
        // empty messages.
        PhoneNumberAuthHelper.playClick("700000", null);
        center.login(app, ONEKEY);
        PhoneNumberAuthHelper.playClick("700001", null);
        assertEquals(List.of("{\"platform\":\"OneKey\",\"code\":0,\"authCode\":\"T1\"}",
                "{\"platform\":\"OneKey\",\"code\":-101,\"errorMessage\":\"\"}",
                "{\"platform\":\"OneKey\",\"code\":-103,\"errorMessage\":\"\"}"), unity());
    }

    @Test
    public void cancelledTokenReportsCancelAndClosesThePage() throws Exception {
        freshCenter().login(app, ONEKEY);
        // A failed token with code 700000 reports -101 at once; the checked 700002 click that
        // follows adds nothing, so only one message is logged.
        PhoneNumberAuthHelper.playTokenResult(false, "{\"code\":\"700000\"}");
        PhoneNumberAuthHelper.playClick("700002", "{\"isChecked\":true}");
        assertEquals(List.of("{\"platform\":\"OneKey\",\"code\":-101,\"errorMessage\":\"\"}"), unity());
    }

    @Test
    public void loginButtonWaitsForConsentAndThisAttemptsToken() throws Exception {
        freshCenter().login(app, ONEKEY);
        PhoneNumberAuthHelper.playClick("700002", "{\"isChecked\":false}");
        PhoneNumberAuthHelper.playClick("700002", "{\"isChecked\":true}");
        assertEquals(List.of(), unity());
        PhoneNumberAuthHelper.playTokenResult(true, "{\"code\":\"600000\",\"token\":\"T2\"}");
        assertEquals(List.of("{\"platform\":\"OneKey\",\"code\":0,\"authCode\":\"T2\"}"), unity());
    }
}
