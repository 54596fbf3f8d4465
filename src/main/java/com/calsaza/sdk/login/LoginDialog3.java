/*
 * Builds and runs a code-built Android login dialog that offers username and password, Facebook,
 * Google and guest sign-in, plus links to register and forgot-password dialogs. The constructor
 * sizes the dialog from the screen with setDialogSize, builds the whole view tree with
 * buildLayout, and routes every clickable view to onClick, which dispatches on hard-coded view
 * ids. Each sign-in path ends in an AccountApi request whose callback stores the returned access
 * token in SDKUtil and PrefsStore and then calls verifyToken. verifyToken loads the user's
 * profile, dismisses this dialog and opens LoginDialog5. The host Activity must pass its activity
 * results to handleActivityResult so Google and Facebook sign-in can finish, and showOrAutoLogin
 * skips showing the dialog when a token is already saved.
 */
package com.calsaza.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.api.AccountApi;
import com.calsaza.sdk.callback.RequestCallback;
import com.calsaza.sdk.models.LocalizedStrings;
import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every tappable view shares one onClick that switches on the
 * ids 3 and 5 to 10 given to those views during layout building.
 */
public class LoginDialog3 extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity in several callbacks and in the Google and Facebook paths, so it must be an
     * Activity or those casts throw ClassCastException.
     */
    private final Context context;
    /**
     * Handed unchanged to every follow-up dialog and to VmgeSDK.showLoginView, and told about
     * failure by verifyToken when a fresh login cannot be confirmed.
     */
    private final VmgeSDK.OnLoginListener loginListener;
    /**
     * Root view passed to setContentView; it is only assigned inside buildLayout, so buildLayout
     * must run before setContentView.
     */
    private LinearLayout container;

    /**
     * Pixel size of the dialog computed by setDialogSize; buildLayout and buildInputPanel derive
     * every row size from these two values, so they must be set first.
     */
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Assigned inside buildInputPanel and read by onClick when the login button with id 5 is
     * tapped.
     */
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Carries id 3; its selected flag decides in onClick whether the password is shown as plain
     * text or masked.
     */
    private ImageView passwordToggle;

    Typeface boldFont, semiBoldFont;

    /**
     * Defaults only: buildLayout overwrites all six sizing fields from dialogHeight and dp
     * conversions before any view that reads them is built.
     */
    private int unitSize = 30;
    private int spacing = 8;
    private int buttonHeight = 22;
    private int buttonWidth = 100;
    private int padding = 15;
    private int cornerRadius = 6;

    // Facebook callback
    CallbackManager callbackManager = null;
    /**
     * Created on first use by startFacebookLogin and then reused on later taps; it is clicked in
     * code and is never added to the layout.
     */
    LoginButton facebookButton = null;

    /**
     * The steps run in a fixed order: fonts, window setup, Facebook callback manager, sizing,
     * layout building and finally setContentView, because each step reads what the one before it
     * prepared.
     */
    public LoginDialog3(Context context, VmgeSDK.OnLoginListener listener) {
        super(context);
        this.context = context;
        this.loginListener = listener;

        // Both typefaces come from the app's assets folder and are applied to every label, input
        // and button built later.
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");

        // Window features must be requested before content is set, which is why this precedes
        // buildLayout and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // White with its alpha set to 0 gives a fully transparent window background, so only the
        // rounded container drawn in buildLayout is visible.
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(d);

        // Made before any Facebook login can start so handleActivityResult always has a manager to
        // forward results to; startFacebookLogin registers its callback on this same manager.
        callbackManager = CallbackManager.Factory.create();

        // Must come before buildLayout: it sets dialogWidth, dialogHeight and density, which every
        // size in the layout depends on.
        setDialogSize(UiConfig.screenWidth, UiConfig.screenHeight);

        buildLayout();

        setContentView(container);

        // Returning true when the back key is released marks that event as handled before the
        // dialog's own key handling runs, so back does not close the dialog; every other key event
        // returns false and keeps its default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
            }
        });
        // Together with the back-key listener above, leaves the user no way to close the dialog
        // except through one of its own actions.
        setCanceledOnTouchOutside(false);
    }

    private float density;
    /**
     * Multiplies base by a factor picked from the first density threshold met, checking from the
     * highest down: 4 and above gives 0.40, 3 gives 0.60, 2 gives 1.0, 1.5 gives 1.15, 1 gives
     * 1.35, below 1 leaves base as is. Example: density 2.75 fails 4 and 3, meets 2, so 0.15 stays
     * 0.15. density is 0 until setDialogSize runs, and then base comes back unchanged.
     */
    private double scaleByDensity(double base) {
        if (density >=  4) return base * 0.40;
        else if (density >=  3) return base * 0.60;
        else if (density >=  2) return base * 1.0;
        else if (density >=  1.5) return base * 1.15;
        else if (density >=  1) return base * 1.35;
        else return base;
    }

    /**
     * Builds a vertical panel of the given pixel height holding the username row, the password row
     * and the login button, and assigns usernameInput, passwordInput and passwordToggle along the
     * way. It reads unitSize, spacing, padding, buttonWidth, buttonHeight and cornerRadius, so
     * buildLayout must compute those before calling it.
     */
    private LinearLayout buildInputPanel(int height) {
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, height));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        try {
            // Reserves three spacings and splits the rest into three equal rows with integer
            // division. Example: unitSize 152 and spacing 26 give a height of 532, so rowH is (532
            // - 78) / 3 = 151.
            int rowH = (height - (spacing * 3)) / 3;
            // Text size in dp is 15% of unitSize times the density factor; with unitSize 152 at
            // density 2 that is 0.15 * 152 = 22.8.
            float textSize = (float) (scaleByDensity(0.15) * unitSize);

            // Each image is tried first as a classpath resource under icons/ next to this class,
            // then as an asset, then as a packaged drawable, moving on only when the previous
            // attempt gives null.
            Bitmap bmpBg = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
            if (bmpBg == null)
                bmpBg = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
            if (bmpBg == null)
                bmpBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly);
            // One drawable object serves as the background of both input rows.
            Drawable dBg = new BitmapDrawable(context.getResources(), bmpBg);

            // region Username Panel
            {
                // - User Panel -
                RelativeLayout row1 = new RelativeLayout(context);
                // Each row is as wide as the dialog minus padding on both sides, the same width as
                // buttonWidth, and half a spacing shorter than rowH; with the numbers above it is
                // 151 - 13 = 138 px tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth - (padding * 2), rowH - (spacing/2));
                params.setMargins(0, 0, 0, spacing);
                row1.setPadding(padding/2, 0, padding/2, 0);
                row1.setLayoutParams(params);
                row1.setBackground(dBg);
                contentLayout.addView(row1);

                // - User Icon -
                Bitmap bmpIcon = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_user.png"));
                if (bmpIcon == null)
                    bmpIcon = SDKUtil.decodeAsset(getContext(), "sdk_ic_user.png");
                if (bmpIcon == null)
                    bmpIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_user);
                ImageView icon = new ImageView(context);
                // These ids are hard-coded: the RelativeLayout rules below and the switch in
                // onClick depend on them, so ids 1 to 10 in this class must stay distinct and keep
                // matching onClick's cases.
                icon.setId(1);
                // The icon is a square a third of the row height, 50 px when rowH is 151, centred
                // vertically at the row's left edge.
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(rowH/3, rowH/3);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.setMargins(0, 0, 0, 0);
                icon.setPadding(0, 0,0, 0);
                icon.setLayoutParams(iconParams);
                icon.setImageBitmap(bmpIcon);
                row1.addView(icon);

                // - User Input -
                usernameInput = new EditText(context);
                RelativeLayout.LayoutParams ipuserParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ipuserParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The input fills the rest of the row to the right of the icon with id 1.
                ipuserParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                ipuserParams.setMargins(0, 0, 0, 0);
                usernameInput.setLayoutParams(ipuserParams);
                usernameInput.setPadding(padding/2, 0, 0, 0);
                usernameInput.setHint(LocalizedStrings.loginAccount);
                usernameInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
                usernameInput.setSingleLine(true);
                usernameInput.setBackgroundColor(Color.TRANSPARENT);
                usernameInput.setTextColor(Color.parseColor(UiConfig.textColorDark));
                usernameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                usernameInput.setTypeface(semiBoldFont);
                // NO_EXTRACT_UI stops the keyboard from switching to a full-screen edit box in
                // landscape, and ACTION_DONE gives the enter key a done action.
                usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                row1.addView(usernameInput);
            }
            // endregion

            // region Password Panel
            {
                // - Password Panel -
                RelativeLayout row1 = new RelativeLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth - (padding * 2), rowH - (spacing/2));
                // Unlike the username row, this row has a top margin as well, putting two spacings
                // between the two input rows.
                params.setMargins(0, spacing, 0, spacing);
                row1.setPadding(padding/2, 0, padding/2, 0);
                row1.setBackground(dBg);
                row1.setLayoutParams(params);
                contentLayout.addView(row1);

                // - Password Icon -
                Bitmap bmpIcon = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_pass.png"));
                if (bmpIcon == null)
                    bmpIcon = SDKUtil.decodeAsset(getContext(), "sdk_ic_pass.png");
                if (bmpIcon == null)
                    bmpIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_pass);
                ImageView icon = new ImageView(context);
                // Id 2 anchors the password input's RIGHT_OF rule below.
                icon.setId(2);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(rowH/3, rowH/3);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.setMargins(0, 0, 0, 0);
                icon.setPadding(0, 0,0, 0);
                icon.setLayoutParams(iconParams);
                icon.setImageBitmap(bmpIcon);
                row1.addView(icon);

                // - Password Toggle -
                Bitmap bmpSet = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_eye.png"));
                if (bmpSet == null)
                    bmpSet = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye.png");
                if (bmpSet == null)
                    bmpSet = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye);
                Bitmap focus = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_eye_focus.png"));
                if (focus == null)
                    focus = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye_focus.png");
                if (focus == null)
                    focus = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye_focus);
                passwordToggle = new ImageView(context);
                passwordToggle.setId(3);
                RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(rowH/3, rowH/3);
                sParams.addRule(RelativeLayout.CENTER_VERTICAL);
                sParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                sParams.setMargins(0, 0, 0, 0);
                passwordToggle.setPadding(0, 0,0, 0);
                passwordToggle.setLayoutParams(sParams);
                passwordToggle.setImageDrawable(SDKUtil.makeDrawableSelector(SDKUtil.toDrawable(context, bmpSet), SDKUtil.toDrawable(context, focus)));
                // Taps reach onClick's case 3, which flips the password visibility.
                passwordToggle.setOnClickListener(this);
                row1.addView(passwordToggle);

                // - Password Input -
                passwordInput = new EditText(context);
                passwordInput.setId(4);
                RelativeLayout.LayoutParams ipuserParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ipuserParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ipuserParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                // Placing the input between the lock icon and the toggle keeps typed text from
                // running under the toggle; the rule refers to the toggle's id 3 set above.
                ipuserParams.addRule(RelativeLayout.LEFT_OF, passwordToggle.getId());
                ipuserParams.setMargins(0, 0, 0, 0);
                passwordInput.setLayoutParams(ipuserParams);
                passwordInput.setPadding(padding/2, 0, 0, 0);
                passwordInput.setHint(LocalizedStrings.loginPassword);
                passwordInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
                passwordInput.setSingleLine(true);
                passwordInput.setBackgroundColor(Color.TRANSPARENT);
                passwordInput.setTextColor(Color.parseColor(UiConfig.textColorDark));
                passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                passwordInput.setTypeface(semiBoldFont);
                // The password starts with suggestions off and masked by the password
                // transformation; onClick's case 3 replaces the input type whenever the toggle is
                // tapped.
                passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                row1.addView(passwordInput);
            }
            // endregion

            // region Login Button
            {
                // The same drawable is passed for both selector states, so the button's background
                // looks the same in either state.
                GradientDrawable buttonDrawable = new GradientDrawable();
                buttonDrawable.setShape(GradientDrawable.RECTANGLE);
                buttonDrawable.setCornerRadius(cornerRadius);
                buttonDrawable.setColor(Color.parseColor(UiConfig.alertColor));
                Button loginBtn = new Button(context);
                loginBtn.setId(5);
                // Size comes from buildLayout: for unitSize 152 and spacing 26 the button is 126
                // px tall and as wide as the input rows.
                LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                bParams.setMargins(0, spacing, 0, 0);
                loginBtn.setPadding(0, 0, 0, 0);
                loginBtn.setLayoutParams(bParams);
                loginBtn.setBackground(SDKUtil.makeDrawableSelector(buttonDrawable, buttonDrawable));
                loginBtn.setText(LocalizedStrings.loginBtnLogin);
                // Removing the transformation method drops the Button's default all-caps display,
                // so the localized label keeps its own letter case.
                loginBtn.setTransformationMethod(null);
                loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                loginBtn.setTypeface(semiBoldFont);
                loginBtn.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.RED));
                loginBtn.setSelected(true);
                // Taps reach onClick's case 5, which trims, validates and submits the two fields.
                loginBtn.setOnClickListener(this);
                contentLayout.addView(loginBtn);
            }
            // endregion

        } catch (IOException e) {
            // On an IOException from the SDKUtil helpers the panel is still returned, holding
            // whatever rows were added before the failure.
            e.printStackTrace();
        }

        return contentLayout;
    }


    /**
     * Signs in with only the device id. On code 1 in the JSON reply it saves the access token in
     * memory and in preferences and calls verifyToken(false), leaving the loading dialog up for
     * verifyToken's own callbacks to hide. Any other code hides the loading dialog and shows the
     * server's msg with that code in the title.
     */
    private void loginAsGuest() {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    // getInt throws JSONException when code is missing or not a number, which
                    // sends the reply to the -99 branch below.
                    int code = result.getInt("code");

                    if (code == 1) {
                        JSONObject data = result.getJSONObject("data");
                        String token = data.getString("access_token");
                        SDKUtil.setAccessToken(token);
                        PrefsStore.setAccessToken(context, token);

                        // Requires the context to be an Activity; verifyToken is posted through it
                        // so it runs on the UI thread.
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyToken(false); // Force get user info
                            }
                        });

                    } else {
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                        String message = result.getString("msg");
                        // The localized title holds an @code marker that is replaced with the
                        // server's code, for example 3 when the reply carries code 3.
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                } catch (JSONException e) {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                    // -99 marks a reply that could not be parsed or lacked an expected field; the
                    // onError path below always shows 404, whatever statusCode it receives.
                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                String message = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        };

        String deviceId = SDKUtil.getDeviceId(context);
        AccountApi accountApi = new AccountApi();
        accountApi.guestLogin(deviceId, requestCallback);
    }

    /**
     * Sends an asynchronous Graph API request for the profile of the token's user and hands the
     * JSON object to loginWithFacebook. When no object comes back, the response's error message is
     * appended to fbFailMsg1; any exception inside the callback, including one thrown by
     * loginWithFacebook, shows fbFailMsg1 alone.
     */
    private void fetchFacebookProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        try {
                            if (object != null) {
                                loginWithFacebook(object, token);

                            } else {
                                String title = LocalizedStrings.popupErrorTitle;
                                String message = LocalizedStrings.fbFailMsg1 + response.getError().getErrorMessage();
                                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                            }
                        } catch (Exception ex) {
                            String title = LocalizedStrings.popupErrorTitle;
                            String message = LocalizedStrings.fbFailMsg1;
                            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // loginWithFacebook stops without token_for_business, while a missing email only leaves
        // that value empty.
        parameters.putString("fields", "id,name,email,token_for_business,ids_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Same shape as the other login callbacks, with two differences: the loading dialog is hidden
     * at the start of onSuccess, so verifyToken's onStart shows it again, and msg is read before
     * the code check, so a code 1 reply without msg takes the -99 branch and stores no token.
     */
    private void loginWithGoogle(GoogleSignInAccount account) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                try {
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");
                    String message = result.getString("msg");

                    if (code == 1) {
                        JSONObject data = result.getJSONObject("data");
                        String token = data.getString("access_token");
                        SDKUtil.setAccessToken(token);
                        PrefsStore.setAccessToken(context, token);

                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyToken(false); // Force get user info
                            }
                        });
                    } else {
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                String message = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        };

        String deviceId = SDKUtil.getDeviceId(context);
        String email = account.getEmail();
        // The Google account's id is what is sent as the token argument, together with the account
        // email and the device id.
        String token = account.getId();

        AccountApi accountApi = new AccountApi();
        accountApi.googleLogin(token, email, deviceId, requestCallback);
    }

    /**
     * getResult with ApiException.class rethrows a failed sign-in as ApiException. A cancellation
     * by the user returns silently; any other status shows ggFailMsg0 followed by the exception
     * message. A successful result goes straight to loginWithGoogle.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            loginWithGoogle(account);

        } catch (ApiException e) {
            e.printStackTrace();

            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return;

            String title = LocalizedStrings.popupErrorTitle;
            String message = LocalizedStrings.ggFailMsg0 + e.getLocalizedMessage();
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
        }
    }

    /**
     * Same flow as guest login, with the username and password sent along with the device id;
     * onClick calls validateCredentials first, so both values have at least 6 characters when they
     * get here.
     */
    private void loginWithCredentials(String username, String password) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    if (code == 1) {
                        JSONObject data = result.getJSONObject("data");
                        String token = data.getString("access_token");
                        SDKUtil.setAccessToken(token);
                        PrefsStore.setAccessToken(context, token);

                        // Force get user info
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyToken(false);
                            }
                        });

                    } else {
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                        String message = result.getString("msg");
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                } catch (JSONException e) {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                String message = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        };

        String deviceId = SDKUtil.getDeviceId(context);
        AccountApi accountApi = new AccountApi();
        accountApi.credentialsLogin(username, password, deviceId, requestCallback);
    }

    /**
     * Builds the same token-saving callback as the other logins, then sends the business token,
     * the Facebook access token string, the email and the device id. The request is only sent when
     * the profile object carried a non-empty token_for_business.
     */
    private void loginWithFacebook(JSONObject object, AccessToken token) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    if (code == 1) {
                        JSONObject data = result.getJSONObject("data");
                        String token = data.getString("access_token");
                        SDKUtil.setAccessToken(token);
                        PrefsStore.setAccessToken(context, token);

                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyToken(false); // Force get user info
                            }
                        });
                    } else {
                        VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                        String message = result.getString("msg");
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                } catch (JSONException e) {
                    VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                String message = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        };

        String fbAccessToken = token.getToken();
        String fbBusinessToken = "";
        String fbEmail = "";

        // Both fields are read in one try: if token_for_business is missing, email is never read
        // and the token stays empty; if only email is missing, the business token is kept and
        // email stays empty.
        try {
            fbBusinessToken = object.getString("token_for_business");
            fbEmail = object.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a business token no request is made and no loading dialog was shown; the alert
        // carries -101 so this case can be told apart from the server codes.
        if (fbBusinessToken.length() == 0) {
            String title = LocalizedStrings.popupAlertTitle;
            String message = LocalizedStrings.connectFailMsg + ", (-101)";
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            return;
        }

        String deviceId = SDKUtil.getDeviceId(context);

        AccountApi accountApi = new AccountApi();
        accountApi.facebookLogin(fbBusinessToken, fbAccessToken, fbEmail, deviceId, requestCallback);
    }

    /**
     * Checks the saved session through verifySession and, on code 1, copies lastloginmsg, userid,
     * username and isguest into SDKUtil, PrefsStore and UiConfig, then dismisses this dialog and
     * opens LoginDialog5. isAutoLogin picks what failure does: true, as from showOrAutoLogin, logs
     * out and reopens the login view through VmgeSDK without telling the listener; false, as after
     * a fresh login, calls onLoginFailed and shows an error popup.
     */
    private void verifyToken(boolean isAutoLogin) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                // The loading dialog is hidden before any branch, so every outcome below,
                // including the next dialog, appears without it.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                Activity activity = (Activity) context;
                try {
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    if (code == 1) {
                        JSONObject data = result.getJSONObject("data");
                        // Each getter throws when its field is missing, so a code 1 reply lacking
                        // one of these lands in the JSONException branch after the fields before
                        // it have already been stored.
                        SDKUtil.LastLoginMsg = data.getString("lastloginmsg");
                        SDKUtil.setUserID(data.getString("userid"));
                        String username = data.getString("username");
                        SDKUtil.setUserName(username);
                        PrefsStore.setUserName(context, username);
                        UiConfig.isGuest = data.getBoolean("isguest");
                        PrefsStore.setGuest(context, UiConfig.isGuest);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This dialog is dismissed before LoginDialog5 is shown with the
                                // same listener, so only one of them is on screen.
                                dismiss();

                                Dialog dialog = new LoginDialog5(context, loginListener);
                                dialog.show();
                            }
                        });

                    } else {
                        if (isAutoLogin) {
                            // On auto-login the saved token is cleared by logging out and the
                            // login view is opened again; onLogoutFailed is empty, so a failed
                            // logout leaves nothing on screen.
                            VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener() {
                                @Override
                                public void onLogoutSuccessful() {
                                    VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                                }

                                @Override
                                public void onLogoutFailed() {}
                            });
                        } else {
                            // msg is read before onLoginFailed, so if it is missing the
                            // JSONException branch makes the single onLoginFailed call instead and
                            // the listener hears of the failure once either way.
                            String message = result.getString("msg");
                            loginListener.onLoginFailed();

                            String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(code));
                            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is treated like a rejected token: logout and
                    // reopen on auto-login, listener failure plus a -99 popup otherwise.
                    if (isAutoLogin) {
                        VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener() {
                            @Override
                            public void onLogoutSuccessful() {
                                VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                            }

                            @Override
                            public void onLogoutFailed() {}
                        });
                    } else {
                        loginListener.onLoginFailed();

                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                        String message = LocalizedStrings.connectFailMsg;
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                // Network failures follow the same split, with 404 in the popup title for a manual
                // login.
                if (isAutoLogin) {
                    VmgeSDK.mVmgeSDK.logout(new VmgeSDK.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            VmgeSDK.mVmgeSDK.showLoginView(context, loginListener);
                        }

                        @Override
                        public void onLogoutFailed() {}
                    });
                } else {
                    loginListener.onLoginFailed();

                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }
        };

        AccountApi apiService = new AccountApi();
        apiService.verifySession(context, requestCallback);
    }

    /**
     * Requires at least 6 characters in each value, counted after onClick trims them; the username
     * is checked first, so only one alert appears. Example: "alice" with a valid password fails on
     * the username and the password is not checked.
     */
    private boolean validateCredentials(String usr, String pwd) {
        // User length
        if (usr.length() < 6) {
            String title = LocalizedStrings.popupAlertTitle;
            String message = LocalizedStrings.idInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            return false;
        }

        // Password length
        if (pwd.length() < 6) {
            String title = LocalizedStrings.popupAlertTitle;
            String message = LocalizedStrings.passwordInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            return false;
        }

        return true;
    }

    /**
     * Creates the hidden Facebook LoginButton on first use with public_profile and email
     * permissions, clicks it to start the Facebook login, and registers the result callback. The
     * result comes back through the Activity's result, which handleActivityResult forwards to
     * callbackManager, so a callback registered right after the click still receives it. Each call
     * registers the callback again on the same button and manager.
     */
    private void startFacebookLogin() {
        if (facebookButton == null) {
            facebookButton = new LoginButton(context);
            // The email permission is what lets the later profile request return an email for
            // loginWithFacebook.
            facebookButton.setPermissions(Arrays.asList( "public_profile", "email"));
            facebookButton.setAuthType("rerequest"); // Ask again for declined permissions
        }
        facebookButton.performClick();
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The SDK's current access token is checked instead of the one inside loginResult;
                // when present it goes on to the profile request.
                if (AccessToken.getCurrentAccessToken() != null) {
                    fetchFacebookProfile(AccessToken.getCurrentAccessToken());
                } else {
                    String title = LocalizedStrings.popupErrorTitle;
                    String message = LocalizedStrings.fbFailMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException error) {
                String title = LocalizedStrings.popupErrorTitle;
                // The Facebook error message is appended to fbFailMsg0 in the popup.
                String message = LocalizedStrings.fbFailMsg0 + error.getMessage();
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        });
    }

    /**
     * A Google account already signed in on this device is reused without any sign-in screen.
     * Otherwise the sign-in intent is started from the Activity with
     * UiConfig.googleSignInRequestCode, and its result arrives through handleActivityResult.
     */
    private void startGoogleLogin() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            loginWithGoogle(account);
        } else {
            // requestEmail makes the account's email available for loginWithGoogle to send.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient client = GoogleSignIn.getClient(context, gso);
            Intent signInIntent = client.getSignInIntent();

            Activity activity = (Activity) context;
            activity.startActivityForResult(signInIntent, UiConfig.googleSignInRequestCode);
        }
    }

    /**
     * Tablets use 65% of the shorter screen side as height and 1.1 times that as width; phones in
     * portrait use 90% of the width and a height 1.1 times that; phones in landscape use 90% of
     * the height and a width 1.1 times that. Example: a 1080x2340 portrait phone gets width 972
     * and height (int)(972 * 1.1) = 1069; the same phone in landscape gets height 972 and width
     * 1069.
     */
    public void setDialogSize(int screenWidth, int screenHeight) {
        double base = 0;
        if (SDKUtil.isTablet(context)) {
            base = Math.min(screenWidth, screenHeight);
            dialogHeight = (int) (base * 0.650);
            dialogWidth = (int) (dialogHeight * 1.10);
        } else {
            if (screenWidth < screenHeight) {
                dialogWidth = (int) (screenWidth * 0.90);
                dialogHeight = (int) (dialogWidth * 1.1);
            } else {
                base = screenHeight;
                dialogHeight = (int) (base * 0.90);
                dialogWidth = (int) (dialogHeight * 1.10);
            }
        }

        // density is only read here, so scaleByDensity sees the real display density only after
        // this method has run.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Must be called from the host Activity's onActivityResult. The Google request code goes to
     * handleGoogleSignInResult; every other request code goes to the Facebook callback manager,
     * which drives the callback registered in startFacebookLogin.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UiConfig.googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            // callbackManager is created in the constructor, so after construction this check
            // always passes.
            if (this.callbackManager != null) this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the view tree into container: a title header, the content area with the input panel,
     * the forgot and register links and an "or" divider, then a row of Facebook, Google and guest
     * buttons. All sizes come from unitSize, one seventh of dialogHeight, so setDialogSize must
     * have run first.
     */
    public void buildLayout() {
        try {
            container = new LinearLayout(context);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // The 8 dp corner radius is converted to pixels by SDKUtil before it reaches the
            // drawable.
            drawable.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
            int fillColor = Color.parseColor(UiConfig.textColorLight);
            drawable.setColor(fillColor);

            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lMain = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            lMain.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(lMain);
            container.setBackground(drawable);


            LinearLayout mainLayout = new LinearLayout(context);
            LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            paramLayout.setMargins(0, 0, 0, 0); // left,top,right,bottom
            mainLayout.setLayoutParams(paramLayout);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            container.addView(mainLayout);

            {
                // Example with dialogHeight 1069: unitSize 152, spacing (int)(53.2) / 2 = 26, and
                // buttonHeight 126; buttonWidth is dialogWidth minus two 15 dp paddings, so with a
                // 41 px padding and width 972 it is 890.
                unitSize = dialogHeight / 7;
                spacing = (int) (unitSize * 0.35) / 2;
                buttonHeight = unitSize - spacing;
                padding = (int) SDKUtil.convertDpToPixel(15, context);
                buttonWidth = dialogWidth - (padding * 2);
                cornerRadius = (int) SDKUtil.convertDpToPixel(6, context);
            }

            // Top Header
            {
                // -- Rounded --
                float pixel = SDKUtil.convertDpToPixel(8, context);
                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setShape(GradientDrawable.RECTANGLE);
                // Corner radii go in x,y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded.
                drawable1.setCornerRadii(new float[] { pixel, pixel, pixel, pixel, 0, 0, 0, 0 } );
                drawable1.setColor(Color.TRANSPARENT);

                RelativeLayout header = new RelativeLayout(context);
                // The header is 0.7 units tall, 106 px for unitSize 152.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dialogWidth, (int) (unitSize * 0.7));
                params1.setMargins(0, 0, 0, 0);
                header.setLayoutParams(params1);
                header.setBackground(drawable1);
                header.setElevation(2);
                mainLayout.addView(header);

                // The same density-scaled size as the inputs, about 22.8 dp for unitSize 152 at
                // density 2.
                float textSize = (float) (scaleByDensity(0.15) * unitSize);
                TextView label = new TextView(context);
                RelativeLayout.LayoutParams labelParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                labelParams.setMargins(0, 0, 0, 0); // left,top,right,bottom
                label.setLayoutParams(labelParams);
                label.setText(LocalizedStrings.mainTitle);
                label.setPadding(0, spacing, 0, 0);
                label.setGravity(Gravity.CENTER);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                label.setTypeface(boldFont);
                label.setTextColor(Color.parseColor("#000000"));
                header.addView(label);
            }

            // content layout
            LinearLayout contentLayout = new LinearLayout(context);
            // The content area is 4.3 units tall, 653 px for unitSize 152, and stacks the 3.5-unit
            // input panel, the 0.5-unit link row and the one-third-unit divider row.
            LinearLayout.LayoutParams paramLayout2 = new LinearLayout.LayoutParams(dialogWidth, (int) (unitSize * 4.3));
            paramLayout2.setMargins(0, spacing, 0, 0); // left,top,right,bottom
            contentLayout.setLayoutParams(paramLayout2);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            mainLayout.addView(contentLayout);

            // region Layout - Username & Password Panel
            {
                // The input panel is 3.5 units tall, 532 px for unitSize 152; this call also
                // creates the input fields onClick reads.
                LinearLayout inputLayout = buildInputPanel((int) (unitSize * 3.5));
                contentLayout.addView(inputLayout);
            }
            // endregion

            // region Layout - Forgot & Register Link
            {
                float textSize = (float) (scaleByDensity(0.15) * unitSize);

                RelativeLayout row = new RelativeLayout(context);
                // The link row has the same width as the input rows, so the two links line up with
                // their left and right edges.
                LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(buttonWidth, (int) (unitSize * 0.5));
                row.setLayoutParams(rParams);
                contentLayout.addView(row);

                // - Forgot Text -
                TextView forgotText = new TextView(context);
                // Id 6 maps to the forgot-password case in onClick, and id 7 below to the register
                // case.
                forgotText.setId(6);
                RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                fParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                fParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rParams.setMargins(0, 0, 0, 0);
                forgotText.setGravity(Gravity.CENTER_HORIZONTAL);
                forgotText.setLayoutParams(fParams);
                forgotText.setText(LocalizedStrings.loginBtnForgot);
                forgotText.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(UiConfig.accentColor), Color.RED));
                // Link text is 2 dp smaller than the input text.
                forgotText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
                forgotText.setTypeface(semiBoldFont);
                forgotText.setOnClickListener(this);
                row.addView(forgotText);

                // - Register Text -
                TextView registerText = new TextView(context);
                registerText.setId(7);
                RelativeLayout.LayoutParams rrParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rrParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rrParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rParams.setMargins(0, 0, 0, 0);
                registerText.setGravity(Gravity.CENTER_HORIZONTAL);
                registerText.setLayoutParams(rrParams);
                registerText.setText(LocalizedStrings.loginBtnRegis);
                registerText.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(UiConfig.accentColor), Color.RED));
                registerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
                registerText.setTypeface(semiBoldFont);
                registerText.setOnClickListener(this);
                row.addView(registerText);
            }
            // endregion

            // region Layout - Divider Panel
            {
                float textSize = (float) (scaleByDensity(0.15) * unitSize);

                RelativeLayout row = new RelativeLayout(context);
                // The divider row is one third of a unit tall, 50 px for unitSize 152.
                LinearLayout.LayoutParams rParams2 = new LinearLayout.LayoutParams(buttonWidth, unitSize / 3);
                rParams2.setMargins(0, 0, 0, 0);
                row.setLayoutParams(rParams2);
                row.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.addView(row);

                View line = new View(context);
                // A 1 px line spanning the row, centred vertically, with the "or" label centred on
                // top of it.
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(buttonWidth, 1);
                viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewParams.setMargins(8, 0, 8, 0);
                line.setLayoutParams(viewParams);
                line.setBackgroundColor(Color.parseColor(UiConfig.overlayColor));
                row.addView(line);

                TextView orText = new TextView(context);
                RelativeLayout.LayoutParams orParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                orParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                orText.setLayoutParams(orParams);
                orText.setText(LocalizedStrings.mainOr);
                orText.setPadding(padding / 2, 0, padding / 2, 0);
                orText.setGravity(Gravity.CENTER);
                // The "or" label is 4 dp smaller than the input text.
                orText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
                orText.setTypeface(semiBoldFont);
                orText.setTextColor(Color.parseColor(UiConfig.textColorDark));
                orText.setBackgroundColor(Color.parseColor(UiConfig.buttonTextColor)); // hides the divider line behind the text
                row.addView(orText);
            }
            // endregion

            // region Layout - FaceBook, Google, Guest Panel
            {
                float textSize = (float) (scaleByDensity(0.15) * unitSize);

                LinearLayout socialLayout = new LinearLayout(context);
                // This row goes into mainLayout below the content area rather than inside it and
                // is two units tall, 304 px for unitSize 152.
                LinearLayout.LayoutParams paramO = new LinearLayout.LayoutParams(dialogWidth, unitSize * 2);
                paramO.setMargins(0, 0, 0, 0); // left,top,right,bottom
                socialLayout.setLayoutParams(paramO);
                socialLayout.setPadding(padding, spacing, padding, spacing);
                socialLayout.setOrientation(LinearLayout.HORIZONTAL);
                socialLayout.setGravity(Gravity.CENTER);
                mainLayout.addView(socialLayout);

                Bitmap bmpFB = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_fb.png"));
                if (bmpFB == null)
                    bmpFB = SDKUtil.decodeAsset(getContext(), "sdk_ic_fb.png");
                if (bmpFB == null)
                    bmpFB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_fb);
                Bitmap bmpGG = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_google.png"));
                if (bmpGG == null)
                    bmpGG = SDKUtil.decodeAsset(getContext(), "sdk_ic_google.png");
                if (bmpGG == null)
                    bmpGG = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_google);
                Bitmap bmpPN = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_guest.png"));
                if (bmpPN == null)
                    bmpPN = SDKUtil.decodeAsset(getContext(), "sdk_ic_guest.png");
                if (bmpPN == null)
                    bmpPN = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_guest);

                // Facebook
                int maxIconSize = (int) (unitSize * 1.8 - (spacing * 2) - (unitSize * 0.65));
                // The icon is the smaller of a quarter of buttonWidth and that limit; with
                // buttonWidth 890, 890 / 4 = 222, so iconSize is 122.
                int iconSize = Math.min((buttonWidth / 4), maxIconSize);
                // The space left after three icons is divided by 3.5 to give the gap between
                // columns: (890 - 366) / 3.5 = 149.7, truncated to 149.
                int iconSpacing = (int) ((buttonWidth - (iconSize * 3)) / 3.5);
                {
                    LinearLayout column = new LinearLayout(context);
                    LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    column.setLayoutParams(colParams);
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.setGravity(Gravity.CENTER);
                    socialLayout.addView(column);

                    ImageView fb = new ImageView(context);
                    // Id 8 maps to the Facebook case in onClick, id 9 below to Google and id 10 to
                    // guest login.
                    fb.setId(8);
                    LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    fbParams.setMargins(0, 0, 0, 0); // left,top,right,bottom
                    fb.setLayoutParams(fbParams);
                    fb.setPadding(0, 0, 0, 0);
                    fb.setBackgroundColor(Color.TRANSPARENT);
                    fb.setImageBitmap(bmpFB);
                    fb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fb.setOnClickListener(this);
                    column.addView(fb);

                    TextView fText = new TextView(context);
                    LinearLayout.LayoutParams fTextParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    fText.setLayoutParams(fTextParams);
                    fText.setText("Facebook");
                    // Captions under the icons are 3 dp smaller than the input text.
                    fText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
                    fText.setTypeface(semiBoldFont);
                    fText.setTextColor(Color.parseColor(UiConfig.textColorDark));
                    column.addView(fText);
                }

                // Google
                {
                    LinearLayout column = new LinearLayout(context);
                    LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the second and third columns get a left margin, so the gap appears
                    // between icons and not before the first one.
                    colParams.setMargins(iconSpacing, 0, 0, 0); // left,top,right,bottom
                    column.setLayoutParams(colParams);
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.setGravity(Gravity.CENTER);
                    socialLayout.addView(column);

                    ImageView gg = new ImageView(context);
                    gg.setId(9);
                    gg.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                    gg.setBackgroundColor(Color.TRANSPARENT);
                    gg.setImageBitmap(bmpGG);
                    gg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    gg.setOnClickListener(this);
                    column.addView(gg);

                    TextView gText = new TextView(context);
                    gText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gText.setText("Google");
                    gText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
                    gText.setTypeface(semiBoldFont);
                    gText.setTextColor(Color.parseColor(UiConfig.textColorDark));
                    column.addView(gText);
                }

                // Play Now
                {
                    LinearLayout column = new LinearLayout(context);
                    LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    colParams.setMargins(iconSpacing, 0, 0, 0); // left,top,right,bottom
                    column.setLayoutParams(colParams);
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.setGravity(Gravity.CENTER);
                    socialLayout.addView(column);

                    ImageView pn = new ImageView(context);
                    pn.setId(10);
                    pn.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                    pn.setPadding(0, 0, 0, 0);
                    pn.setBackgroundColor(Color.TRANSPARENT);
                    pn.setImageBitmap(bmpPN);
                    pn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    pn.setOnClickListener(this);
                    column.addView(pn);

                    TextView pnText = new TextView(context);
                    pnText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnText.setText(LocalizedStrings.mainSignInGuest);
                    pnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
                    pnText.setTypeface(semiBoldFont);
                    pnText.setTextColor(Color.parseColor(UiConfig.textColorDark));
                    column.addView(pnText);
                }
            }
            // endregion


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a non-empty saved token the dialog is not shown; verifyToken(true) either opens
     * LoginDialog5 on success or logs out and reopens a login view through VmgeSDK on failure.
     * Without a saved token the dialog is simply shown.
     */
    public void showOrAutoLogin() {
        String accessToken = PrefsStore.getAccessToken(context);
        if (accessToken.length() > 0) {
            verifyToken(true); // Invalid token auto logout
        } else {
            show();
        }
    }

    @Override
    public void onClick(View view) {
        // Cases match the ids set while building the layout; ids 1, 2 and 4 belong to views with
        // no click listener and any other id falls through to default.
        switch (view.getId()) {
            case 3: // show password toggle
                passwordToggle.setSelected(!passwordToggle.isSelected());
                // Unselected means masked, using text with the password variation; selected means
                // visible, using the visible-password variation.
                if (!passwordToggle.isSelected()) passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                else passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                // Changing the input type can move the cursor, so it is put back after the last
                // character to keep the typing position.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case 5: // login
                // Both values are trimmed, so surrounding spaces count neither toward the
                // 6-character minimum nor in what is sent.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (validateCredentials(username, password)) {
                    loginWithCredentials(username, password);
                }
                break;

            case 7: // register
                // The register dialog gets the same listener and is shown before this one is
                // dismissed.
                Dialog mRegisterDialog = new LoginDialog4(context, loginListener);
                mRegisterDialog.show();
                dismiss();
                break;

            case 6: // forgot
                // The forgot-password step opens LoginDialog with the same listener, in the same
                // show-then-dismiss order as register.
                Dialog mForgotDialog = new LoginDialog(context, loginListener);
                mForgotDialog.show();
                dismiss();
                break;

            case 8: // facebook
                // Requires an Activity context; the Facebook work is posted to its UI thread.
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An existing Facebook session skips the Facebook login screen and goes
                        // straight to the profile request.
                        if (AccessToken.getCurrentAccessToken() == null) {
                            startFacebookLogin();
                        } else {
                            fetchFacebookProfile(AccessToken.getCurrentAccessToken());
                        }
                    }
                });
                break;

            case 9: // google
                // A Google account already signed in on the device is sent to the server at once;
                // otherwise the Google sign-in screen opens.
                startGoogleLogin();
                break;

            case 10: // play now
                // No input is checked; the guest request only needs the device id.
                loginAsGuest();
                break;

            default: // No action
                break;
        }
    }
}
