package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.calsaza.sdk.login.WebViewDialog;
import com.calsaza.sdk.models.SDKUtil;
import com.facebook.AccessToken;
import com.galretec.gameonline.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AccountServer;

/**
 * Starts game.MainActivity as a user would, on a device with an Android id, with the account
 * server stand-in holding the accounts, and drives the app: the page's calls, clicks, typing and
 * the screens that the stand-ins start for a result.
 */
public class AppDriver {
    private static AccountServer server;
    private static int accounts;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    public final JSBridge page;

    public AppDriver() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e2d8c1f0a9b7d36");
        // A new install: nobody signed in to Facebook or Google.
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (server == null) server = new AccountServer(0);
        SDKUtil.api_url = "http://127.0.0.1:" + server.getPort();
        webView = activity.findViewById(R.id.webView);
        page = (JSBridge) shadowOf(webView).getJavascriptInterface("PlatformSDK");
        idle();
    }

    /**
     * A name that no account has yet.
     */
    public static String newName() {
        return "user" + System.nanoTime() % 100000 + (accounts++);
    }

    /**
     * Makes an account on the server, as another device would.
     */
    public static void register(String username, String password, String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SDKUtil.api_url + "/register").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password + "&email=" + email + "&device_id=x").getBytes());
        }
        connection.getInputStream().close();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock in step with the real one, until the condition holds;
     * server answers arrive on their own thread.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        fail("waited in vain for " + what);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T waitForDialog(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> type.isInstance(dialog()) && dialog().isShowing());
        return (T) dialog();
    }

    /**
     * The URL of the WebViewDialog that shows now, which its close button then dismisses.
     */
    public static String webPageShownThenClosed() throws InterruptedException {
        WebViewDialog page = waitForDialog(WebViewDialog.class);
        ViewGroup frame = (ViewGroup) page.findViewById(1).getParent();
        String url = shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
        click(page, 1);
        assertFalse(page.isShowing());
        return url;
    }

    /**
     * The alert that shows now, with its title and message: "title: message".
     */
    public static String waitForAlert() throws InterruptedException {
        waitFor("an alert", () -> alert() != null);
        AlertDialog alert = alert();
        return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    private static AlertDialog alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog) ? alert : null;
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Types the texts into the dialog's fields, top to bottom.
     */
    public static void type(Dialog dialog, String... texts) {
        List<EditText> fields = new ArrayList<>();
        fields(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }

    private static void fields(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * The screen that the app started for a result last.
     */
    public ShadowActivity.IntentForResult startedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    public void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    /**
     * What the page got through JSBridge.callJs, one "code json" a call.
     */
    public static List<String> pageGot() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSBridge")) {
            if (item.type == Log.DEBUG && item.msg.startsWith("callJs ")) calls.add(item.msg.substring(7));
        }
        return calls;
    }

    /**
     * Everything a stand-in or the app wrote to the log under a tag, a line each.
     */
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }
}
