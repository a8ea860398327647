/*
 * Checks SDKCenter's static entry points. init copies the sections of a JSON config into the
 * Constants fields, and login rejects a platform number it does not know. doNewIntent reaches only
 * the platforms the shared LoginCenter has already created.
 */
package com.taldaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.Intent;

import com.taldaza.sdk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKCenterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static List<String> constants() {
        return List.of(Constants.WECHAT_APP_ID, Constants.WECHAT_MCP_ID, Constants.ONEKEY_APP_SECURITY, Constants.DOUYIN_CLIENT_KEY);
    }

    @Test
    public void initFillsConstantsUpToABadSection() {
        // A full config fills all four constants.
        SDKCenter.init("{\"WeChat\":{\"appId\":\"wx1\",\"mcpId\":\"m1\"},\"OneKey\":{\"appSecurity\":\"s1\"},\"Bytedance\":{\"appId\":\"dy1\"}}");
        assertEquals(List.of("wx1", "m1", "s1", "dy1"), constants());
        // In the second config WeChat lacks mcpId, which becomes "", and OneKey is a string rather
        // than an object, so filling stops there: OneKey and Bytedance keep s1 and dy1 from the
        // first call.
        SDKCenter.init("{\"WeChat\":{\"appId\":\"wx2\"},\"OneKey\":\"s2\",\"Bytedance\":{\"appId\":\"dy2\"}}");
        assertEquals(List.of("wx2", "", "s1", "dy1"), constants());
    }

    @Test
    public void unknownPlatformNumberThrows() {
        // The other tests use platform numbers 2 to 4; 5 is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SDKCenter.login(app, 5));
    }

    @Test
    public void doNewIntentReachesOnlyCreatedPlatforms() throws Exception {
        Intent kuaishouAnswer = new Intent().putExtra("kwai_error_code", 1).putExtra("kwai_error_msg", "ok");
        // isAppInstalled with 3 makes the shared LoginCenter create platform 3, so the next
        // doNewIntent has a platform to reach.
        SDKCenter.isAppInstalled(app, 3);
        SDKCenter.doNewIntent(kuaishouAnswer);
        // A LoginCenter that has created no platform yet passes the intent to none and creates none.
        Constructor<LoginCenter> fresh = LoginCenter.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // A LoginCenter built through its private constructor, separate from the shared one.
        fresh.newInstance().doNewIntent(kuaishouAnswer);
        // Exactly one Unity message means only the shared center answered; kwai code 1 became code
        // 0 with the message kept.
        assertEquals(List.of("UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":0,\"errorMessage\":\"ok\"}"),
                ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).toList());
    }
}
