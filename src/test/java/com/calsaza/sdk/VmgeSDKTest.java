/*
 * Calls VmgeSDK's public methods on the instance in VmgeSDK.mVmgeSDK, which exists once new
 * AppDriver() has started the app. Each call is checked through what it leaves behind:
 * LocalizedStrings fields, listener answers, the intent sent to the share screen, per-tag logs,
 * and the dialog or alert shown. Every test builds its own AppDriver first, even when it never
 * uses it, because the SDK instance comes from that start.
 */
package com.calsaza.sdk;

import static game.AppDriver.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.ProductDetails;
import com.calsaza.sdk.models.LocalizedStrings;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import game.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * VmgeSDK's calls for other callers, on the SDK that the app's start made.
 */
@RunWith(RobolectricTestRunner.class)
public class VmgeSDKTest {

    @Test
    public void changeLanguageLoadsEnglishOrVietnamese() throws Exception {
        AppDriver app = new AppDriver();
        // false loads the English strings into the static LocalizedStrings fields and true loads
        // the Vietnamese ones. The fields change in place, so later reads see the last language
        // loaded.
        VmgeSDK.mVmgeSDK.changeLanguage(app.activity, false);
        assertEquals("Sign in", LocalizedStrings.mainTitle);
        // The title keeps its @code marker unfilled at this stage.
        assertEquals("Purchase failed (@code)", LocalizedStrings.iapTitleFail);
        VmgeSDK.mVmgeSDK.changeLanguage(app.activity, true);
        assertEquals("Đăng nhập", LocalizedStrings.mainTitle);
    }

    @Test
    public void getProductsDetailAnswersTheQueriedProducts() throws Exception {
        new AppDriver();
        final List<String> ids = new ArrayList<>();
        // Both listener methods write into ids, so a failure appears in the list as "fail <code>"
        // and breaks the assertion with its code visible.
        VmgeSDK.mVmgeSDK.getProductsDetail(new VmgeSDK.OnLoadProductIAPListener() {
            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                ids.add("fail " + errorCode);
            }

            @Override
            public void onLoadSuccessful(List<ProductDetails> productDetails) {
                for (ProductDetails details : productDetails) ids.add(details.getProductId());
            }
        });
        // The listener has already run when this line is reached, and the three ids must come in
        // exactly this order.
        assertEquals("[com.galretec.gameonline.pack1, com.galretec.gameonline.pack2, com.galretec.gameonline.pack3]",
                ids.toString());
    }

    @Test
    public void showWebviewShowsThePageUntilItsCloseButton() throws Exception {
        AppDriver app = new AppDriver();
        // webPageShownThenClosed answers with the URL of the page that was opened, after closing
        // that page.
        VmgeSDK.mVmgeSDK.showWebview(app.activity, "https://gameportal.example/news", true);
        assertEquals("https://gameportal.example/news", AppDriver.webPageShownThenClosed());
    }

    @Test
    public void photosAndVideosAreSharedThroughTheFacebookShareScreen() throws Exception {
        AppDriver app = new AppDriver();
        final List<String> results = new ArrayList<>();
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                results.add("shared");
            }

            @Override
            public void onCancel() {
                results.add("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                results.add("error");
            }
        };
        // A 4 by 3 bitmap is enough, since the share screen's content extra only describes it as
        // "photo 4x3".
        VmgeSDK.mVmgeSDK.sharePhotoToFacebook(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), callback);
        ShadowActivity.IntentForResult photo = app.startedForResult();
        assertEquals("photos [photo 4x3]", photo.intent.getStringExtra("content"));
        // RESULT_OK ends the photo share in onSuccess, and RESULT_CANCELED below ends the video
        // share in onCancel. The callback therefore records "shared" and then "cancelled", in that
        // order.
        app.answer(photo, Activity.RESULT_OK, null);
        VmgeSDK.mVmgeSDK.shareVideoToFacebook(Uri.parse("file:///sdcard/clip.mp4"), callback);
        ShadowActivity.IntentForResult video = app.startedForResult();
        assertEquals("video file:///sdcard/clip.mp4", video.intent.getStringExtra("content"));
        app.answer(video, Activity.RESULT_CANCELED, null);
        assertEquals("[shared, cancelled]", results.toString());
    }

    @Test
    public void theOtherTrackingEventsReachAppsFlyer() throws Exception {
        AppDriver app = new AppDriver();
        VmgeSDK sdk = VmgeSDK.mVmgeSDK;
        // VIP level "3" becomes the event name vip_level_3, with role id r1 as a parameter, and
        // that event also goes to Firebase Analytics.
        sdk.afTrackEventVIP(app.activity, "r1", "3");
        sdk.afTrackEventLevelArchive(app.activity, "12");
        sdk.afTrackEventArchiveUnlock(app.activity, "dragon");
        sdk.afTrackEventStartTrial(app.activity);
        sdk.afTrackEventTutorial_Completion(app.activity);
        sdk.afTrackEventSpentCredit(app.activity, "50");
        String appsFlyer = log("AppsFlyerLib");
        assertTrue(appsFlyer.contains("logEvent vip_level_3 {role_id=r1, uID="));
        assertTrue(log("FirebaseAnalytics").contains("logEvent vip_level_3"));
        // The level, achievement and spent-credit events all carry their argument as af_level next
        // to af_description=gameonline, so "12", "dragon" and "50" each appear there.
        assertTrue(appsFlyer.contains("af_description=gameonline, af_level=12}"));
        assertTrue(appsFlyer.contains("af_description=gameonline, af_level=dragon}"));
        assertTrue(appsFlyer.contains("logEvent af_level_achieved {"));
        assertTrue(appsFlyer.contains("logEvent af_achievement_unlocked {"));
        assertTrue(appsFlyer.contains("logEvent af_start_trial {"));
        assertTrue(appsFlyer.contains("logEvent af_tutorial_completion {"));
        assertTrue(appsFlyer.contains("logEvent af_spent_credits {"));
        assertTrue(appsFlyer.contains("af_description=gameonline, af_level=50}"));
    }

    @Test
    public void confirmAndLoadingDialogsShowAndHide() throws Exception {
        AppDriver app = new AppDriver();
        // true shows the loading dialog and false hides it again; the dialog fetched after showing
        // is the same one that must stop showing.
        VmgeSDK.mVmgeSDK.showLoadingDialog(app.activity, true);
        Dialog loading = AppDriver.dialog();
        assertTrue(loading.isShowing());
        VmgeSDK.mVmgeSDK.showLoadingDialog(app.activity, false);
        assertFalse(loading.isShowing());
        VmgeSDK.mVmgeSDK.showConfirmDialog("Title", "Message");
        // waitForAlert gives the alert as "title: message".
        assertEquals("Title: Message", AppDriver.waitForAlert());
    }
}
