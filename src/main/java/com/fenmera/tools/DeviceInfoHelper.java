/*
 * Builds a device identifier and a JSON summary of the device, and stores the identifier in two
 * files so later calls can read it back. getDeviceId first tries an MD5 of the MediaDrm
 * device-unique property, then an MD5 of ANDROID_ID, and otherwise a random id with a "uuid"
 * prefix. writeToFile stores the id under FILE_SAVE_PATH when permission allows, and also in the
 * app's external Documents directory. getDeviceInfoString reads those two files in that order
 * before it generates a new id. The other helpers report the device name, the serial and brand
 * checks from Build.
 */
package com.fenmera.tools;

import android.app.Activity;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoHelper {

    public static String TAG = "DeviceIdHelper";
    public static boolean LogEnable = true;


    // 写手机设备存储的数据
    private static String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Moba/";
    private static String FILE_NAME = "deviceId.info";



    /**
     * Set to true when the id comes from MediaDrm or ANDROID_ID, and set to false on the random
     * path; Init reads it to decide whether to write.
     */
    private static boolean HasConstantDeviceId =false;

    /*
     * 功      能：保持权限后启动初始化
     * 参      数：Activity mainActivity        宿主的主界面
     */
    public static void Init(Activity mainActivity){
        String deviceId = getDeviceId(mainActivity);

        LogUtils.Info("Init: HasConstantDeviceId="+HasConstantDeviceId);
        // getDeviceId must run first because it sets HasConstantDeviceId, so this only writes ids
        // that came from the random path.
        if(!HasConstantDeviceId && PermissionHelper.CheckPermission(mainActivity)){
            writeToFile(mainActivity, deviceId);
        }

    }
    /*
     * 功      能：写到sdcard及应用私有目录内
     * 参      数：Activity mainActivity   宿主的主界面
     *          String content         写入的内容
     */
    public static boolean writeToFile(Activity mainActivity, String content) {


        // 检查权限
        if (PermissionHelper.CheckPermission(mainActivity)) {
            createDirectory(FILE_SAVE_PATH);
            File file = new File(FILE_SAVE_PATH + FILE_NAME);
            try {
                // createNewFile returns false for an existing file, so the shared copy is written
                // once and never overwritten, unlike the private copy below.
                if (file.createNewFile()) {

                    FileOutputStream fOut = new FileOutputStream(file);
                    try (BufferedWriter myOutWriter = new BufferedWriter(new OutputStreamWriter(fOut))) {
                        myOutWriter.write(content);
                    }
                    LogUtils.Info("writeToFile1: " + file.getAbsolutePath() +" deviceId="+content);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // 写应用私有目录
        File dirPath = null;
        // Below KITKAT, dirPath stays null and the file name resolves relative to the working
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirPath = mainActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        File file = new File(dirPath,FILE_NAME);
        boolean exists = false;
        try {
            exists = file.exists();
            if(!exists)
                file.createNewFile();

            FileOutputStream fOut = new FileOutputStream(file);
            try (BufferedWriter myOutWriter = new BufferedWriter(new OutputStreamWriter(fOut))) {
                myOutWriter.write(content);
            }
            LogUtils.Info("writeToPrivateFile: " + file.getAbsolutePath() +" deviceId="+content);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reports whether the private file existed before this call, not whether either write
        // succeeded.
        return exists;
    } //writeFile

    /*
     * 功      能：读存贮卡里的文件
     * 参      数：Activity mainActivity   宿主的主界面
     */

    public static String readFromFile(Activity mainActivity) {
        StringBuilder myData = new StringBuilder();
        mainActivity.getExternalFilesDir("Documents");
        File file = new File(FILE_SAVE_PATH + FILE_NAME);  //要读取的文件绝对路径
        if(file.exists()){
            try (FileInputStream fIn = new FileInputStream(file)) {
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                String aDataRow = "";
                while ((aDataRow = myReader.readLine()) != null) {
                    // Lines are joined with no separator; a missing file gives "" and a read error
                    // gives null.
                    myData = myData.append(aDataRow);
                }

                myReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        LogUtils.Info("readFromSDcardFile: " + myData.toString());
        return myData.toString();
    } //readFile

    /**
     * Makes the id again and writes it whatever HasConstantDeviceId says; any exception gives "".
     */
    public static String ReLoadDeviceInfo(Activity mainActivity){
        try {
            String deviceId = getDeviceId(mainActivity);
            writeToFile(mainActivity, deviceId);
            return deviceId;
        }catch (Exception ex){
            LogUtils.Exception("ReLoadDeviceInfo error="+ex.toString());
        }
        return "";
    }

    /*
     * 功      能：读私有目录的文件
     * 参      数：Activity mainActivity   宿主的主界面
     */
    public static String readFromPrivateFile(Activity mainActivity) {
        // Same joining and null or "" results as readFromFile, but it reads from the app's
        // Documents directory.
        StringBuilder myData = new StringBuilder();
        File dirPath = mainActivity.getExternalFilesDir("Documents");
        File file = new File(dirPath,FILE_NAME);  //要读取的文件绝对路径
        if(file.exists()){
            try (FileInputStream fIn = new FileInputStream(file)) {
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                String aDataRow = "";
                while ((aDataRow = myReader.readLine()) != null) {
                    myData = myData.append(aDataRow);
                }

                myReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        LogUtils.Info("readFromPrivateFile: " + myData.toString());
        return myData.toString();
    } //readFromPrivateFile





    /*
     * 功      能：创建文件夹
     * 参      数：File directories        要创建的文件夹
     */
    public static void createDirectory(String directories) {
        File file = new File(directories);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 获取设备ID
     *
     * @return 优先Widevine ID，其次由androidId或随机值生成的ID
     */
    public static String getDeviceId(Activity mainActivity){
        // A null or empty MediaDrm result falls back to getPsuedoUniqueID, which sets
        // HasConstantDeviceId itself.
        String uuid = getWidevineID();
        String deviceId="";
        if(uuid!=null && !uuid.equals("")){
            HasConstantDeviceId=true;
            deviceId = uuid;
        }else{
            deviceId = getPsuedoUniqueID(mainActivity);
        }

        LogUtils.Info("获取 DeviceId: "+deviceId);
        return deviceId;
    }


    public static String getWidevineID() {
        try {
            UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);

            MediaDrm wvDrm = null;
            // Below JELLY_BEAN_MR2 it returns "", which getDeviceId treats as no id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return "";
            }
            wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = new byte[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            }
            wvDrm.release();
            if(widevineId == null){
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte id : widevineId) {
                // Each byte becomes two lowercase hex digits, so bytes 0x0F and 0xA0 give "0fa0";
                // that text is hashed, not the raw bytes.
                sb.append(String.format("%02x",id));
            }

            // 取md5
            return getStrMD5(sb.toString());

        }catch (java.lang.Exception ex){
            LogUtils.Exception(ex.toString());
        }
        catch (java.lang.Error ex){
            LogUtils.Exception(ex.toString());
        }
        return "";

    }

    // 取md5字符串
    public static String getStrMD5(String strText) {
        if(TextUtils.isEmpty(strText)) return "";
        try {
            MessageDigest digest=MessageDigest.getInstance("MD5");
            //每个字符只取低8位作为字节
            char[] chars = strText.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }

            //对得到的字节数组进行处理
            byte[] md5Bytes  = digest.digest(bytes);
            StringBuilder hexValue = new StringBuilder();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff maps negative bytes to 0-255, and values below 16 get a
                // leading 0, so the result is always 32 characters; for example, 10 becomes "0a".
                int val = ((int) md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 当ANDROIDID无法获取时,生成一个随机的UUID
     */
    private static String getRandomUUID() {
        // Math.random() is in [0,1), so the first digit is 1 to 9. For example, 0.5 gives 5.5,
        // then "5"; a hash of -123 becomes "00000000000123", giving "500000000000123".
        double randomDouble = (Math.random() * 9 + 1);
        String leftValue = String.valueOf((int) randomDouble);
        int hashcode = UUID.randomUUID().toString().hashCode();
        if (hashcode < 0) {
            hashcode = -hashcode;
        }
        return leftValue + String.format("%014d", hashcode);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = "";
        // The prefix check is case-sensitive. Manufacturer "maker" with model "M1" gives "Maker
        // M1", while a model that already starts with the manufacturer is used alone.
        if (model.startsWith(manufacturer)) {
            deviceName = capitalize(model);
        } else {
            deviceName= capitalize(manufacturer) + " " + model;
        }

        return deviceName;
    }

    private static String capitalize(String s) {
        if (android.text.TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        String buf = "";
        boolean capitalizeNext = true;
        for (char c : arr) {
            // Only the first letter at the start or after whitespace is upper-cased, and a leading
            // non-letter keeps the flag set, so "3ab c" becomes "3Ab C".
            if (capitalizeNext && Character.isLetter(c)) {
                buf += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            buf += c;
        }
        return buf;
    }



    public static String getDeviceInfoString(Activity mainActivity) {
        try {
            JSONObject deviceInfo = new JSONObject();

            deviceInfo.put("board", Build.BOARD);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("deviceName", getDeviceName());
            deviceInfo.put("manufacturer", Build.MANUFACTURER);//该函数可以来判断手机品牌，但是不同的手机可以自己设置
            deviceInfo.put("display", Build.DISPLAY);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("product", Build.PRODUCT);//产品名字
            deviceInfo.put("hardware", Build.HARDWARE);//硬件名字
            deviceInfo.put("fingerprint",Build.FINGERPRINT);//系统构建指纹
            String androidid = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidid == null) {
                androidid = "";
            }
            deviceInfo.put("android_id", androidid);
            deviceInfo.put("widevine_id", getWidevineID());

            // Looks in the shared file first, then the private file, then makes a new id;
            // firstStart is true only when both files give null or "".
            String deviceId = readFromFile(mainActivity);
            if(null==deviceId || deviceId.equals("")){
                deviceId = readFromPrivateFile(mainActivity);
            }
            boolean firstStart = deviceId==null || deviceId.length()<=0;
            if(firstStart){
                deviceId = getDeviceId(mainActivity);
            }
            deviceInfo.put("deviceId", deviceId);
            deviceInfo.put("uuid", deviceId);
            deviceInfo.put("firstStart", firstStart);
            deviceInfo.put("emutor", EmutorUtils.isEmulator(mainActivity));
            deviceInfo.put("emutorName", EmutorUtils.checkFeaturesByHardware(mainActivity));
            if(LogEnable){
                Log.d(TAG, "DeviceInfoString : "+deviceInfo.toString());
            }
            try {
                // Writes the id back on every call, so an id found only in the private file also
                // reaches shared storage if that file does not yet exist.
                writeToFile(mainActivity, deviceId);
            }
            catch (Exception e){}

            return deviceInfo.toString();
        } catch (Exception ex) {
            // Any failure, including a JSON error, returns "" rather than partial JSON.
            return "";
        }
    }


    public static String getSerial() {
        String devicemodel = "";
        try {
            //API<29 时通过反射读取serial号
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Class clazz = Class.forName("android.os.Build");
                Field field = clazz.getField("SERIAL");
                if (null != field) {
                    Object serial = field.get(null);//静态变量,不需要实例,直接传入null.
                    devicemodel = serial.toString();
                    LogUtils.Info("获取serialid="+devicemodel);
                }
            }
        } catch (Exception e) {
        }
        // Stays "" on API 29 and up, or when the reflection fails.
        return devicemodel;
    }

    public static String getPsuedoUniqueID(Activity mainActivity) {
        // 由设备硬件信息拼出的短串，参与生成随机UUID
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String androidId = null;
        String uuid;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                androidId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String idText;
            // A null androidId throws here and goes to the catch, which returns a random "uuid" id
            // without changing HasConstantDeviceId.
            if(!androidId.equals("")){
                idText = ""+androidId;
                HasConstantDeviceId =true;
                LogUtils.Info("androidID="+idText);
                uuid = getStrMD5(idText);
            }
            else{
                idText = "";
                uuid = "";
            }

            if(idText.equals("")) {
                HasConstantDeviceId =false;
                String rand = getRandomUUID();
                LogUtils.Info("getRandomUUID="+rand);
                // Hashes a UUID built from the two hash codes and keeps 28 hex characters, so
                // "uuid" plus these is 32 characters, the same length as an MD5 id.
                uuid = "uuid"+getStrMD5(new UUID(m_szDevIDShort.hashCode(), rand.hashCode()).toString()).substring(0, 28);

                LogUtils.Info("uuid="+rand);
            }
        } catch (Exception e) {
            // androidId获取失败时直接使用随机UUID
            uuid = "uuid"+getStrMD5(UUID.randomUUID().toString()).substring(0, 28);
        }

        return uuid;
    }


    /*品牌类型判断*/

    public static String GetBrand(){
        // The brand checks lower-case Build.BRAND and compare exact strings; a null brand gives
        // "unknown" here and false below.
        return Build.BRAND==null? "unknown":Build.BRAND.toLowerCase();
    }


    // 是否华为机型
    public static boolean isHuawei() {
        // Either of two brand strings counts as a match here.
        return Build.BRAND ==null? false : Build.BRAND .toLowerCase().equals("huawei") || Build.BRAND
                .toLowerCase().equals("honor");
    }

    // 是否小米机型
    public static boolean isXiaomi() {
        return Build.BRAND ==null? false : Build.BRAND.toLowerCase().equals("xiaomi");
    }

    // 是否OPPO机型
    public static boolean isOPPO() {
        return Build.BRAND ==null? false : Build.BRAND.toLowerCase().equals("oppo");
    }

    // 是否VIVO机型
    public static boolean isVIVO() {
        return Build.BRAND ==null? false : Build.BRAND.toLowerCase().equals("vivo");
    }

    // 是否魅族机型
    public static boolean isMeizu() {
        return Build.BRAND ==null? false : Build.BRAND.toLowerCase().equals("meizu");
    }

    // 是否三星机型
    public static boolean isSamsung() {
        return Build.BRAND ==null? false : Build.BRAND.toLowerCase().equals("samsung");
    }

}
