/*
 * Central entry point a host game activity builds once to reach billing, login, Facebook sharing,
 * Firebase analytics and messaging, and AppsFlyer tracking. The constructor records screen size,
 * loads game settings into SDKUtil, opens the billing connection and starts the messaging-token
 * and AppsFlyer setup. The host must forward its lifecycle calls: resume restores purchases,
 * destroy ends the billing connection, and onActivityResult feeds both the Facebook callback
 * manager and the current login dialog. Most tracking methods build one parameter map, send it to
 * Firebase as a string Bundle and then, often with extra AppsFlyer keys, to AppsFlyer. showIAP
 * validates an order, uses a static flag to allow one purchase at a time, and reports the outcome
 * through the listener and a dialog.
 */
package com.calsaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.ProductDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calsaza.sdk.login.LoginDialog3;
import com.calsaza.sdk.login.WebViewDialog;
import com.calsaza.sdk.models.IapManager;
import com.calsaza.sdk.models.LocalizedStrings;
import com.calsaza.sdk.models.OrderInfo;
import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the activity given to the constructor and the helpers built for it. Dialogs, logout and
 * token handling use that activity rather than a context passed later.
 */
public class VmgeSDK {
    /**
     * Set to the most recently constructed instance, so building a second one replaces the first
     * here.
     */
    public static VmgeSDK mVmgeSDK;
    /**
     * Static, so it blocks a new showIAP call on any instance until a payment callback or the
     * showIAP catch block clears it.
     */
    private static Boolean paymentInProgress = false;

    /**
     * Each share method registers its callback on this manager. Share results arrive only when the
     * host forwards its activity results through onActivityResult.
     */
    private CallbackManager callbackManager = null;
    private ShareDialog shareDialog;

    /**
     * Created lazily on the first show request and reused after that, so it stays tied to the
     * context of that first call.
     */
    private ProgressDialog loadingDialog;
    private FirebaseAnalytics analytics;
    private IapManager billingManager = null;
    private Activity activity;

    /**
     * The last login dialog created. showLoginView replaces it only when it is not showing, and
     * onActivityResult forwards results to it.
     */
    private LoginDialog3 loginDialog;

    /**
     * Passed to LoginDialog3 by showLoginView, which decides when each callback fires.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String uid, String uname, String token);

        void onLoginFailed();
    }


    /**
     * logout in this class calls only onLogoutSuccessful, and only when the listener is not null.
     */
    public interface OnLogoutListener {
        void onLogoutSuccessful();

        void onLogoutFailed();
    }

    /**
     * onPaymentFailed receives the error message first and the code second, while
     * OrderInfo.Callback.onResult supplies the code first, so showIAP reorders the arguments.
     */
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(String signature);

        void onPaymentFailed(String message, int errorCode, String errorDetail);
    }

    /**
     * Receives -1 when there is no billing manager and -2 when the manager has no product list
     * yet.
     */
    public interface OnLoadProductIAPListener {
        void onLoadFail(int errorCode, String errorMessage);

        void onLoadSuccessful(List<ProductDetails> productDetails);
    }

    /**
     * The steps run in a fixed order. Screen size is stored first. startAFTracking runs last and
     * reads SDKUtil.af_dev_key, so that key must be set by then; loadGameInfos runs earlier in
     * this constructor.
     */
    public VmgeSDK(Activity act) {
        activity = act;
        mVmgeSDK = this;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height in pixels, read once at construction; nothing in this class updates
        // them on rotation.
        UiConfig.screenWidth = dm.widthPixels;
        UiConfig.screenHeight = dm.heightPixels;

        SDKUtil.loadGameInfos(activity);
        billingManager = new IapManager();
        // The connection starts here, and getProductsDetail later reads whatever product list the
        // manager holds at that moment.
        billingManager.connectBilling(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        analytics = FirebaseAnalytics.getInstance(activity);
        // Auto-init is enabled before the token request below.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Needs the activity field, which is already assigned above, because the completion
        // callback passes it to afTrackUninstall.
        registerFirebaseToken();
        startAFTracking(activity.getApplication());

    }

    /**
     * Every value is stored as a String via toString(), and a null value as null. A null map
     * gives an empty Bundle.
     */
    private Bundle toBundle(Map<String, Object> contents) {
        Bundle result = new Bundle();
        try {
            for (Map.Entry<String, Object> entry : contents.entrySet()) {
                result.putString(entry.getKey(), Objects.toString(entry.getValue(), null));
            }
        } catch (Exception e1) {
        }
        return result;
    }

    /**
     * Requests the current messaging token asynchronously. On success the token is passed to
     * AppsFlyer as the uninstall token and logged. On failure only a warning is logged, and
     * nothing is sent to AppsFlyer.
     */
    private void registerFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FIR_TAG", "getFirebaseToken failed", task.getException());
                    return;
                }
                String token = task.getResult();
                afTrackUninstall(activity, token);
                Log.d("FIR_TAG", token);
            }
        });
    }

    public void setUserIdOnFirebase(String userId) {
        analytics.setUserId(userId);
    }

    public void VmgeSDKOnPause() {
    }

    /**
     * Asks the billing manager to restore purchases each time the host activity resumes.
     */
    public void VmgeSDKOnResume() {
        if (billingManager != null) {
            billingManager.restorePurchases();
        }
    }

    /**
     * Ends the billing connection but leaves the field set. Only the constructor opens a
     * connection.
     */
    public void VmgeSDKOnDestroy() {
        if (billingManager != null) {
            billingManager.endConnection();
        }
    }

    /**
     * Both receivers get every result. The host must call this from its own onActivityResult, or
     * share callbacks and login-dialog results are never delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        if (loginDialog != null)
            loginDialog.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * true selects "vi" and false selects "en". A null argument throws NullPointerException when
     * it is unboxed.
     */
    public void changeLanguage(Context context, Boolean isVietnamese) {
        String lang = "vi";
        if (!isVietnamese) {
            lang = "en";
        }
        SDKUtil.sdk_language = lang;
        LocalizedStrings.loadStrings(context, lang);
    }

    /**
     * Starts AppsFlyer with the key from SDKUtil and no listener. Any exception is printed and not
     * rethrown.
     */
    public void startAFTracking(Application app) {
        try {
            AppsFlyerLib.getInstance().start(app.getApplicationContext(), SDKUtil.af_dev_key, null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Does not query the store. It answers synchronously from the manager's current list, so
     * calling it before the list is loaded gives error -2.
     */
    public void getProductsDetail(final OnLoadProductIAPListener listener) {
        if (billingManager == null) {
            listener.onLoadFail(-1, "Billing service not available");
            return;
        }
        List<ProductDetails> pList = billingManager.getProductDetails();
        if (pList != null)
            listener.onLoadSuccessful(pList);
        else
            listener.onLoadFail(-2, "Can't load products detail, please run on device");
    }

    /**
     * Clears the saved token by writing an empty string, logs out of Facebook and reports success.
     * Only after that does it request the Google sign-out, so a failing Google sign-out does not
     * change the result the listener already got.
     */
    public void logout(OnLogoutListener logoutListener) {
        PrefsStore.setAccessToken(activity, "");
        LoginManager.getInstance().logOut();
        if (logoutListener != null)
            logoutListener.onLogoutSuccessful();
        try {
            // Builds a client with the default sign-in options plus email, only to call signOut.
            // The returned task is not observed.
            GoogleSignInOptions sio = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            GoogleSignInClient client = GoogleSignIn.getClient(activity, sio);
            client.signOut();
        } catch (Exception e2) {
        }
    }

    /**
     * If the dialog cannot show link content, nothing happens and mCallback is never called.
     * Exceptions are printed and swallowed.
     */
    public void shareLinkToFacebook(final Uri linkUri, final FacebookCallback<Sharer.Result> mCallback) {
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(linkUri)
                        .build();
                if (shareDialog != null) {
                    // The callback is registered again on every share, before the dialog is shown.
                    shareDialog.registerCallback(callbackManager, mCallback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the link share, but with the bitmap wrapped as a single photo.
     */
    public void sharePhotoToFacebook(final Bitmap bitmap, final FacebookCallback<Sharer.Result> mCallback) {
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, mCallback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a local video Uri through setLocalUrl. When the canShow check fails, nothing is shown
     * and the callback is not called.
     */
    public void shareVideoToFacebook(final Uri videoUri, final FacebookCallback<Sharer.Result> mCallback) {
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoUri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, mCallback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows a new dialog on each call. The dialog is not stored, so nothing here can
     * dismiss it later.
     */
    public void showWebview(Context context, String url, boolean showLoading) {
        new WebViewDialog(context, url, showLoading).show();
    }

    /**
     * Idempotent in both directions: show=true creates the dialog once and shows it only if it is
     * hidden, and show=false dismisses it only if it exists and is showing.
     */
    public void showLoadingDialog(Context context, boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setIcon(0);
                loadingDialog.setTitle("Loading...");
                loadingDialog.setCanceledOnTouchOutside(false);
                // Consume the back key release so the dialog cannot be dismissed with it
                loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Always built on the stored activity and not cancelable, so only the Ok button closes it;
     * that button has no listener and just dismisses. Callers inside showIAP post it through
     * runOnUiThread.
     */
    public void showConfirmDialog(String title, String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        ab.setIcon(0);
        ab.setCancelable(false);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setPositiveButton("Ok", null);
        ab.show();
    }

    /**
     * A call made while the current dialog is showing does nothing, and its listener is dropped.
     * Otherwise a new dialog replaces the field and either shows or logs in automatically.
     */
    public void showLoginView(Context context, final VmgeSDK.OnLoginListener listener) {
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new LoginDialog3(context, listener);
            loginDialog.showOrAutoLogin();
        }
    }

    public void trackingFirebaseEvent(String eventName, Bundle params) {
        analytics.logEvent(eventName, params);
    }

    /**
     * Logs the standard login event, carrying the login id in item_id and the method in item_name.
     */
    public void trackingFirebaseEventLogin(String loginid, String method) {
        Bundle params = new Bundle();
        params.putString("item_id", loginid);
        params.putString("item_name", method);
        trackingFirebaseEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * Reports a first purchase with a fixed price of 1 and currency "VND". The Bundle is built
     * before the AppsFlyer keys are added, so Firebase gets role_id, product_id, uID, uName plus
     * price and currency, while AppsFlyer gets those four keys plus revenue, price, content id and
     * currency.
     */
    public void afTrackEventFirstIAP(Context context, String roleid, String itemName) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", roleid);
            params.put("product_id", itemName);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            Bundle parm = toBundle(params);
            parm.putString(FirebaseAnalytics.Param.PRICE, "1");
            parm.putString(FirebaseAnalytics.Param.CURRENCY, "VND");
            trackingFirebaseEvent("first_purchase", parm);

            // Revenue and price go in as Integer 1 here, while afTrackEventIAP passes Double
            // values.
            params.put(AFInAppEventParameterName.REVENUE, 1);
            params.put(AFInAppEventParameterName.PRICE, 1);
            params.put(AFInAppEventParameterName.CONTENT_ID, itemName);
            params.put(AFInAppEventParameterName.CURRENCY, "VND");
            afTrackEvent(context, "first_purchase", params);
        } catch (Exception e) {
        }
    }

    /**
     * Firebase gets the price as the raw string, and AppsFlyer gets it parsed, for example "20000"
     * as 20000.0. A non-numeric price throws after the Firebase event is already logged, so only
     * the AppsFlyer event is lost; the catch prints it.
     */
    public void afTrackEventIAP(Context context, String orderId, String orderDetail, String orderPrice, String itemName) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("product_id", itemName);
            params.put("order_id", orderId);
            params.put("order_info", orderDetail);
            Bundle parm = toBundle(params);
            parm.putString(FirebaseAnalytics.Param.PRICE, orderPrice);
            parm.putString(FirebaseAnalytics.Param.CURRENCY, "VND");
            trackingFirebaseEvent("payiap_done", parm);

            params.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(orderPrice));
            params.put(AFInAppEventParameterName.PRICE, Double.parseDouble(orderPrice));
            // The AppsFlyer content id here is the order id, while afTrackEventFirstIAP uses the
            // item name.
            params.put(AFInAppEventParameterName.CONTENT_ID, orderId);
            params.put(AFInAppEventParameterName.CONTENT_TYPE, orderDetail);
            params.put(AFInAppEventParameterName.CURRENCY, "VND");
            afTrackEvent(context, "af_purchase", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registerFirebaseToken passes the messaging token here as deviceId. Exceptions are printed,
     * not rethrown.
     */
    public void afTrackUninstall(Context context, String deviceId) {
        try {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userId is stored under role_id and rid under server_id. Both services get the same five keys
     * under "user_done_nru".
     */
    public void afTrackEventRole(Context context, String userId, String userName, String rid) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", userId);
            params.put("role_name", userName);
            params.put("server_id", rid);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            trackingFirebaseEvent("user_done_nru", toBundle(params));
            afTrackEvent(context, "user_done_nru", params);
        } catch (Exception e) {
        }
    }

    /**
     * Firebase gets only uID and uName, because the AppsFlyer keys are added after the Bundle is
     * built. AppsFlyer gets those plus user id, name and app id under its standard registration
     * event.
     */
    public void afTrackEventRegis(Context context, String userId, String userName) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uID", userId);
            params.put("uName", userName);
            trackingFirebaseEvent("regis", toBundle(params));
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
            params.put(AFInAppEventParameterName.CONTENT, userName);
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            afTrackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, params);
        } catch (Exception e) {
        }
    }

    /**
     * Same split as afTrackEventRegis but with the login event types. Unlike that method, it
     * prints any exception.
     */
    public void afTrackEventLogin(Context context, String userId, String userName) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uID", userId);
            params.put("uName", userName);
            trackingFirebaseEvent(FirebaseAnalytics.Event.LOGIN, toBundle(params));
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
            params.put(AFInAppEventParameterName.CONTENT, userName);
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            afTrackEvent(context, AFInAppEventType.LOGIN, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name includes the server id, for example rid "12" gives "user_server_12", and the
     * same name goes to both services. A null rid gives "user_server_null" through string
     * concatenation.
     */
    public void afTrackEventServer(Context context, String userId, String rid) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", userId);
            params.put("server_id", rid);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            String tn = "user_server_" + rid;
            trackingFirebaseEvent(tn, toBundle(params));
            afTrackEvent(context, tn, params);
        } catch (Exception e) {
        }
    }

    /**
     * vip "3" gives the event name "vip_level_3" for both Firebase and AppsFlyer.
     */
    public void afTrackEventVIP(Context context, String userId, String vip) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", userId);
            params.put("vip_level", vip);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            String tn = "vip_level_" + vip;
            trackingFirebaseEvent(tn, toBundle(params));
            afTrackEvent(context, tn, params);
        } catch (Exception e) {
        }
    }

    /**
     * Sent to AppsFlyer only, directly rather than through afTrackEvent, so any exception is
     * swallowed without printing.
     */
    public void afTrackEventLevelArchive(Context context, String level) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
            params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            params.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", params);
        } catch (Exception e) {
        }
    }

    /**
     * The achievement text is stored under the LEVEL parameter key.
     */
    public void afTrackEventArchiveUnlock(Context context, String achievement) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
            params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            params.put(AFInAppEventParameterName.LEVEL, achievement);
            AppsFlyerLib.getInstance().logEvent(context, "af_achievement_unlocked", params);
        } catch (Exception e) {
        }
    }

    /**
     * AppsFlyer only, carrying just user id, user name and app id. afTrackEventTutorial_Completion
     * below has the same shape.
     */
    public void afTrackEventStartTrial(Context context) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
            params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_start_trial", params);
        } catch (Exception e) {
        }
    }

    public void afTrackEventTutorial_Completion(Context context) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
            params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", params);
        } catch (Exception e) {
        }
    }

    /**
     * The spent-credit value is stored under the LEVEL parameter key.
     */
    public void afTrackEventSpentCredit(Context context, String creditSpent) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, SDKUtil.getUserID());
            params.put(AFInAppEventParameterName.CONTENT, SDKUtil.getUserName());
            params.put(AFInAppEventParameterName.DESCRIPTION, SDKUtil.app_id);
            params.put(AFInAppEventParameterName.LEVEL, creditSpent);
            AppsFlyerLib.getInstance().logEvent(context, "af_spent_credits", params);
        } catch (Exception e) {
        }
    }

    /**
     * Shared AppsFlyer sender for the methods above that use it. Exceptions are printed and never
     * reach the caller.
     */
    public void afTrackEvent(Context context, String eventType, Map<String, Object> eventValue) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, eventType, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase flow runs in this order: validate the arguments, refuse if a payment is already
     * running, set the flag, show the loading dialog, then start the order. serverId may be null
     * and becomes "". orderDetail and extraInfo are not checked.
     */
    public void showIAP(final Activity act, final String userid,
                        final String productId, final String orderId, final String orderDetail,
                        final String orderPrice, final String zoneId, final String serverId,
                        final String extraInfo, final OnPaymentIAPListener listener) {
        try {
            Boolean valid = true;
            String errorMessage = "";
            // Each failing check overwrites errorMessage, so only the last failure is shown. For
            // example, an empty productId and an empty userid together show iapInvalidMsg3, and a
            // null listener overrides every other message.
            if (productId == null || productId.length() == 0) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidMsg0;
            }
            if (orderId == null || orderId.length() == 0) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidMsg1;
            }
            if (orderPrice == null || orderPrice.length() == 0) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidPrice;
            }
            if (zoneId == null || zoneId.length() == 0) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidMsg2;
            }
            if (userid == null || userid.length() == 0) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidMsg3;
            }
            if (listener == null) {
                valid = false;
                errorMessage = LocalizedStrings.iapInvalidMsg4;
            }
            String serverIdLocal = serverId;
            if (serverId == null)
                serverIdLocal = "";
            // An invalid call shows the error dialog and returns without calling the listener,
            // which may itself be null.
            if (!valid) {
                showConfirmDialog(LocalizedStrings.popupErrorTitle, errorMessage);
                return;
            }
            // A second call while a payment is running returns silently, with no dialog and no
            // listener callback.
            if (paymentInProgress) {
                return;
            }
            // With no billing manager nothing happens, and the listener is not called.
            if (billingManager != null) {
                // Set before the order starts; onSuccess, onResult or a failure to start the order
                // clears it again.
                paymentInProgress = true;
                OrderInfo.Callback orderCallback = new OrderInfo.Callback() {
                    @Override
                    public void onSuccess(String message) {
                        // The listener hears the result first. Then the flag is cleared, the
                        // loading dialog is dismissed and the purchase is tracked. Only the
                        // confirm dialog is posted through runOnUiThread.
                        listener.onPaymentSuccessful(message);
                        paymentInProgress = false;
                        showLoadingDialog(act, false);
                        // Passes the caller's price string, which afTrackEventIAP parses as a
                        // double for AppsFlyer.
                        afTrackEventIAP(act, orderId, orderDetail, orderPrice, productId);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmDialog(LocalizedStrings.iapTitleSuccess, message);
                            }
                        });
                    }

                    @Override
                    public void onResult(int errorCode, String errorMessage, String message) {
                        listener.onPaymentFailed(errorMessage, errorCode, message);
                        paymentInProgress = false;
                        showLoadingDialog(act, false);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The "@code" placeholder in the title becomes the numeric code,
                                // for example code 7 puts "7" in its place.
                                String detailedMsg = LocalizedStrings.iapTitleFail.replace("@code", String.valueOf(errorCode));
                                showConfirmDialog(detailedMsg, errorMessage);
                            }
                        });
                    }
                };
                OrderInfo iapOrder = new OrderInfo();
                // serverIdLocal is passed instead of serverId, so the order never holds a null
                // server id.
                iapOrder.setFields(productId, orderId, orderDetail, orderPrice, zoneId, serverIdLocal, extraInfo);
                // The loading dialog is shown before the order starts. Each callback and the catch
                // block dismiss it.
                showLoadingDialog(act, true);
                billingManager.createOrder(act, iapOrder, orderCallback);
            }
        } catch (Exception e1) {
            // Any exception while validating or starting the order is reported under the fixed
            // code -1001, and the next purchase may start.
            paymentInProgress = false;
            showLoadingDialog(act, false);
            showConfirmDialog(LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-1001)),
                    LocalizedStrings.iapFailMsg2);
        }
    }
}
