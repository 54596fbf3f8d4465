/*
 * Connects the game's script layer to a native account, payment, sharing and analytics SDK through
 * static methods and static state. init creates the shared VmgeSDK instance and the Facebook event
 * logger, and starts AppsFlyer. Login, logout, pay and shareTo use that instance without a null
 * check, so init must run before them. The reporting and lifecycle methods check for null and do
 * nothing before init. Login and share results go back to the script side through JSBridge.callJs
 * with codes 201 and 404. Report methods copy JSON fields into a Bundle or a map for the trackers.
 * The remaining getters return resource ids.
 */
package platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.galretec.gameonline.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.calsaza.sdk.VmgeSDK;

import game.CommonCallBack;
import game.JSBridge;
import game.MainActivity;
import game.ShareFileUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {
    private static final String TAG = "PlatformSDK";
    /**
     * Assigned only in init. The reporting and lifecycle methods check it for null, but login,
     * logout, pay and shareTo call it directly and throw NullPointerException if init has not run.
     */
    private static VmgeSDK mVmgeSDK; //sdk内包含各种功能的实例
    private static boolean isNeedBuDanTip = false;
    /**
     * Set to true by a successful login and back to false by a successful logout; a failed logout
     * leaves it true.
     */
    private static boolean hasLogin = false; //是否已经登录成功
    private static boolean hasSDKInit = false; // 是否初始化完成
    /**
     * Union id from the most recent successful login; pay passes it to showIAP, so a purchase
     * started before login sends null.
     */
    public static String UserID; //获得sdk的用户ID
    /**
     * Overwritten from the callbackUrl field on every pay call that gets that far.
     */
    public static String notifyUrl; //游戏充值回调地址
    /**
     * Set only by initSDK; the other methods here use MainActivity.context instead of this field.
     */
    public static Context AppContext; //当前屏幕的上下文环境
    private static JSONObject properties;
    private static AppEventsLogger FBLogger; //facebook日志接口
    public static void initSDK(Context context) {
        AppContext = context;
    }

    public static void checkUpdate() {
    }

    //初始化VmgeSDK接口
    public static void init(){
        // All three services are built from MainActivity.context, so that activity reference must
        // be set before this runs.
        mVmgeSDK = new VmgeSDK(MainActivity.context);
        FBLogger = AppEventsLogger.newLogger(MainActivity.context);
        AppsFlyerLib.getInstance().start(MainActivity.context); // appsflyer上传
        hasSDKInit = true;
    }

    //VmgeSDK登录接口
    public static void login(boolean forceLogin){
        // A successful login sends callback 201 with union, token and osPlatform. A failed login
        // sends nothing, so the script side gets no reply in that case.
        mVmgeSDK.showLoginView(MainActivity.context, new VmgeSDK.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String union, String userName, String token) {
                UserID = union;
                hasLogin = true;
                JSONObject args = new JSONObject();
                try {
                    args.put("union", union);
                    args.put("token", token);
                    args.put("osPlatform", MainActivity.getValue("osPlatform"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSBridge.callJs(201, args);
            }

            @Override
            public void onLoginFailed() {

            }
        });
    }

    //VmgeSDK登出退出接品
    public static void logout() {
        mVmgeSDK.logout(new VmgeSDK.OnLogoutListener() {
            @Override
            public void onLogoutSuccessful() {
                hasLogin = false;
                // The flag is cleared before JSBridge.reload, so code that runs during the reload
                // already sees the logged-out state.
                JSBridge.reload();
            }

            @Override
            public void onLogoutFailed() {

            }
        });
    }

    //调用sdk内支付接口
    public static void pay(JSONObject pm) {
        // Each getString here throws JSONException when its key is missing. The purchase is then
        // skipped and only a stack trace is printed, with no reply to the script side. currency is
        // optional and defaults to an empty string.
        try {
            final String productId = pm.getString("pid");
            final String order_id = pm.getString("order_id"); //Cp自己生成的充值订单单号
            final String production_name = pm.getString("name"); //需要充值商品的名字
            final String product_desc = pm.getString("desc"); //需要充值的商品描述
            final String price = pm.getString("price"); //需要充值商品的价格
            final String skuType = pm.getString("skuType"); //充值商品类型
            notifyUrl = pm.getString("callbackUrl"); //充值后回调CP服地址
            String currency = "";
            if (pm.has("currency")) {
                currency = pm.getString("currency");
            }
            final String roleId = pm.getString("roleID"); //游戏角色ID
            String roleName = pm.getString("roleName"); //游戏角色名称
            final String serverId = pm.getString("serverId"); //游戏服务器ID
            String serverName = pm.getString("serverName");   //游戏服务器名称
            String level = pm.getString("lv");   //游戏角色等级
            // The pass-through order data comes from MainActivity's stored "payParam" value, not
            // from pm.
            final String data = MainActivity.getValue("payParam"); //充值订单透传参数数据
            final Activity activity = MainActivity.context;
            // showIAP runs on the UI thread, and the values it captures are final locals. Payment
            // success and failure are only logged; neither is reported back through JSBridge.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVmgeSDK.showIAP(activity, UserID, productId, order_id, production_name, price,
                            serverId, roleId, data, new VmgeSDK.OnPaymentIAPListener() {
                                @Override
                                public void onPaymentSuccessful(String orderID) {
                                    String message = "onPaymentSuccessful：" + orderID;
                                    Log.d(TAG, message);
                                }
                                @Override
                                public void onPaymentFailed(String orderID, int errorCode, String errorMessage) {
                                    String message = "onPaymentFailed：" + orderID;
                                    Log.e(TAG, message);
                                }
                            });
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGame() {

    }

    //执行sdk自定义回调函数
    public static void execute(int mainMethod, JSONObject params) throws JSONException {
        // Codes 102, 203 and 211 fall through to one branch, which opens params.url only when that
        // key exists. Code 404 starts a share. Any other code is ignored without error. For
        // example, execute(211, {}) does nothing.
        switch (mainMethod) {
            case 102:
            case 203:
            case 211:                                  // 跳转facebook
                if (params != null && params.has("url")) ShareFileUtils.openFaceBook(params.getString("url"));
                break;
            case 404:                                  // 分享
                share(params);
                break;
        }
    }

    /**
     * type defaults to 0 and content to an empty string. An empty params object therefore still
     * tries a Facebook share with an empty link. The reply is always callback 404: on success
     * errorCode 0 and time set to the number shareTo reports (3000); on failure errorCode set to
     * the failure code (-1).
     */
    private static void share(JSONObject params) throws JSONException {
        if (params == null) return;
        int type = getIntValue(params, "type");
        String content = getValue(params, "content");
        shareTo(type, content, new CommonCallBack() {
            @Override
            public void onSuccess(Number data) {
                try {
                    JSONObject returnVal = new JSONObject();
                    returnVal.put("errorCode", 0);
                    returnVal.put("time", data);
                    JSBridge.callJs(404, returnVal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(Number data) {
                try {
                    JSONObject returnVal = new JSONObject();
                    returnVal.put("errorCode", data);
                    JSBridge.callJs(404, returnVal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an empty string for a missing key; a present key whose value is not a string is
     * converted by getString.
     */
    private static String getValue(JSONObject params, String name)  throws JSONException {
        return params.has(name) ? params.getString(name) : "";
    }

    /**
     * Returns 0 for a missing key. A value that cannot be read as an int throws JSONException,
     * which propagates out of share and execute.
     */
    private static int getIntValue(JSONObject params, String name)  throws JSONException {
        return params.has(name) ? params.getInt(name) : 0;
    }

    /**
     * Only type 0 (Facebook link share) is handled; every other type fails immediately with -1.
     * Cancel and error both report -1, so callers cannot tell them apart. A null cb is allowed and
     * simply gets no result.
     */
    public static void shareTo(int type, String shareUrl, final CommonCallBack cb) {
        if (type == 0) {
            // facebook分享
            mVmgeSDK.shareLinkToFacebook(Uri.parse(shareUrl), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (cb != null) cb.onSuccess(3000);
                }
                @Override
                public void onCancel() {
                    if (cb != null) cb.onFail(-1);
                }
                @Override
                public void onError(FacebookException error) {
                    if (cb != null) cb.onFail(-1);
                }
            });
        }else {
            //其它平台分享接口
            if (cb != null) cb.onFail(-1);
        }

    }

    //Facebook打点
    public static void faceBookReport(JSONObject params) throws JSONException {
        // Every key except event_name is copied into the Bundle according to the runtime class of
        // its value. Values of other classes, such as Long, nested objects or arrays, are left out
        // without a warning. Example: {"event_name":"e","lv":5,"vip":true} logs "e" with lv=5 and
        // vip=true.
        try {
            if (params == null || !params.has("event_name")) return;
            String name = params.getString("event_name");
            Bundle parameter = new Bundle(); //制作和补充参数内容
            Iterator<String> iter = params.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                Object val = params.get(key);
                if (key.equals("event_name")) continue;
                if (val instanceof Integer) {
                    parameter.putInt(key, (int)val);
                }else if (val instanceof Double) {
                    parameter.putDouble(key, (double)val);
                }else if (val instanceof Float) {
                    parameter.putFloat(key, (float)val);
                }else if (val instanceof String) {
                    parameter.putString(key, (String)val);
                }else if (val instanceof Boolean) {
                    parameter.putBoolean(key, (boolean)val);
                }
            }
            // FBLogger is null until init runs. The resulting NullPointerException is caught by
            // the generic catch below, so the event is lost without a report.
            FBLogger.logEvent(name, parameter); //上传facebook策划日志点
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //appsFlyer打点上传
    public static void appsFlyerReport(JSONObject params) throws JSONException {
        // roleId is required for every event; without it getString throws, the catch swallows the
        // error, and nothing is sent. The map keeps every value of any type, while the Bundle
        // keeps only the five supported types.
        try {
            if (params == null || !params.has("event_name")) return;
            String name = params.getString("event_name");
            String roleID = params.getString("roleId");
            Bundle parameter = new Bundle(); //制作和补充参数内容
            Map<String, Object> eventValue  = new HashMap<>(); //制作和补充参数内容
            Iterator<String> iter = params.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                Object val = params.get(key);
                if (key.equals("event_name")) continue; //事件名称
                eventValue.put(key, val);
                if (val instanceof Integer) {
                    parameter.putInt(key, (int)val);
                }else if (val instanceof Double) {
                    parameter.putDouble(key, (double)val);
                }else if (val instanceof Float) {
                    parameter.putFloat(key, (float)val);
                }else if (val instanceof String) {
                    parameter.putString(key, (String)val);
                }else if (val instanceof Boolean) {
                    parameter.putBoolean(key, (boolean)val);
                }
            }
            // This check runs after both containers are built, so a report sent before init does
            // that work and then sends nothing.
            if (mVmgeSDK == null) return;
            //上传日志点包含appsflyer和firebase
            mVmgeSDK.afTrackEvent(MainActivity.context, name, eventValue);
            mVmgeSDK.trackingFirebaseEvent(name, parameter);
            //对首充打点处理
            if(name.equals("af_firstpay")){
                String amount = params.getString("price");
                mVmgeSDK.afTrackEventFirstIAP(MainActivity.context, roleID, amount); //首次充值数据上传
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传应用场景数据
    public static void detailReport(JSONObject params) throws Exception {
        try {
            if (params == null || !params.has("event_name")) return;
            String eventName = params.getString("event_name");
            String roleID = params.getString("roleId");
            String roleName = params.getString("roleName");
            // select_server maps to 0, create_role to 1 and level_up to 2; any other name stays
            // -1. Only 0 and 1 have cases in the next switch, so level_up and unknown names send
            // nothing. roleName is read for every event, so it must be present even for
            // select_server.
            int type = -1;
            switch (eventName) {
                case "select_server":                                     //进入游戏选服务器场景数据上传
                    type = 0; break;
                case "create_role":                                       //创建角色后进入游戏数据上传
                    type = 1; break;
                case "level_up":                                          //角色等级提升的数据上传
                    type = 2; break;
            }
            switch (type) {
                case 0:
                    if (mVmgeSDK == null) return;
                    mVmgeSDK.afTrackEventServer(MainActivity.context, roleID, roleID); //选择服务器数据上传
                    break;
                case 1:
                    if (mVmgeSDK == null) return;
                    mVmgeSDK.afTrackEventRole(MainActivity.context, roleID, roleName, roleID);   //创建角色数据上传
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传自定义数据
    public static void customReport(JSONObject params) throws Exception {
    }

    //Activity的声明周期函数
    public static void appTurnIntoBackGround() {
    }
    public static void appTurnIntoForeground() {

    }
    /**
     * The lifecycle hooks that forward to the SDK do so only after init has created it; the empty
     * hooks do nothing.
     */
    public static void onDestroy() {
        if (mVmgeSDK != null)
            mVmgeSDK.VmgeSDKOnDestroy();
    }
    public static void onResume() {
        if (mVmgeSDK != null)
            mVmgeSDK.VmgeSDKOnResume();
    }

    public static void onRestart() {
    }

    public static void onPause() {
        if (mVmgeSDK != null)
            mVmgeSDK.VmgeSDKOnPause();
    }

    public static void onSaveInstanceState(Bundle outState) {

    }

    public static void onStart() {

    }

    public static void onStop() {
    }

    public static void onNewIntent(Intent intent) {
    }

    /**
     * The activity result is forwarded to the SDK unchanged whenever the SDK exists.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mVmgeSDK != null)
            mVmgeSDK.onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public static void attachBaseContext(Context newBase) {
    }

    /**
     * Returns the value MainActivity stores under the key "cid".
     */
    public static String getChannel() {
        return MainActivity.getValue("cid");
    }


    /**
     * Treats both null and a zero-length string as empty.
     */
    private static boolean IsStringEmpty(String str) {
        return (str == null) || (str.isEmpty());
    }


    //获取getResourceId资源的方法
    public static int bg() {
        // Unlike the getters below, this id comes from the SDK package's R class, not from the
        // app's own R class.
        return com.calsaza.sdk.R.id.layout;
    }

    /**
     * These getters return resource ids from the app's generated R class, so renaming a resource
     * breaks the build here rather than at runtime.
     */
    public static int videoView() {
        return R.id.videoView;
    }

    public static int logo() {
        return R.id.logoView2;
    }

    public static int style_Splash() {
        return R.style.Splash;
    }

    public static int splash_dialog() {
        return R.layout.splash_dialog;
    }

    public static int main_webview() {
        return R.layout.main_webview;
    }

    public static int dialog_title() {
        return R.string.dialog_title;
    }

    public static int dialog_content() {
        return R.string.dialog_content;
    }

    public static int dialog_true() {
        return R.string.dialog_true;
    }

    public static int dialog_cancel() {
        return R.string.dialog_cancel;
    }

    public static int on_back_pressed() {
        return R.string.on_back_pressed;
    }

    public static int adviceTitleTxt() {
        return R.id.adviceTitleTxt;
    }

    public static int adviceContentTxt() {
        return R.id.adviceContentTxt;
    }

    public static int adviceTxt() {
        return R.id.adviceTxt;
    }

    /**
     * Returns a hard-coded string; it is not read from the context or from build configuration.
     */
    public static String APPLICATION_ID() {
        return "com.galretec.gameonline";
    }
}
