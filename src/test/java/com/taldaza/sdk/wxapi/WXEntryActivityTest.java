/*
 * Replays WeChat's answers into the app's entry activities and checks where each answer goes.
 * answer fills a response, sends it through MMessageActV2 as WeChat would, and creates the
 * activity from the intent that results. The activity must finish itself after handling it.
 * unity() collects the lines sent to Unity, which ShadowLog keeps under the tag "Unity". Auth and
 * share answers must produce them, while pay answers only show toasts.
 */
package com.taldaza.sdk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

// The WeChat SDK's classes carry no stack map frames; instrumenting them lets Robolectric add them.
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity with resp as WeChat sends it, through the SDK's own message channel. */
    private void answer(Class<? extends Activity> activity, BaseResp resp, int errCode) {
        // The same response object is reused across calls; only its errCode changes each time.
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = activity.getName();
        args.content = "weixin://";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // WeChat's token, which handleIntent checks before reading the response.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Creating the activity runs its handling in onCreate; isFinishing shows it closed itself
        // afterwards.
        assertTrue(Robolectric.buildActivity(activity, intent).create().get().isFinishing());
    }

    private static List<String> unity() {
        // Strips the common prefix so each entry reads "Method json", for example "OnLogin {...}".
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg.replace("UnitySendMessage SDKCenter.", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void authAndShareResponsesReachUnity() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "C1";
        // Five auth answers and then four share answers give nine Unity lines in this order, so
        // entry 8 is the share answered with -1.
        for (int errCode : new int[]{0, -2, -4, -5, -1}) {
            answer(WXEntryActivity.class, auth, errCode);
        }
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.transaction = "image1";
        for (int errCode : new int[]{0, -2, -4, -1}) {
            answer(WXEntryActivity.class, share, errCode);
        }
        List<String> unity = unity();
        assertEquals("OnLogin {\"platform\":\"WeChat\",\"code\":0,\"authCode\":\"C1\"}", unity.get(0));
        assertTrue(unity.get(8).startsWith("OnShareCallback {\"transaction\":\"image1\",\"code\":-100"));
        // Codes are mapped as follows: 0 stays 0, -2 becomes -101, -4 becomes -102, and both -5
        // and -1 become -100. The same mapping holds for auth and share.
        assertEquals(List.of("0", "-101", "-102", "-100", "-100", "0", "-101", "-102", "-100"),
                unity.stream().map(m -> m.replaceAll(".*\"code\":(-?\\d+).*", "$1")).collect(Collectors.toList()));
    }

    @Test
    public void payResultsOnlyToast() {
        // These are prefixes; for instance, the -1 toast continues past the tab, so startsWith is
        // used.
        String[] toasts = {"支付成功", "用户取消支付", "发生错误\t可能的原因", "用户支付失败"};
        int[] errCodes = {0, -2, -1, -3};
        for (int i = 0; i < errCodes.length; i++) {
            answer(WXPayEntryActivity.class, new PayResp(), errCodes[i]);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toasts[i]));
        }
        // No pay result is sent to Unity.
        assertEquals(List.of(), unity());
    }
}
