/*
 * Tests how DeviceInfoHelper derives, stores and reports a device id. The id is the MD5 of
 * ANDROID_ID, or a random uuid-prefixed id when ANDROID_ID is missing. It is saved to a shared
 * file on external storage and to a private file. The shared copy wins on read and decides the
 * firstStart flag in the JSON. The last test covers the MD5 helper, device name formatting, brand
 * checks and EmutorUtils emulator detection, with Build fields set through reflection.
 */
package com.fenmera.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {
    /**
     * The standard MD5 of "abc", as lowercase hex.
     */
    static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
    Activity activity;
    File shared;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The shared path is fixed when the class loads; point it at this test's storage.
        String dir = Environment.getExternalStorageDirectory() + "/Moba/";
        ReflectionHelpers.setStaticField(DeviceInfoHelper.class, "FILE_SAVE_PATH", dir);
        // The shared copy that getDeviceInfoString writes and reads.
        shared = new File(dir, "deviceId.info");
    }

    void androidId(String id) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void jsonGivesAndroidIdHashAndFirstStartOnce() throws Exception {
        androidId("abc");
        // The shared file is only written with write access to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject first = new JSONObject(DeviceInfoHelper.getDeviceInfoString(activity));
        // No Widevine under Robolectric: the ANDROID_ID hash is the id.
        assertEquals("", first.getString("widevine_id"));
        assertEquals(MD5_ABC, first.getString("deviceId"));
        assertEquals("abc", first.getString("android_id"));
        assertTrue(first.getBoolean("firstStart"));
        assertFalse(first.getBoolean("emutor"));
        assertEquals("", first.getString("emutorName"));
        assertEquals(MD5_ABC, Files.readString(shared.toPath()));
        // A second call finds the shared file, so firstStart is true only once.
        assertFalse(new JSONObject(DeviceInfoHelper.getDeviceInfoString(activity)).getBoolean("firstStart"));
    }

    @Test
    public void randomIdIsKeptOnSharedThenPrivateCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        androidId("abc");
        // Init with a usable ANDROID_ID must leave the shared file unwritten.
        DeviceInfoHelper.Init(activity);
        assertFalse("a constant id is not stored by Init", shared.exists());
        androidId(null);
        String random = DeviceInfoHelper.getDeviceId(activity);
        // A random id is uuid followed by 28 lowercase hex characters.
        assertTrue(random, random.matches("uuid[0-9a-f]{28}"));
        androidId("");
        // With ANDROID_ID set to an empty value, Init stores a uuid id in the shared file.
        DeviceInfoHelper.Init(activity);
        String kept = Files.readString(shared.toPath());
        assertTrue(kept.startsWith("uuid"));
        // A reload computes a new id but never replaces the shared copy, which wins on read.
        assertNotEquals(kept, DeviceInfoHelper.ReLoadDeviceInfo(activity));
        JSONObject json = new JSONObject(DeviceInfoHelper.getDeviceInfoString(activity));
        assertEquals(kept, json.getString("deviceId"));
        assertFalse(json.getBoolean("firstStart"));
        // Without the shared copy the private one (last reload) is read.
        assertTrue(shared.delete());
        // Without the permission, the shared file is neither read nor written again, as the final
        // exists check confirms.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String privateId = DeviceInfoHelper.readFromPrivateFile(activity);
        json = new JSONObject(DeviceInfoHelper.getDeviceInfoString(activity));
        assertEquals(privateId, json.getString("deviceId"));
        assertFalse(json.getBoolean("firstStart"));
        assertFalse(shared.exists());
    }

    @Test
    public void md5NamesBrandsAndEmulator() {
        assertEquals(MD5_ABC, DeviceInfoHelper.getStrMD5("abc"));
        assertEquals("", DeviceInfoHelper.getStrMD5(""));
        // Empty and null input both give "" instead of a hash.
        assertEquals("", DeviceInfoHelper.getStrMD5(null));
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "xiaomi");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "mi 9 se");
        // If the model does not start with the manufacturer, the capitalized manufacturer is put
        // before the model, which is left unchanged.
        assertEquals("Xiaomi mi 9 se", DeviceInfoHelper.getDeviceName());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "google");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "google pixel  7a");
        // A model that starts with the manufacturer is used alone, with each word capitalized: 7a
        // becomes 7A and the double space is kept.
        assertEquals("Google Pixel  7A", DeviceInfoHelper.getDeviceName());
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HONOR");
        // The brand comes back lowercased, HONOR counts as Huawei, and a null brand reads as
        // unknown.
        assertEquals("honor", DeviceInfoHelper.GetBrand());
        assertTrue(DeviceInfoHelper.isHuawei());
        ReflectionHelpers.setStaticField(Build.class, "BRAND", null);
        assertEquals("unknown", DeviceInfoHelper.GetBrand());
        assertFalse(DeviceInfoHelper.isXiaomi());
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_phone/generic:7.0/NYC/1:user/release-keys");
        assertTrue(EmutorUtils.isEmulator(activity));
        // A generic fingerprint alone marks an emulator, but the hardware check gives no name for
        // it.
        assertEquals("", EmutorUtils.checkFeaturesByHardware(activity));
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "Xiaomi/cepheus/cepheus:11/RKQ1/V12:user/release-keys");
        assertFalse(EmutorUtils.isEmulator(activity));
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "ranchu");
        // The ranchu hardware value marks an emulator even with a device fingerprint and is
        // reported by name.
        assertTrue(EmutorUtils.isEmulator(activity));
        assertEquals("Android Emulator", EmutorUtils.checkFeaturesByHardware(activity));
    }
}
