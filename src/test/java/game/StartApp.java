/*
 * Asserts nothing and is run for viewing. It sets the Android id, starts the activity, and only
 * then starts the account server on the port already in SDKUtil.api_url. It finishes the page
 * load, waits out the splash on real time, calls login through the page's bridge and saves two
 * screenshots. The server is stopped in finally even when a step throws.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.calsaza.sdk.models.SDKUtil;
import com.galretec.gameonline.R;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AccountServer;

/**
 * The app's start (README): game.MainActivity under Robolectric with the stand-ins from stubs/ and
 * the account server stand-in on api_url's port; the page loads, then asks to log in. Prints the
 * app's log and writes the screens to target/start-splash.png and target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends every Robolectric log line to standard output.
        ShadowLog.stream = System.out;
        // The device's own id, which every Android device has and Robolectric's lacks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e2d8c1f0a9b7d36");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountServer server = new AccountServer(new URL(SDKUtil.api_url).getPort());
        try {
            // Runs queued main-thread work so the splash is showing for the first screenshot.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity.getWindow().getDecorView(), ShadowDialog.getLatestDialog(), "target/start-splash.png");
            WebView webView = activity.findViewById(R.id.webView);
            Dialog splash = ShadowDialog.getLatestDialog();
            // Reports the page as loaded with the URL the WebView last loaded, as a real WebView
            // would.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            while (splash.isShowing()) {
                // Sleeps and advances the looper clock by the same 100 ms, so the splash's timed
                // hide fires in step with real time.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            ((JSBridge) shadowOf(webView).getJavascriptInterface("PlatformSDK")).login();
            // Runs the work login queued so its dialog shows for the second screenshot.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity.getWindow().getDecorView(), ShadowDialog.getLatestDialog(), "target/start-login.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A dialog draws in its own window, not in the activity's decor view. So the screen is drawn
     * first, then the dialog is centred on top of it. For example, a 1280 px wide screen with an
     * 800 px dialog shifts it 240 px right.
     */
    private static void screenshot(View screen, Dialog dialog, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View top = dialog.getWindow().getDecorView();
        canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: screen written to " + file);
    }
}
