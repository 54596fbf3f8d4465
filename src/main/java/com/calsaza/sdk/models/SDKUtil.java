/*
 * Gathers the SDK's static configuration, session values and helper routines. loadGameInfos reads
 * game_info.properties from assets into the public configuration fields and restores the access
 * token, user name and guest/install flags from PrefsStore. It then loads the localized texts and
 * page URLs, and code reading these fields sees their defaults until it has run. The remaining
 * methods are independent helpers for device identity, screen density, hashing, URL encoding, RSA
 * encryption with the embedded public key, and UI selectors.
 */
package com.calsaza.sdk.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;

public class SDKUtil {
    public static String Platform = "ANDROID";
    public static String LastLoginMsg = "Vừa mới đăng nhập";
    /**
     * Base64 text of an X.509-encoded RSA public key. enccriptRSAString decodes and parses it on
     * every call, so it must stay valid Base64 of that encoding, or every encryption returns an
     * empty string.
     */
    public static String RSA_PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjgQIPOsJLawl7dw7uIojfzPZHxIjqdt3oqe9zqbuTU16X12xjj4sO0xNvA0Xjvn/9pQt4g9t8dd1vwyhRy2OokNjiyuaht+rvKro0L2dmcykkbC3LVsl6c1xUEnzFJR15IH6ppa0+SRz6h/SgGJOcOAyY3dVtcQNgbyuduvG3u/czbIfGeKC4CzonBNzRh49Pmifj7qvzEN/yLxlQ9RqChUTsaallAAYiY2X7TK7+qWPcCLvpAn6s6+ewqoUy68V78iKIZLq5sui+kdqgrYbJRbfC1x9s9NfTbg/98LS6MWVDYmiMPY5+pRjWsYZoqkwdSeXbKL8oa0gCR0U9BnhMQIDAQAB";
    /**
     * Only setServiceToken changes it, and loadGameInfos does not restore it, so it is empty after
     * each process start until set.
     */
    private static String serviceToken="";

    // Game information variables
    public static String app_id="";
    public static String client_id="";
    public static String client_key="";
    public static String gg_client_id="";
    public static String gg_service_email="";
    public static String fb_app_name="";
    public static String fb_app_id="";
    public static String fb_app_token="";
    public static String af_app_id="";
    public static String af_dev_key="";
    public static String sdk_version="";
    public static String sdk_language="vi";
    public static String sdk_author="";
    public static String api_url="";
    public static boolean sdk_rotate=false;
    /**
     * Null until loadGameInfos reaches its list step, which replaces it with a new list on every
     * call; afterwards it is either empty or holds the comma-split items.
     */
    public static List<String> iap_product_ids;

    /**
     * accessToken and userName are restored from PrefsStore by loadGameInfos, while userId is
     * changed only by setUserID and starts empty in each process.
     */
    private static String accessToken="";
    private static String userName="";
    private static String userId="";

    /*
    * Get variables
    * */
    public static String getTime(){
        // Fourteen digits, year down to second on a 24-hour clock, in the device's default time
        // zone; a new formatter is built on each call.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar calobj = Calendar.getInstance();
        return df.format(calobj.getTime());
    }

    public static String getGamePackage(Context context) {
        String packageName = "";
        PackageManager packageManager = context.getPackageManager();
        try	{
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return packageName;
    }

    /**
     * Avoids repeating the maker when the model already starts with it, compared
     * case-insensitively: maker "acme" with model "acme 5" gives "Acme 5", while model "X1" gives
     * "Acme X1". Only the first character is uppercased.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // densityDpi is an int, but dividing by 160f keeps the fraction: at 480 dpi the factor is
        // 3.0, so 10 dp gives 30 px, and at 240 dpi it is 1.5.
        return dp * (densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        return px / (densityDpi / 160f);
    }

    public static String getVersionName(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Keeps the ID stable by persisting whatever it picks: a stored UDID wins, else ANDROID_ID,
     * else a random UUID. The length check sits inside the try, so a null stored value throws
     * there and the catch also picks a random UUID. The result is written back on every call.
     */
    public static String getDeviceId(Context context){
        String deviceId="";
        deviceId = PrefsStore.getUdid(context);
        try {
            if(deviceId.length()==0){
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if(deviceId==null || deviceId.length()==0){
                    deviceId = UUID.randomUUID().toString();
                    if(deviceId.length()==0) deviceId = Build.SERIAL;
                }
            }

        } catch (Exception ex) {
            deviceId = UUID.randomUUID().toString();
        }
        PrefsStore.setUdid(context, deviceId);
        return deviceId;
    }

    /**
     * Estimates the physical diagonal in inches from the pixel counts and per-axis dpi. For
     * example, 1200 by 1920 px at 240 dpi is 5 by 8 inches, a diagonal of about 9.43, giving true.
     * The threshold is 6.5 inches, and any Throwable gives false.
     */
    public static boolean isTablet(Context context){
        boolean rs = false;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float x = dm.widthPixels / dm.xdpi;
            float y = dm.heightPixels / dm.ydpi;
            double diagonal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            if(diagonal>=6.5) rs=true;
        } catch (Throwable t) {}
        return rs;
    }

    public static String getMACAddress(Context context) {
        return "";
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Decodes an image and closes its stream; a null stream, such as a missing classpath entry,
     * gives null.
     */
    public static Bitmap decodeStream(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Decodes an image from the app's assets; a missing asset gives null, so that the caller goes
     * on to its drawable resource.
     */
    public static Bitmap decodeAsset(Context context, String name) throws IOException {
        try {
            return decodeStream(context.getAssets().open(name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * These accessors share plain static fields with no locking or persistence here, so a set
     * value lasts only for the process unless other code stores it.
     */
    public static String getServiceToken(){
        return serviceToken;
    }

    public static void setServiceToken(String token){
        serviceToken=token;
    }

    public static String getAccessToken(){
        return accessToken;
    }

    public static void setAccessToken(String atoken){
        accessToken=atoken;
    }

    public static String getUserID(){
        return userId;
    }

    public static void setUserID(String id){
        userId=id;
    }

    public static String getUserName(){
        return userName;
    }

    public static void setUserName(String name){
        userName=name;
    }

    /**
     * Returns 32 lowercase hex characters built by toHex.
     */
    public static String MD5(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        // ISO-8859-1 maps each char to one byte; chars outside that set, and each surrogate pair,
        // are encoded as one '?' before hashing.
        m.update(data.getBytes("iso-8859-1"));
        return toHex(m.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into its unsigned value, e.g. -1 becomes 255
            // and prints as "ff". Values under 16 get a leading zero so each byte takes two
            // characters, e.g. 10 prints as "0a".
            int val = bytes[i] & 0xff;
            if (val < 16) buff.append("0");
            buff.append(Integer.toString(val, 16));
        }
        return buff.toString();
    }

    /**
     * Form-encodes the text as UTF-8, turning spaces into '+' and reserved characters into percent
     * escapes, e.g. "a b&c" gives "a+b%26c"; any exception gives an empty string.
     */
    public static String endcodeURL(String src){
        String rs = "";
        try {
            rs = URLEncoder.encode(src, "UTF-8");
        } catch (Exception ex) {}
        return  rs;
    }

    /**
     * Uses PKCS#1 v1.5 padding, which is random, so the same input gives different output on each
     * call. Input bytes come from the platform default charset. Input longer than the key's
     * modulus length minus 11 bytes makes doFinal throw, giving an empty string. Base64.DEFAULT
     * inserts newline characters into the result.
     */
    public static String enccriptRSAString(String src){
        String rs = "";
        try {
            byte[] decode = Base64.decode(RSA_PUBKEY, Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
            PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            instance.init(Cipher.ENCRYPT_MODE, generatePublic);
            byte[] doFinal = instance.doFinal(src.getBytes());
            rs =  Base64.encodeToString(doFinal, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static StateListDrawable makeDrawableSelector(Drawable defaultDrawable, Drawable pressedDrawable) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so selected, pressed and
        // focused all show pressedDrawable. The empty state set must stay last as the fallback:
        // moved earlier, it would match every state and hide the others.
        states.addState(new int[]{android.R.attr.state_selected},pressedDrawable);
        states.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
        states.addState(new int[]{android.R.attr.state_focused},pressedDrawable);
        states.addState(new int[]{}, defaultDrawable);
        return states;
    }

    public static ColorStateList makeColorSelector(int defaultColor, int pressedColor) {
        // [pressed, default]
        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        };
        // Colors pair with states by index, so pressedColor must stay first with the pressed state
        // and defaultColor last with the empty catch-all set.
        final int[] colors = new int[] {
                pressedColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Walks the installed-application list until an entry matches this app's package name ignoring
     * case. It then hashes that package's first signing certificate with MD5 and returns 32
     * uppercase hex characters. An exception on any entry is swallowed and the loop moves on; with
     * no match or no usable signature, the result is an empty string.
     */
    public static String getApkSign(Context ctx) {
        String rs = "";
        String name = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            try {
                String pkg = packageInfo.packageName;
                if (pkg.equalsIgnoreCase(name)) {
                    PackageInfo packageinfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    rs = digest(packageinfo.signatures[0].toByteArray(), "MD5");
                    if (rs != null && rs.length() > 0) {
                        rs = rs.toUpperCase();
                        break;
                    }
                }
            } catch (Exception ex) {}
        }
        return rs;
    }

    private static String digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        String rs = "";
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(data);
        byte[] messageDigestMD5 = messageDigest.digest();
        for (int i = 0; i < messageDigestMD5.length; i++) {
            // Same per-byte rule as toHex: mask to 0..255 and pad single digits, so 10 becomes
            // "0a".
            String s = Integer.toHexString(0xFF & messageDigestMD5[i]);
            if (s.length() == 1) {
                rs += "0";
            }
            rs += s;
        }
        return rs;
    }

    public static String getGameName(Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * Splits on each occurrence of delim and keeps empty items, including a trailing one: "a,b,,c"
     * gives [a, b, "", c], "a," gives [a, ""], and "" gives [""]. Items are not trimmed, so "a, b"
     * gives [a, " b"]. str must not be null.
     */
    public static List<String> split(String str, String delim) {
        List<String> split = new ArrayList<String>();
        while(true) {
            int index = str.indexOf(delim);
            if (index >= 0) {
                if (index > 0) {
                    split.add(str.substring(0, index));
                    str = str.substring(index + delim.length());
                } else {
                    split.add("");
                    // At a leading delimiter this drops index+1 characters, which equals the
                    // delimiter's length only for a one-character delimiter such as the comma
                    // loadGameInfos uses.
                    if ((index + 1) < str.length()) str = str.substring(index + 1, str.length()); else {
                        str = str.substring(index + 1);
                    };
                }
                if (!str.contains(delim)) break;
            } else {
                break;
            }
        }
        if (str.length() > 0) split.add(str); else split.add("");
        return split;
    }

    /*
    * Read settings from game_info.properties
    * */
    public static void loadGameInfos(Context context){
        Properties properties;
        String str;
        try {
            properties = new AssetPropertiesLoader().loadProperties(context, "game_info.properties");
            if (properties.getProperty("app_id") != null) {
                app_id = properties.getProperty("app_id").toString();
            }
            if (properties.getProperty("client_id") != null) {
                client_id = properties.getProperty("client_id").toString();
            }
            if (properties.getProperty("client_key") != null) {
                client_key = properties.getProperty("client_key").toString();
            }
            if (properties.getProperty("fb_app_id") != null) {
                fb_app_id = properties.getProperty("fb_app_id").toString();
            }
            if (properties.getProperty("fb_app_name") != null) {
                fb_app_name = properties.getProperty("fb_app_name").toString();
            }
            if (properties.getProperty("fb_app_token") != null) {
                fb_app_token = properties.getProperty("fb_app_token").toString();
            }
            if (properties.getProperty("gg_client_id") != null) {
                gg_client_id = properties.getProperty("gg_client_id").toString();
            }
            if (properties.getProperty("gg_service_email") != null) {
                gg_service_email = properties.getProperty("gg_service_email").toString();
            }
            if (properties.getProperty("af_app_id") != null) {
                af_app_id = properties.getProperty("af_app_id").toString();
            }
            if (properties.getProperty("af_dev_key") != null) {
                af_dev_key = properties.getProperty("af_dev_key").toString();
            }
            if (properties.getProperty("sdk_version") != null) {
                sdk_version = properties.getProperty("sdk_version").toString();
            }
            if (properties.getProperty("sdk_language") != null) {
                sdk_language = properties.getProperty("sdk_language").toString();
            }
            // Covers a key that is present but blank, e.g. "sdk_language=", so the language file
            // becomes sdk_language_vi.properties rather than loadStrings' English fallback.
            if (sdk_language.length() == 0) {
                sdk_language = "vi";
            }
            if (properties.getProperty("api_url") != null) {
                api_url = properties.getProperty("api_url").toString();
            }
            if (properties.getProperty("sdk_author") != null) {
                sdk_author = properties.getProperty("sdk_author").toString();
            }
            if (properties.getProperty("sdk_rotate") != null) {
                str = properties.getProperty("sdk_rotate").toString();
                // Only a case-insensitive "true" enables rotation: "TRUE" gives true, while "yes"
                // or "1" gives false.
                sdk_rotate = str.equalsIgnoreCase("true");
            }
            // Reset on every call, so a file without iap_product_ids, or with it blank, leaves an
            // empty list rather than the previous one.
            iap_product_ids = new ArrayList();
            if (properties.getProperty("iap_product_ids") != null) {
                str = properties.getProperty("iap_product_ids").toString();
                if (str.length() > 0) {
                    iap_product_ids = split(str, ",");
                }
            }
            accessToken = PrefsStore.getAccessToken(context);
            userName = PrefsStore.getUserName(context);
            UiConfig.isGuest = PrefsStore.isGuest(context);
            UiConfig.isInstalled = PrefsStore.isInstalled(context);
            LocalizedStrings.loadStrings(context, sdk_language);
            if (properties.getProperty("page_term") != null) {
                UiConfig.pageTerm = properties.getProperty("page_term").toString();
            }
            if (properties.getProperty("page_policy") != null) {
                UiConfig.pagePolicy = properties.getProperty("page_policy").toString();
            }
            if (properties.getProperty("page_banner") != null) {
                UiConfig.pageBanner = properties.getProperty("page_banner").toString();
            }
        } catch (Exception ex) {
            Log.d("TAG==", ex.toString());
        }
    }
}
