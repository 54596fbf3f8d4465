/*
 * Covers each sign-in path, from the page's login call through the login dialogs to the 201 answer
 * the page receives, and the dialogs around it. Dialogs are driven by view id. On the login
 * dialog, 5 submits account and password, 6 opens forgot password, 7 register, 8 Facebook, 9
 * Google and 10 guest. On the welcome dialog, 6 continues to the page, 8 logs out, and 9, present
 * only for guests, opens linking. pageGot records what the page was sent as "code json" strings,
 * and AppDriver.register makes an account that a test then signs in with.
 */
package com.calsaza.sdk.login;

import static game.AppDriver.click;
import static game.AppDriver.log;
import static game.AppDriver.newName;
import static game.AppDriver.pageGot;
import static game.AppDriver.type;
import static game.AppDriver.waitForAlert;
import static game.AppDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import game.AppDriver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each way in, from the page's login call to the page's callJs(201), and what hangs off the login
 * dialogs: register, forgot password, welcome, linking a guest, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginDialog3 loginDialog(AppDriver app) throws Exception {
        app.page.login();
        return waitForDialog(LoginDialog3.class);
    }

    private static JSONObject lastLoginToPage() throws Exception {
        // Takes the newest entry; substring(4) drops the four-character "201 " prefix and leaves
        // only the JSON.
        String last = pageGot().get(pageGot().size() - 1);
        assertTrue(last, last.startsWith("201 "));
        return new JSONObject(last.substring(4));
    }

    @Test
    public void accountAndPasswordLeadThroughWelcomeToThePage() throws Exception {
        AppDriver app = new AppDriver();
        String name = newName();
        AppDriver.register(name, "secret1", name + "@mail.test");
        LoginDialog3 login = loginDialog(app);
        type(login, name, "secret1");
        click(login, 5);
        LoginDialog5 welcome = waitForDialog(LoginDialog5.class);
        // View 3 shows the account name, and the absence of view 9 marks a named account.
        assertEquals("Tài khoản: " + name, ((TextView) welcome.findViewById(3)).getText().toString());
        assertNull("no link for a named account", welcome.findViewById(9));
        click(welcome, 6);
        JSONObject got = lastLoginToPage();
        // The token sent to the page is the one stored in PrefsStore, and the page's union value
        // is the user id set on Firebase Analytics.
        assertEquals(PrefsStore.getAccessToken(app.activity), got.getString("token"));
        assertEquals("android", got.getString("osPlatform"));
        assertTrue(log("FirebaseAnalytics").contains("setUserId " + got.getString("union")));
        assertTrue(log("AppsFlyerLib").contains("logEvent af_login {af_content=" + name));
    }

    @Test
    public void accountLoginRefusesShortInputAndShowsTheServersRefusal() throws Exception {
        AppDriver app = new AppDriver();
        String name = newName();
        AppDriver.register(name, "secret1", name + "@mail.test");
        LoginDialog3 login = loginDialog(app);
        // "short" has five characters, one under the six required, so the dialog refuses it before
        // any request. "12345" fails the same way as a password.
        type(login, "short", "secret1");
        click(login, 5);
        assertEquals("Thông báo: Tài khoản phải có ít nhất 6 ký tự", waitForAlert());
        type(login, name, "12345");
        click(login, 5);
        assertEquals("Thông báo: Mật khẩu phải có ít nhất 6 ký tự", waitForAlert());
        type(login, name, "wrong-secret");
        click(login, 5);
        // Only the wrong password reaches the server. Its -3 refusal is shown while the dialog
        // stays open and the page gets nothing.
        assertEquals("Lỗi (-3): Wrong password", waitForAlert());
        assertTrue(login.isShowing());
        assertTrue(pageGot().isEmpty());
    }

    @Test
    public void guestPlaysNowWithTheSameAccountEachTimeAndIsOfferedLinking() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 10);
        LoginDialog5 welcome = waitForDialog(LoginDialog5.class);
        assertNotNull("link account", welcome.findViewById(9));
        // No click on view 6 here: idling the main looper for five seconds lets the guest welcome
        // pass on to the page by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String first = lastLoginToPage().getString("union");

        app.page.logout();
        click(loginDialog(app), 10);
        click(waitForDialog(LoginDialog5.class), 6);
        // A second guest login on the same device answers the same union, so the guest account is
        // reused.
        assertEquals(first, lastLoginToPage().getString("union"));
    }

    @Test
    public void googleSignInLeadsToWelcomeAndACancelShowsNothing() throws Exception {
        AppDriver app = new AppDriver();
        LoginDialog3 login = loginDialog(app);
        click(login, 9);
        ShadowActivity.IntentForResult screen = app.startedForResult();
        // The Google screen is started with UiConfig.googleSignInRequestCode. Cancelling it leaves
        // the login dialog showing and still the current dialog.
        assertEquals(UiConfig.googleSignInRequestCode, screen.requestCode);
        app.answer(screen, Activity.RESULT_CANCELED, null);
        assertTrue(login.isShowing());
        assertTrue(AppDriver.dialog() == login);

        click(login, 9);
        // The answer carries an id and an email, and newName() makes the id fresh each run.
        app.answer(app.startedForResult(), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-" + newName()).putExtra("email", "player@gmail.test"));
        click(waitForDialog(LoginDialog5.class), 6);
        // get(0) is the first entry, so the cancelled attempt sent the page nothing.
        assertEquals(201, Integer.parseInt(pageGot().get(0).split(" ")[0]));
    }

    @Test
    public void facebookLoginReadsTheProfileAndNeedsItsBusinessToken() throws Exception {
        AppDriver app = new AppDriver();
        LoginDialog3 login = loginDialog(app);
        click(login, 8);
        // The profile comes back as JSON, and the login takes its business token from
        // token_for_business.
        app.answer(app.startedForResult(), Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"1\",\"name\":\"A\",\"email\":\"a@fb.test\",\"token_for_business\":\"tb-" + newName() + "\"}"));
        click(waitForDialog(LoginDialog5.class), 6);
        assertEquals(1, pageGot().size());

        app.page.logout();
        login = loginDialog(app);
        click(login, 8);
        app.answer(app.startedForResult(), Activity.RESULT_OK,
                new Intent().putExtra("profile", "{\"id\":\"2\",\"name\":\"B\",\"email\":\"b@fb.test\"}"));
        // Without token_for_business the login stops with -101, and the page still holds only the
        // first login.
        assertEquals("Thông báo: Không kết nối được máy chủ, vui lòng thử lại, (-101)", waitForAlert());
        assertEquals(1, pageGot().size());
    }

    @Test
    public void aStoredTokenLogsInAtOnceAndAnInvalidOneLogsOut() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 10);
        click(waitForDialog(LoginDialog5.class), 6);

        app.page.login();
        // With a stored token, the login call skips the login dialog and goes straight to the
        // welcome dialog.
        click(waitForDialog(LoginDialog5.class), 6);
        assertEquals(2, pageGot().size());

        PrefsStore.setAccessToken(app.activity, "not-a-session");
        app.page.login();
        waitForDialog(LoginDialog3.class);
        // A token the server rejects is cleared to "" and the login dialog is shown instead.
        assertEquals("", PrefsStore.getAccessToken(app.activity));
    }

    @Test
    public void registerChecksTheFormMakesTheAccountAndWelcomes() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 7);
        LoginDialog4 register = waitForDialog(LoginDialog4.class);
        String name = newName();
        type(register, name, "secret1", name + "@mail.test");
        click(register, 6);
        click(waitForDialog(LoginDialog5.class), 6);
        lastLoginToPage();
        // The registered name becomes SDKUtil's user name, and the registration event is logged to
        // AppsFlyer.
        assertEquals(name, SDKUtil.getUserName());
        assertTrue(log("AppsFlyerLib").contains("logEvent af_complete_registration"));
    }

    @Test
    public void registerRefusesBadFormsAndTakenNamesAndGoesBack() throws Exception {
        AppDriver app = new AppDriver();
        String taken = newName();
        AppDriver.register(taken, "secret1", taken + "@mail.test");
        click(loginDialog(app), 7);
        LoginDialog4 register = waitForDialog(LoginDialog4.class);
        // Each case breaks one field. "abc" has three characters, "abc_def" is long enough but
        // holds an underscore, "123" is a short password, and then the email is empty. Only the
        // taken name reaches the server, which answers -5.
        type(register, "abc", "secret1", "a@mail.test");
        click(register, 6);
        assertEquals("Thông báo: Tài khoản phải có ít nhất 6 ký tự", waitForAlert());
        type(register, "abc_def", "secret1", "a@mail.test");
        click(register, 6);
        assertEquals("Thông báo: Tài khoản chỉ gồm chữ cái và chữ số", waitForAlert());
        type(register, "abcdef", "123", "a@mail.test");
        click(register, 6);
        assertEquals("Thông báo: Mật khẩu phải có ít nhất 6 ký tự", waitForAlert());
        type(register, "abcdef", "secret1", "");
        click(register, 6);
        assertEquals("Thông báo: Vui lòng nhập email", waitForAlert());
        type(register, taken, "secret1", "b@mail.test");
        click(register, 6);
        assertEquals("Lỗi (-5): Account already exists", waitForAlert());
        // View 1 closes the register dialog and brings the login dialog back.
        click(register, 1);
        assertFalse(register.isShowing());
        waitForDialog(LoginDialog3.class);
    }

    @Test
    public void forgotPasswordSendsTheEmailThenReturnsToLogin() throws Exception {
        AppDriver app = new AppDriver();
        String name = newName();
        AppDriver.register(name, "secret1", name + "@mail.test");
        click(loginDialog(app), 6);
        LoginDialog forgot = waitForDialog(LoginDialog.class);
        click(forgot, 5);
        // Submitting with the field empty is refused locally, while an unknown email gets the
        // server's -6.
        assertEquals("Lỗi: Vui lòng nhập tài khoản", waitForAlert());
        type(forgot, "nobody@mail.test");
        click(forgot, 5);
        assertEquals("Lỗi (-6): No account is registered with this email", waitForAlert());
        type(forgot, name + "@mail.test");
        click(forgot, 5);
        assertEquals("Thông báo: A link to reset the password was sent to " + name + "@mail.test", waitForAlert());
        // button1 is the alert's positive button. Confirming the sent notice closes the forgot
        // dialog and reopens login.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        waitForDialog(LoginDialog3.class);
        assertFalse(forgot.isShowing());
    }

    @Test
    public void aGuestLinksAnAccountAndIsWelcomedWithoutTheLinkButton() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 10);
        click(waitForDialog(LoginDialog5.class), 9);
        LoginDialog2 link = waitForDialog(LoginDialog2.class);
        String name = newName();
        type(link, name, "secret1", name + "@mail.test");
        // The connect button is found by its resource id rather than by a small view number like
        // the other views.
        click(link, com.calsaza.sdk.R.id.btn_connect);
        LoginDialog5 welcome = waitForDialog(LoginDialog5.class);
        // After linking, the session is no longer a guest, so the new welcome dialog has no view
        // 9.
        assertFalse(UiConfig.isGuest);
        assertNull(welcome.findViewById(9));
        click(welcome, 6);

        app.page.logout();
        LoginDialog3 login = loginDialog(app);
        // The linked name and password then sign in like any named account.
        type(login, name, "secret1");
        click(login, 5);
        waitForDialog(LoginDialog5.class);
    }

    @Test
    public void welcomeLogoutAndThePagesLogoutEndTheSession() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 8);
        app.answer(app.startedForResult(), Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"3\",\"email\":\"c@fb.test\",\"token_for_business\":\"tb-" + newName() + "\"}"));
        // View 8 of the welcome dialog logs out before the page is told anything, clearing the
        // stored token and the Facebook access token.
        click(waitForDialog(LoginDialog5.class), 8);
        assertEquals("", PrefsStore.getAccessToken(app.activity));
        assertNull(AccessToken.getCurrentAccessToken());
        LoginDialog3 login = waitForDialog(LoginDialog3.class);

        click(login, 9);
        app.answer(app.startedForResult(), Activity.RESULT_OK,
                new Intent().putExtra("id", "g-" + newName()).putExtra("email", "p@gmail.test"));
        click(waitForDialog(LoginDialog5.class), 6);
        app.page.logout();
        // Lets pending main-thread work finish before the checks.
        AppDriver.idle();
        assertEquals("", PrefsStore.getAccessToken(app.activity));
        assertNull(GoogleSignIn.getLastSignedInAccount(app.activity));
        // The page's logout also reloads the WebView once. The page holds only the Google login,
        // because the Facebook session ended before view 6 was clicked.
        assertEquals(1, shadowOf(app.webView).getReloadInvocations());
        assertEquals(1, pageGot().size());
    }

    /**
     * Clicks the span whose URL equals link the way LinkMovementHandler measures it. The offset is
     * the span's middle, so start 10 and end 20 give 15. x and y are that offset's position plus
     * the text's total padding, which the handler subtracts again.
     */
    private static void tapLink(TextView text, String link) {
        Spannable spans = (Spannable) text.getText();
        for (URLSpan span : spans.getSpans(0, spans.length(), URLSpan.class)) {
            if (!span.getURL().equals(link)) continue;
            int offset = (spans.getSpanStart(span) + spans.getSpanEnd(span)) / 2;
            Layout layout = text.getLayout();
            int line = layout.getLineForOffset(offset);
            float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
            float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
            // A DOWN comes before the UP because LinkMovementHandler acts only on ACTION_UP.
            text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            text.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void registersTermsLinkOpensTheTermsAndThePolicyLinkThePolicy() throws Exception {
        AppDriver app = new AppDriver();
        click(loginDialog(app), 7);
        // View 7 of the register dialog holds the terms text with both links. Each tap must open
        // its own web page, which is closed again before the next tap.
        TextView terms = (TextView) waitForDialog(LoginDialog4.class).findViewById(7);
        tapLink(terms, "Điều khoản sử dụng");
        assertEquals("https://gameportal.example/terms", AppDriver.webPageShownThenClosed());
        tapLink(terms, "Chính sách bảo mật");
        assertEquals("https://gameportal.example/policy", AppDriver.webPageShownThenClosed());
    }
}
