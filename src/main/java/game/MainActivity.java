/*
 * Starts the game. It loads the settings, initializes PlatformSDK, shows a splash until the
 * WebView page finishes loading, and forwards pause, resume, destroy and activity results to
 * PlatformSDK. The static context and settings are set in onCreate and read from elsewhere through
 * MainActivity.context and getValue.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsaza.sdk.models.AssetPropertiesLoader;
import com.galretec.gameonline.R;

import java.util.Properties;

import game.common.DeviceUuidFactory;
import game.common.NetWorkStateReceiver;
import platform.PlatformSDK;

/**
 * The app's start: splash, SDK, the game page in a WebView, and the SDK's share of the lifecycle.
 * Launch values and the page's URL come from game_info.properties in the assets.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public static Activity context;
    private static Properties settings;

    /**
     * Works only after onCreate has loaded settings; a missing key gives "".
     */
    public static String getValue(String name) {
        return settings.getProperty(name, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because JSBridge posts all its work through this static Activity.
        context = this;
        settings = new AssetPropertiesLoader().loadProperties(this, "game_info.properties");
        DeviceUuidFactory device = new DeviceUuidFactory(this);
        Log.i(TAG, "device " + device.getDeviceUuid() + ", " + device.getMachineName());
        PlatformSDK.initSDK(this);
        final SplashDialog splash = new SplashDialog(this);
        splash.showSplash();
        // The content from PlatformSDK.main_webview() must contain the WebView with id webView,
        // and findViewById below depends on it already being set.
        setContentView(PlatformSDK.main_webview());
        WebView webView = findViewById(R.id.webView);
        JSBridge.init(webView);
        PlatformSDK.init();
        new NetWorkStateReceiver(this);
        // The splash is hidden only in onPageFinished, so a page that never finishes loading
        // leaves it showing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                splash.hideSplash();
            }
        });
        webView.loadUrl(getValue("game_url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onDestroy() {
        // SDK teardown runs before the Activity's own super.onDestroy.
        PlatformSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of screens started for a result, so those the SDK launches report back
        // to it.
        PlatformSDK.onActivityResult(requestCode, resultCode, data);
    }
}
