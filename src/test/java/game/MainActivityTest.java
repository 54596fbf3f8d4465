/*
 * Drives game.MainActivity through AppDriver and checks the app's start, network messages,
 * channel, Facebook links, sharing and analytics reports. What the page hears is read back from
 * JSBridge's own "callJs" debug log lines via pageGot, one "code json" entry per call. What the
 * analytics libraries receive is read from their log tags. Every test builds a fresh AppDriver, so
 * the activity, page and dialogs are new each time.
 */
package game;

import static game.AppDriver.log;
import static game.AppDriver.pageGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsaza.sdk.models.LocalizedStrings;
import com.galretec.gameonline.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSplashSetsUpTheSdkAndHidesTheSplashOnceThePageHasLoaded() throws Exception {
        // Taken before the driver starts, so the 3 s minimum below covers the whole start.
        long started = System.currentTimeMillis();
        AppDriver app = new AppDriver();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        // The splash's animation runs while it shows.
        assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.videoView)).getDrawable()).isRunning());
        assertEquals("Khuyến cáo", ((TextView) splash.findViewById(R.id.adviceTitleTxt)).getText().toString());
        // The SDK's strings are already in Vietnamese once the activity is set up.
        assertEquals("Đăng nhập", LocalizedStrings.mainTitle);
        // Billing asks for all three product ids during start.
        assertTrue(log("BillingClient").contains("queryProductDetails [com.galretec.gameonline.pack1, "
                + "com.galretec.gameonline.pack2, com.galretec.gameonline.pack3]"));
        assertTrue(log("AppsFlyerLib").contains("updateServerUninstallToken "));
        assertTrue(log("AppsFlyerLib").contains("start set-by-the-publisher"));
        assertEquals("file:///android_asset/index.html", shadowOf(app.webView).getLastLoadedUrl());

        // The page-loaded callback is what lets the splash go, though not at once.
        shadowOf(app.webView).getWebViewClient().onPageFinished(app.webView, "file:///android_asset/index.html");
        AppDriver.idle();
        // The splash still shows right after the page has loaded, so hiding waits on time.
        assertTrue(splash.isShowing());
        AppDriver.waitFor("the splash to hide", () -> !splash.isShowing());
        // From driver start to hiding takes at least 3000 ms of real time.
        assertTrue("kept at least 3 s", System.currentTimeMillis() - started >= 3000);
        // Start-up alone sends the page no calls.
        assertTrue(pageGot().isEmpty());
    }

    @Test
    public void aConnectivityChangeTellsThePageTheNetworkStateOfThatMoment() throws Exception {
        AppDriver app = new AppDriver();
        ConnectivityManager connectivity = app.activity.getSystemService(ConnectivityManager.class);
        // Each type is made the active network in turn, then announced with a connectivity
        // broadcast.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_BLUETOOTH};
        for (int type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.idle();
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        // Each broadcast gives the page a code 3 message. Wifi and mobile both report type 0,
        // Bluetooth reports -1, and no active network reports not connected with type -1.
        assertEquals(Arrays.asList("3 {\"connected\":true,\"type\":0}", "3 {\"connected\":true,\"type\":0}",
                "3 {\"connected\":true,\"type\":-1}", "3 {\"connected\":false,\"type\":-1}"), pageGot());
    }

    @Test
    public void getChannelAnswersTheCidSetting() throws Exception {
        assertEquals("1001", new AppDriver().page.getChannel());
    }

    /**
     * Registers a package for com.facebook.katana with the given version code and enabled flag, so
     * the app's package lookup finds it.
     */
    private static void installFacebook(AppDriver app, int versionCode, boolean enabled) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = versionCode;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = enabled;
        shadowOf(app.activity.getPackageManager()).installPackage(facebook);
    }

    /**
     * Idles first so that queued starts happen. Returns the data URI of the next started activity
     * and consumes it, or null if nothing was started.
     */
    private static String opened(AppDriver app) {
        AppDriver.idle();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void executeOpensTheFacebookUrlInTheFacebookAppOrElseInABrowser() throws Exception {
        AppDriver app = new AppDriver();
        String url = "{\"url\":\"https://facebook.com/mygame\"}";
        // With no Facebook app, codes 102, 203 and 211 all open the plain URL.
        app.page.execute(102, url);
        assertEquals("https://facebook.com/mygame", opened(app));
        // A disabled Facebook app counts as none.
        installFacebook(app, 3002850, false);
        app.page.execute(203, url);
        assertEquals("https://facebook.com/mygame", opened(app));
        installFacebook(app, 3002850, true);
        // From version 3002850 an enabled app gets a facewebmodal link that wraps the full URL.
        app.page.execute(211, url);
        assertEquals("fb://facewebmodal/f?href=https://facebook.com/mygame", opened(app));
        // Neither "{}", which has no url, nor code 101 opens anything. One null from opened proves
        // both, since any start would be queued.
        app.page.execute(102, "{}");
        app.page.execute(101, url);
        assertNull(opened(app));
    }

    @Test
    public void anOldFacebookAppGetsThePageNamedByTheUrlsLastSegment() throws Exception {
        AppDriver app = new AppDriver();
        installFacebook(app, 3002849, true);
        app.page.execute(102, "{\"url\":\"https://facebook.com/mygame\"}");
        assertEquals("fb://page/mygame", opened(app));
    }

    @Test
    public void aShareThatWentThroughIsTheOnlyThingThePageHears() throws Exception {
        AppDriver app = new AppDriver();
        // A type 0 share starts a screen for a result.
        app.page.execute(404, "{\"type\":0,\"content\":\"https://game.example/invite\"}");
        AppDriver.idle();
        ShadowActivity.IntentForResult screen = app.startedForResult();
        // The share screen gets the content prefixed with "link ".
        assertEquals("link https://game.example/invite", screen.intent.getStringExtra("content"));
        app.answer(screen, Activity.RESULT_OK, null);
        // Only the OK result reaches the page, as errorCode 0 with time 3000.
        assertEquals(Arrays.asList("404 {\"errorCode\":0,\"time\":3000}"), pageGot());
    }

    @Test
    public void aCancelledShareOrAnotherTypeTellsThePageMinusOne() throws Exception {
        AppDriver app = new AppDriver();
        app.page.execute(404, "{\"type\":0,\"content\":\"https://game.example/invite\"}");
        AppDriver.idle();
        // A cancelled share answers -1.
        app.answer(app.startedForResult(), Activity.RESULT_CANCELED, null);
        // Type 1 starts no screen and still answers -1.
        app.page.execute(404, "{\"type\":1,\"content\":\"https://game.example/invite\"}");
        AppDriver.idle();
        assertNull(app.startedForResult());
        assertEquals(Arrays.asList("404 {\"errorCode\":-1}", "404 {\"errorCode\":-1}"), pageGot());
    }

    @Test
    public void reportsReachFacebookAppsFlyerAndFirebase() throws Exception {
        AppDriver app = new AppDriver();
        // The Facebook report passes the remaining keys as a bundle; the regex below accepts
        // either key order.
        app.page.faceBookReport("{\"event_name\":\"tutorial\",\"step\":3,\"done\":true}");
        // af_firstpay is logged under its own name and also as first_purchase. There the price
        // 20000 becomes both content id and product id, with currency VND and price and revenue 1.
        app.page.appsFlyerReport("{\"event_name\":\"af_firstpay\",\"roleId\":\"r1\",\"price\":\"20000\"}");
        // select_server becomes user_server_ plus the role id, with the role id also sent as
        // server id.
        app.page.detailReport("{\"event_name\":\"select_server\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        // create_role becomes user_done_nru with role id, name and server id.
        app.page.detailReport("{\"event_name\":\"create_role\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        AppDriver.idle();
        assertTrue(log("AppEventsLogger").matches("logEvent tutorial Bundle\\[\\{(done=true, step=3|step=3, done=true)\\}\\]\n"));
        String appsFlyer = log("AppsFlyerLib");
        assertTrue(appsFlyer.contains("logEvent af_firstpay {price=20000, roleId=r1}"));
        assertTrue(appsFlyer.contains("logEvent first_purchase {af_content_id=20000, af_currency=VND, af_price=1, af_revenue=1, "
                + "product_id=20000, role_id=r1"));
        assertTrue(appsFlyer.contains("logEvent user_server_r1 {role_id=r1, server_id=r1"));
        assertTrue(appsFlyer.contains("logEvent user_done_nru {role_id=r1, role_name=Hero, server_id=r1"));
        String firebase = log("FirebaseAnalytics");
        // Firebase receives the same four events as AppsFlyer.
        assertTrue(firebase.contains("logEvent af_firstpay"));
        assertTrue(firebase.contains("logEvent first_purchase"));
        assertTrue(firebase.contains("logEvent user_server_r1"));
        assertTrue(firebase.contains("logEvent user_done_nru"));
    }

    @Test
    public void reportsWithoutAnEventNameOrARoleSendNothing() throws Exception {
        AppDriver app = new AppDriver();
        // Each call lacks something: no event name, no role id, an event name that is not mapped,
        // or no event name at all.
        app.page.faceBookReport("{\"step\":3}");
        app.page.appsFlyerReport("{\"roleId\":\"r1\"}");
        app.page.appsFlyerReport("{\"event_name\":\"af_level\"}");
        app.page.detailReport("{\"event_name\":\"level_up\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        app.page.detailReport("{\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        AppDriver.idle();
        // Not even one Facebook event is logged.
        assertEquals("", log("AppEventsLogger"));
        assertFalse(log("AppsFlyerLib").contains("logEvent"));
        assertFalse(log("FirebaseAnalytics").contains("logEvent"));
    }
}
