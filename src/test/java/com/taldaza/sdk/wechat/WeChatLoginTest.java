/*
 * Robolectric tests of SDKCenter's WeChat calls, run through the real WeChat open SDK. setUp
 * configures SDKCenter from JSON before each test, and installWeChat then makes the package
 * manager report a WeChat that passes the SDK's signature check and has a chosen open SDK version.
 * Each test calls SDKCenter and checks what reached WeChat. That is either the intent the SDK
 * started, read back by sent(), or the selection arguments that BusinessViewProvider stores in the
 * shared static businessViewArgs.
 */
package com.taldaza.sdk.wechat;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taldaza.sdk.SDKCenter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


// The WeChat SDK's classes carry no stack map frames; instrumenting them lets Robolectric add them.
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * The platform number passed to every SDKCenter call in these tests.
     */
    private static final int WECHAT = 1;
    /**
     * Static because Robolectric creates the provider instance itself, so the test cannot reach
     * its fields. It stays null until a query reaches the provider.
     */
    private static String[] businessViewArgs;
    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat's provider, which the SDK queries with an openBusinessView request. */
    public static class BusinessViewProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Keeps the selection arguments and answers with no cursor; the test reads entries 1 and
         * 2.
         */
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) { businessViewArgs = args; return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // appId wx1 and mcpId m1 come back in the expected query of openBusinessView, where the
        // mcpId is sent as mchId.
        SDKCenter.init("{\"WeChat\":{\"appId\":\"wx1\",\"mcpId\":\"m1\"}}");
        // Cleared so that a query made in an earlier test cannot satisfy a later assertion.
        businessViewArgs = null;
    }

    /** Installs WeChat with the given open SDK version, signed as the SDK expects. */
    private void installWeChat(int openSdkVersion) throws Exception {
        // The SDK keeps WeChat's certificate as a hex string constant in WXApiImplComm's class file.
        byte[] c = getClass().getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes();
        // ISO-8859-1 maps each byte to exactly one char, so the index found in the String is also
        // the byte offset in c.
        int i = new String(c, ISO_8859_1).indexOf("308202eb");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // In a class file, a constant string is preceded by its length as a big-endian two-byte
        // number. For example, bytes 0x02 0xEF before the match give a length of 751 characters,
        // and exactly that many bytes are taken as the hex certificate.
        info.signatures = new Signature[]{new Signature(new String(c, i, (c[i - 2] & 255) << 8 | c[i - 1] & 255, ISO_8859_1))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        // Read by the SDK to decide what this WeChat supports; the business-view test shows this
        // exact value is the lowest one accepted.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        // Installing again replaces the earlier PackageInfo, which is how
        // openBusinessViewNeedsANewEnoughWeChat raises the version partway through.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The extras of the request last sent to WeChat. */
    private Bundle sent() {
        // Each call consumes one started intent, so two requests in a row are read one after the
        // other. It throws if nothing was started.
        return shadowOf(app).getNextStartedActivity().getExtras();
    }

    @Test
    public void loginSendsTheUserInfoAuthRequestOnceWeChatIsInstalled() throws Exception {
        assertFalse(SDKCenter.isAppInstalled(app, WECHAT));
        installWeChat(0x25020500);
        assertTrue(SDKCenter.isAppInstalled(app, WECHAT));
        SDKCenter.login(app, WECHAT);
        // SendAuth.Req built from the extras reads back the request that was sent.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent()).scope);
    }

    @Test
    public void openBusinessViewNeedsANewEnoughWeChat() throws Exception {
        // One below the accepted version: the call returns false, shows the upgrade toast, and
        // never queries the provider.
        installWeChat(0x25020500 - 1);
        assertFalse(SDKCenter.openBusinessView(app, WECHAT, "a=1&b"));
        assertEquals("当前微信版本过低，请升级到最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(businessViewArgs);
        installWeChat(0x25020500);
        // The provider is registered only after the check has been shown to stop earlier, so a
        // null businessViewArgs proves that no query was made.
        Robolectric.setupContentProvider(BusinessViewProvider.class, "com.tencent.mm.sdk.comm.provider");
        assertTrue(SDKCenter.openBusinessView(app, WECHAT, "a=1&b"));
        assertEquals("requestMerchantTransfer", businessViewArgs[1]);
        // The caller's "a=1&b" arrives URL-encoded as the package value, after mchId and appId.
        assertEquals("mchId=m1&appId=wx1&package=a%3D1%26b", businessViewArgs[2]);
    }

    @Test
    public void sharesSendTheirMessages() throws Exception {
        installWeChat(0x25020500);
        // The last argument, 1, reappears as the request's scene.
        SDKCenter.shareImage(app, WECHAT, new byte[]{7}, 1);
        SendMessageToWX.Req image = new SendMessageToWX.Req(sent());
        assertArrayEquals(new byte[]{7}, ((WXImageObject) image.message.mediaObject).imageData);
        assertEquals(1, image.scene);
        assertTrue(image.transaction.startsWith("image"));
        SDKCenter.shareVideo(app, WECHAT, "https://v.example/1", null, "title", "desc", 0);
        SendMessageToWX.Req video = new SendMessageToWX.Req(sent());
        assertEquals("https://v.example/1", ((WXVideoObject) video.message.mediaObject).videoUrl);
        assertEquals("title desc", video.message.title + " " + video.message.description);
        assertTrue(video.transaction.startsWith("video"));
    }
}
