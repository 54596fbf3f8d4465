/*
 * Drives the page's pay call end to end after a guest login, with AppDriver.page issuing the
 * page's calls. Outcomes are checked through the result alert text and the per-tag logs of
 * PlatformSDK, BillingClient, AppsFlyerLib and FirebaseAnalytics.
 * BillingClient.setNextPurchaseState chooses how the store answers the next purchase; without it
 * the purchase comes back as cancelled. Each test reads its result with nextResult, which
 * dismisses the alert so the following wait sees only a newer one.
 */
package com.calsaza.sdk;

import static game.AppDriver.click;
import static game.AppDriver.log;
import static game.AppDriver.waitForAlert;
import static game.AppDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calsaza.sdk.login.LoginDialog3;
import com.calsaza.sdk.login.LoginDialog5;
import com.calsaza.sdk.models.PrefsStore;

import game.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page's pay call after a login: server order, Play Billing, consume, server verify, result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Guest login: view 10 of the login dialog, then view 6 of the welcome dialog, the same clicks
     * LoginTest uses for a guest.
     */
    private static AppDriver loggedIn() throws Exception {
        AppDriver app = new AppDriver();
        app.page.login();
        click(waitForDialog(LoginDialog3.class), 10);
        click(waitForDialog(LoginDialog5.class), 6);
        return app;
    }

    private static String order(String pid, String price) throws Exception {
        // The order_id from System.nanoTime() differs on each call. callbackUrl holds '?', '&' and
        // '=' and roleID holds a space, so these values exercise the encoding on their way to
        // order/submit.
        return new JSONObject().put("pid", pid).put("order_id", "cp-" + System.nanoTime()).put("name", "Gems")
                .put("desc", "60 gems").put("price", price).put("skuType", "inapp")
                .put("callbackUrl", "https://game.example/pay?a=1&b=2").put("roleID", "role 7").put("roleName", "Hero")
                .put("serverId", "s1").put("serverName", "Server 1").put("lv", "12").toString();
    }

    private static final String PACK = "com.galretec.gameonline.pack1";

    private static String nextResult() throws Exception {
        String result = waitForAlert();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return result;
    }

    @Test
    public void aPaidPurchaseIsConsumedVerifiedAndReported() throws Exception {
        AppDriver app = loggedIn();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        app.page.pay(order(PACK, "20000"));
        // The price string "20000" must show up as af_revenue=20000.0, the same amount as a
        // number.
        assertEquals("Giao dịch thành công: Vật phẩm sẽ được chuyển vào nhân vật của bạn", nextResult());
        assertTrue(log("PlatformSDK").contains("onPaymentSuccessful"));
        // "(?s)" lets ".*" cross newlines, so the pattern finds a consume line ending in true
        // anywhere in the multi-line log.
        assertTrue(log("BillingClient").matches("(?s).*consume \\S+ true.*"));
        assertTrue(log("AppsFlyerLib").contains("logEvent af_purchase {af_content_id="));
        assertTrue(log("AppsFlyerLib").contains("af_revenue=20000.0"));
        assertTrue(log("FirebaseAnalytics").contains("logEvent payiap_done"));
    }

    @Test
    public void anUnpaidPurchaseFailsWithCode1AndTheNextPayWorks() throws Exception {
        AppDriver app = loggedIn();
        app.page.pay(order(PACK, "20000"));
        // No purchase state was set, so the store answers as a cancel and the result carries code
        // 1. The failure must also leave no af_purchase event.
        assertEquals("Giao dịch thất bại (1): You have cancelled the transaction.", nextResult());
        assertTrue(log("PlatformSDK").contains("onPaymentFailed"));
        assertFalse(log("AppsFlyerLib").contains("af_purchase"));

        // The second pay succeeding shows that the failed one did not leave a pay in progress.
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        app.page.pay(order(PACK, "20000"));
        assertEquals("Giao dịch thành công: Vật phẩm sẽ được chuyển vào nhân vật của bạn", nextResult());
    }

    @Test
    public void badOrdersEndBeforeTheStoreAndRefusalsShowTheirCode() throws Exception {
        AppDriver app = loggedIn();
        JSONObject noLevel = new JSONObject(order(PACK, "1"));
        noLevel.remove("lv");
        // This order without lv raises no alert of its own: the first alert read is the
        // missing-price one from the next call.
        app.page.pay(noLevel.toString());
        app.page.pay(new JSONObject(order(PACK, "1")).put("pid", "").put("price", "").toString());
        assertEquals("Lỗi: Thiếu giá sản phẩm", nextResult());
        app.page.pay(order("com.galretec.gameonline.unknown", "1"));
        assertEquals("Giao dịch thất bại (-1003): Sản phẩm không có trên cửa hàng", nextResult());
        // A token the server does not know makes order/submit fail with -4 before any billing flow
        // starts.
        PrefsStore.setAccessToken(app.activity, "not-a-session");
        app.page.pay(order(PACK, "1"));
        assertEquals("Giao dịch thất bại (-4): Session expired, please sign in again", nextResult());
        // None of the refused orders reached launchBillingFlow for PACK.
        assertFalse(log("BillingClient").contains("launchBillingFlow " + PACK));
    }

    @Test
    public void aSecondPayWhileOneIsPendingIsIgnored() throws Exception {
        AppDriver app = loggedIn();
        app.page.pay(order(PACK, "1"));
        app.page.pay(order(PACK, "1"));
        nextResult();
        // Counts occurrences by splitting: a log that holds the word once splits into two parts,
        // so parts minus one gives 1.
        assertEquals(1, log("BillingClient").split("launchBillingFlow").length - 1);
    }

    @Test
    public void aPendingPurchaseIsConsumedOnResumeAndBillingEndsOnDestroy() throws Exception {
        AppDriver app = loggedIn();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        app.page.pay(order(PACK, "1"));
        // A pending purchase reports -7 and is not consumed yet, so no consume line ends in "
        // true".
        assertEquals("Giao dịch thất bại (-7): Your transaction is pending.", nextResult());
        assertFalse(log("BillingClient").contains(" true"));
        app.controller.pause().resume();
        // Resuming queries owned in-app purchases, finds the one pending purchase and consumes it
        // on the next logged line.
        assertTrue(log("BillingClient").matches("(?s).*queryPurchases inapp: 1\nconsume \\S+ true.*"));
        app.controller.pause().stop().destroy();
        // Destroying the Activity ends the billing connection as the last logged step.
        assertTrue(log("BillingClient").endsWith("endConnection\n"));
    }
}
