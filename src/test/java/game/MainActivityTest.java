package game;

import static game.AppDriver.log;
import static game.AppDriver.pageGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsaza.sdk.models.LocalizedStrings;
import com.galretec.gameonline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsTheSplashSetsUpTheSdkAndHidesTheSplashOnceThePageHasLoaded() throws Exception {
        long started = System.currentTimeMillis();
        AppDriver app = new AppDriver();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.videoView)).getDrawable()).isRunning());
        assertEquals("Khuyến cáo", ((TextView) splash.findViewById(R.id.adviceTitleTxt)).getText().toString());
        assertEquals("Đăng nhập", LocalizedStrings.mainTitle);
        assertTrue(log("BillingClient").contains("queryProductDetails [com.galretec.gameonline.pack1, "
                + "com.galretec.gameonline.pack2, com.galretec.gameonline.pack3]"));
        assertTrue(log("AppsFlyerLib").contains("updateServerUninstallToken "));
        assertTrue(log("AppsFlyerLib").contains("start set-by-the-publisher"));
        assertEquals("file:///android_asset/index.html", shadowOf(app.webView).getLastLoadedUrl());

        shadowOf(app.webView).getWebViewClient().onPageFinished(app.webView, "file:///android_asset/index.html");
        AppDriver.idle();
        assertTrue(splash.isShowing());
        AppDriver.waitFor("the splash to hide", () -> !splash.isShowing());
        assertTrue("kept at least 3 s", System.currentTimeMillis() - started >= 3000);
        assertTrue(pageGot().isEmpty());
    }
}
