/*
 * Carries calls between the game page and PlatformSDK in both directions. init stores the WebView
 * in a static field and registers the bridge object, so it must run before callJs or reload. The
 * page's calls arrive on the WebView's JavaScript bridge thread, and each is posted through
 * onUiThread to MainActivity.context, which therefore has to be set first. getChannel is the one
 * exception: it answers directly, because the script waits for its return value.
 */
package game;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import platform.PlatformSDK;

/**
 * Joins the game page in the WebView to PlatformSDK. The page calls the methods below through
 * window.PlatformSDK, with JSON as text; PlatformSDK answers through callJs, which hands the code
 * and JSON to the page's window.onPlatformCallback(code, json). Every call runs on the UI thread,
 * and one that fails is logged.
 */
public class JSBridge {
    private static final String TAG = "JSBridge";
    private static WebView webView;

    private interface PageCall {
        void run() throws Exception;
    }

    public static void init(WebView view) {
        webView = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new JSBridge(), "PlatformSDK");
    }

    /**
     * The JSON is inserted as a JavaScript object literal, not as a quoted string. For example,
     * code 201 with {"token":"t"} evaluates window.onPlatformCallback(201,{"token":"t"}), and no
     * result is read back.
     */
    public static void callJs(final int code, final JSONObject json) {
        onUiThread(new PageCall() {
            @Override
            public void run() {
                Log.d(TAG, "callJs " + code + " " + json);
                webView.evaluateJavascript("window.onPlatformCallback(" + code + "," + json + ")", null);
            }
        });
    }

    public static void reload() {
        onUiThread(new PageCall() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    /**
     * Wraps every posted call so that an exception, such as a JSONException from page text that is
     * not valid JSON, is caught instead of propagating on the UI thread. The page gets no answer
     * for such a call.
     */
    private static void onUiThread(final PageCall call) {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Exception e) {
                    Log.e(TAG, "page call failed", e);
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        onUiThread(new PageCall() {
            @Override
            public void run() {
                PlatformSDK.login(true);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        onUiThread(new PageCall() {
            @Override
            public void run() {
                PlatformSDK.logout();
            }
        });
    }

    @JavascriptInterface
    public void pay(final String json) {
        onUiThread(new PageCall() {
            @Override
            public void run() throws Exception {
                // The JSON is parsed on the UI thread inside the guarded call, so a parse error
                // ends only in the log and PlatformSDK.pay is not called.
                PlatformSDK.pay(new JSONObject(json));
            }
        });
    }

    @JavascriptInterface
    public void execute(final int code, final String json) {
        onUiThread(new PageCall() {
            @Override
            public void run() throws Exception {
                PlatformSDK.execute(code, new JSONObject(json));
            }
        });
    }

    @JavascriptInterface
    public void faceBookReport(final String json) {
        onUiThread(new PageCall() {
            @Override
            public void run() throws Exception {
                PlatformSDK.faceBookReport(new JSONObject(json));
            }
        });
    }

    @JavascriptInterface
    public void appsFlyerReport(final String json) {
        onUiThread(new PageCall() {
            @Override
            public void run() throws Exception {
                PlatformSDK.appsFlyerReport(new JSONObject(json));
            }
        });
    }

    @JavascriptInterface
    public void detailReport(final String json) {
        onUiThread(new PageCall() {
            @Override
            public void run() throws Exception {
                PlatformSDK.detailReport(new JSONObject(json));
            }
        });
    }

    /**
     * Not posted: it runs on the bridge thread and returns the channel text synchronously to the
     * script.
     */
    @JavascriptInterface
    public String getChannel() {
        return PlatformSDK.getChannel();
    }
}
