/*
 * Builds and runs a modal dialog that turns the current guest session into a registered account
 * from a username, password and email. The constructor sizes the dialog from the screen with
 * setDialogSize, then buildLayout creates the whole view tree in code: a header, a content block
 * and a button row, all sized from dialogHeight. Clicks go through onClick. The back icon reopens
 * LoginDialog5. The link button checks the three trimmed fields, then submitLinkAccount sends them
 * with the device id through AccountApi. Its callback toggles the shared loading dialog and
 * reports the result through VmgeSDK dialogs. The back key is swallowed and outside taps are
 * ignored, and dispatchTouchEvent hides the keyboard when a tap ends outside the focused field.
 */
package com.calsaza.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.api.AccountApi;
import com.calsaza.sdk.callback.RequestCallback;
import com.calsaza.sdk.models.LocalizedStrings;
import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog yêu cầu đăng nhập bằng email
 */
public class LoginDialog2 extends Dialog implements View.OnClickListener{

    /**
     * Pixel size of the dialog, set by setDialogSize. Every view size in buildLayout derives from
     * these, so changing them after buildLayout does not resize views that already exist.
     */
    private int dialogWidth, dialogHeight;
    /**
     * Display density, read at the end of setDialogSize. Until then it is 0, which matches no
     * branch in scaleByDensity and so returns the value unscaled.
     */
    private float density;
    private Context context;
    /**
     * Its selected state records whether the password is shown in clear text; onClick flips it on
     * each tap.
     */
    private ImageView eyeToggle;
    /**
     * These are read and trimmed only when the link button is clicked.
     */
    private EditText usernameInput, passwordInput, emailInput;
    private LinearLayout rootLayout;
    /**
     * Handed on unchanged to every LoginDialog5 this dialog opens.
     */
    private VmgeSDK.OnLoginListener loginListener;
    Typeface boldTypeface;
    Typeface semiBoldTypeface;

    /**
     * Text size in dip, computed in buildLayout. Other views use offsets from it: the title +2,
     * the info text -4, the inputs -1 and the button +0.
     */
    float baseTextSize;

    public LoginDialog2(Context context, VmgeSDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fully transparent window background lets only rootLayout's rounded rectangle show, not
        // the default dialog frame.
        ColorDrawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0x00000000);
        this.getWindow().setBackgroundDrawable(d);

        // Must run before buildLayout, which sizes every view from dialogWidth, dialogHeight and
        // density.
        setDialogSize(UiConfig.screenWidth, UiConfig.screenHeight);
        buildLayout();
        this.setContentView(rootLayout);

        // Consuming the release of the back key stops Dialog's default back handling, which acts
        // on key up, so back does not close the dialog. Every other key is passed on by returning
        // false.
        this.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // Within this class, dismiss is called only from the back icon and a successful link, and
        // both open LoginDialog5 first.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Shrinks a value on dense screens and enlarges it on sparse ones. Density 3.0 gives 0.6×, so
     * 0.15 becomes 0.09. The range 2.0 up to 3.0 is left unchanged. Density 1.0 gives 1.35×, and
     * density below 1.0 falls through unchanged.
     */
    private double scaleByDensity(double value){
        if (density >= 4.0){
            return value * 0.4;
        } else if (density >= 3.0 && density < 4.0){
            return value * 0.6;
        } else if (density >= 2.0){
            return value;
        } else if (density >= 1.5 && density < 2.0){
            return value * 1.15;
        } else if (density >= 1.0 && density < 1.5){
            return value * 1.35;
        }
        return value;
    }

    /**
     * Sends the link request with the callback below. The response body must be a JSON object with
     * an int "code" and a string "msg".
     */
    private void submitLinkAccount(final String username, final String password, final String email, String deviceId) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int statusCode) {
                //Show progress dialog
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);

            }
            @Override
            public void onSuccess(int statusCode, String body) {
                //Hide progress
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                JSONObject jobj;
                try {
                    jobj = new JSONObject(body);
                    int code = jobj.getInt("code");
                    // Code 1 is success; any other code is shown to the user as an error titled
                    // with that code.
                    if(code == 1){ //Thanh cong
                        String msg = jobj.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                        //Đúng account
                        //Chuyển trạng thái về tài khoản đăng ký
                        UiConfig.isGuest = false;
                        // The guest flag and the username are written both to memory and to
                        // PrefsStore, so later reads from either source agree.
                        PrefsStore.setGuest(context, UiConfig.isGuest);
                        SDKUtil.setUserName(username);
                        PrefsStore.setUserName(context, username);
                        // The next dialog is shown before this one is dismissed.
                        new LoginDialog5(context, loginListener).show();
                        LoginDialog2.this.dismiss();
                    } else { //Loi
                        String msg = jobj.getString("msg");
                        // The "@code" placeholder in the localized title is replaced by the
                        // server's code; for example, code 3 puts "3" in the title.
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code",String.valueOf(code));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks "code" or "msg". It is shown as
                    // code -99 with the generic connection-failure text.
                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code",String.valueOf(-99));
                    String msg = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
                }

            }
            @Override
            public void onError(int statusCode, String body) {
                //Hide progress
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);

                // The title carries 404 whatever statusCode is, and body is not read.
                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code",String.valueOf(404));
                String msg = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            }
        };
        new AccountApi().linkAccount(username, password, email, deviceId, callback);
    }

    /**
     * Only emptiness is checked, so any non-empty text such as "a" passes.
     */
    private boolean validateEmail(String value){
        if (value.length() == 0){
            String title = LocalizedStrings.popupAlertTitle;
            String msg = LocalizedStrings.emailInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            return false;
        }
        return true;
    }

    /**
     * Length counts the trimmed text from onClick: "12345" fails and "123456" passes.
     */
    private boolean validatePassword(String value){
        if (value.length() < 6){
            String title = LocalizedStrings.popupAlertTitle;
            String msg = LocalizedStrings.passwordInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            return false;
        }
        return true;
    }

    /**
     * Same six-character minimum as the password, but with its own message.
     */
    private boolean validateUsername(String value){
        if (value.length() < 6){
            String title = LocalizedStrings.popupAlertTitle;
            String msg = LocalizedStrings.idInvalidMsg1;
            VmgeSDK.mVmgeSDK.showConfirmDialog(title, msg);
            return false;
        }
        return true;
    }

    public void buildLayout() {

        try {

            rootLayout = new LinearLayout(context);
            // Each image is tried from the class resources, then assets, then the packaged
            // drawable.
            Bitmap bRoot = SDKUtil.decodeStream(this.getClass().getResourceAsStream("icons/sdk_bg.png"));
            if (bRoot == null){
                bRoot = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (bRoot == null){
                bRoot = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            }
            BitmapDrawable bgRoot = new BitmapDrawable(context.getResources(), bRoot);

            // An 8 dp corner radius, shared by the root background and the header's top corners.
            float radius = SDKUtil.convertDpToPixel(8f, context);
            GradientDrawable gdBgRoot = new GradientDrawable();
            gdBgRoot.setShape(GradientDrawable.RECTANGLE);
            gdBgRoot.setCornerRadius(radius);
            gdBgRoot.setColor(Color.parseColor(UiConfig.textColorLight));


            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            rootLayout.setLayoutParams(rootParams);

            rootLayout.setBackground(gdBgRoot);

            // The leading slash resolves this path from the classpath root, not from this class's
            // package.
            Bitmap back = SDKUtil.decodeStream(getClass().getResourceAsStream("/icons/sdk_ic_back.png"));
            if (back == null){ back = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png"); }
            if (back == null){ back = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_back);
            }

            Bitmap iUser = SDKUtil.decodeStream(getClass().getResourceAsStream("/icons/sdk_ic_user.png"));
            if (iUser == null){ iUser = SDKUtil.decodeAsset(getContext(), "sdk_ic_user.png"); }
            if (iUser == null){ iUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_user);}

            Bitmap iPass = SDKUtil.decodeStream(getClass().getResourceAsStream("/icons/sdk_ic_pass.png"));
            if (iPass == null){ iPass = SDKUtil.decodeAsset(getContext(), "sdk_ic_pass.png"); }
            if (iPass == null){ iPass = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_pass);}

            // Without a leading slash, the path resolves inside this class's package directory.
            Bitmap iEmail = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_email.png"));
            if (iEmail == null){ iEmail = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png"); }
            if (iEmail == null){ iEmail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_email);}

            Bitmap icEye = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_eye.png"));
            if (icEye == null){ icEye = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye.png"); }
            if (icEye == null){ icEye = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye);}

            Bitmap icEyeFocus = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_eye_focus.png"));
            if (icEyeFocus == null){ icEyeFocus = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye_focus.png"); }
            if (icEyeFocus == null){ icEyeFocus = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_eye_focus);}

            LinearLayout innerLayout = new LinearLayout(context);
            LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            innerLayoutParams.setMargins(0, 0, 0, 0);
            innerLayout.setLayoutParams(innerLayoutParams);
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.addView(innerLayout);

            // paddingSize is the layout unit. The header takes 1 unit, the content 3.5 and the
            // button area 1.5, so the three fill dialogHeight up to integer truncation. Example:
            // dialogHeight 600 gives 100, 350 and 150.
            int paddingSize = dialogHeight/6;
            int padding = (int) SDKUtil.convertDpToPixel(15f, context);
            // One sixth of the unit, or dialogHeight/36; 600 gives margin 16.
            int margin = paddingSize/6;
            int borderCorner = (int) SDKUtil.convertDpToPixel(6f, context);
            // Example: density 3.0 and paddingSize 100 give 0.09 × 100, so baseTextSize is 9, the
            // title 11, the info text 5 and the inputs 8.
            baseTextSize = (float)(scaleByDensity(0.15) * paddingSize);


            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.RECTANGLE);
            // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the top corners are rounded. The transparent fill lets the root background show
            // through.
            g.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            g.setColor(Color.TRANSPARENT);

            RelativeLayout layoutInfo = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutInfoParams = new RelativeLayout.LayoutParams(dialogWidth, paddingSize);
            layoutInfoParams.setMargins(0, 0, 0, 0);
            layoutInfo.setLayoutParams(layoutInfoParams);
            layoutInfo.setBackground(g);
            innerLayout.addView(layoutInfo);

            TextView textGuest = new TextView(context);
            RelativeLayout.LayoutParams layoutInfoChildParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutInfoChildParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textGuest.setLayoutParams(layoutInfoChildParams);
            textGuest.setText(LocalizedStrings.linkAccTitle);
            textGuest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
            textGuest.setTypeface(boldTypeface);
            textGuest.setTextColor(Color.parseColor(UiConfig.textColorDark));
            layoutInfo.addView(textGuest);


            // The id set here is what onClick matches to send the user back.
            ImageView btnBack = new ImageView(context);
            btnBack.setId(R.id.img_back);
            RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(paddingSize, paddingSize);
            btnBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnBack.setLayoutParams(btnBackParams);
            // Left padding is half the other sides, which moves the unscaled, centered icon toward
            // the left edge.
            btnBack.setPadding(paddingSize /6, paddingSize /3, paddingSize /3, paddingSize /3);
            btnBack.setScaleType(ImageView.ScaleType.CENTER);
            btnBack.setAdjustViewBounds(true);
            btnBack.setImageBitmap(back);
            btnBack.setBackgroundColor(Color.TRANSPARENT);
            btnBack.setOnClickListener(this);
            layoutInfo.addView(btnBack);

            // With paddingSize 100, this gives a content block 350 px tall.
            int contentHeight = (int) (paddingSize * 3.5);

            LinearLayout layoutContent = new LinearLayout(context);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dialogWidth, contentHeight);
            layoutContent.setLayoutParams(contentParams);
            layoutContent.setOrientation(LinearLayout.VERTICAL);
            layoutContent.setGravity(Gravity.CENTER_HORIZONTAL);
            innerLayout.addView(layoutContent);

            // The content holds four rows: the info line and three inputs. The info row is
            // fieldInputHeight - margin, so with 350 px the rows total 71 + 3×87 = 332, within the
            // block.
            int fieldInputHeight = contentHeight / 4;

            TextView tvInfo = new TextView(context);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, fieldInputHeight - margin);
            infoParams.setMargins(0, 0, 0, 0);
            tvInfo.setLayoutParams(infoParams);
            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 4);
            // The text is rendered as HTML, with "@username" replaced by the name SDKUtil holds at
            // build time. It is not refreshed later.
            tvInfo.setText(Html.fromHtml(LocalizedStrings.linkAccTempMsg6.replace("@username",SDKUtil.getUserName())));
            tvInfo.setTypeface(semiBoldTypeface);
            tvInfo.setGravity(Gravity.CENTER);
            layoutContent.addView(tvInfo);

            // Each input row decodes its own copy of the same background image and wraps it in its
            // own BitmapDrawable.
            Bitmap tempBg = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (tempBg == null){ tempBg = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png"); }
            if (tempBg == null){ tempBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);}
            BitmapDrawable bgLinearInput = new BitmapDrawable(context.getResources(),tempBg);

            RelativeLayout layoutInputIdPass = new RelativeLayout(context);
            LinearLayout.LayoutParams layoutInputIdPassParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, fieldInputHeight);
            layoutInputIdPassParams.setMargins(0, 0, 0, 0);
            layoutInputIdPass.setPadding(padding/2, 0, padding/2, 0);
            layoutInputIdPass.setLayoutParams(layoutInputIdPassParams);
            layoutInputIdPass.setBackground(bgLinearInput);
            layoutContent.addView(layoutInputIdPass);

            ImageView iconUser = new ImageView(context);
            // The id must be set before the input's RIGHT_OF rule reads it through getId.
            iconUser.setId(R.id.img_user);
            // Icons are a third of the row height, so a row of 87 px gives 29 px icons.
            RelativeLayout.LayoutParams imgUserParams = new RelativeLayout.LayoutParams(fieldInputHeight/3, fieldInputHeight/3);
            imgUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgUserParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgUserParams.setMargins(0, 0, 0, 0);
            iconUser.setPadding(0, 0, 0, 0);
            iconUser.setLayoutParams(imgUserParams);
            iconUser.setImageBitmap(iUser);
            layoutInputIdPass.addView(iconUser);

            usernameInput = new EditText(context);

            RelativeLayout.LayoutParams textInputParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textInputParams.addRule(RelativeLayout.RIGHT_OF, iconUser.getId());
            textInputParams.setMargins(0,0,0,0);
            usernameInput.setLayoutParams(textInputParams);
            usernameInput.setPadding(padding/3, 0, 0, 0);
            usernameInput.setHint(LocalizedStrings.linkAccNewAcc);
            usernameInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
            usernameInput.setSingleLine(true);
            usernameInput.setBackgroundColor(Color.TRANSPARENT);
            usernameInput.setTextColor(Color.parseColor(UiConfig.textColorDark));
            usernameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            usernameInput.setTypeface(semiBoldTypeface);

            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen edit view in
            // landscape.
            usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            layoutInputIdPass.addView(usernameInput);


            Bitmap tempBg2 = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (tempBg2 == null){ tempBg2 = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png"); }
            if (tempBg2 == null){ tempBg2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);}
            BitmapDrawable bgLinearInput2 = new BitmapDrawable(context.getResources(),tempBg2);

            RelativeLayout layoutInputPass = new RelativeLayout(context);
            LinearLayout.LayoutParams layoutInputPassParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, fieldInputHeight);
            layoutInputPassParams.setMargins(0, 0, 0, 0);
            layoutInputPass.setPadding(padding/2, 0, padding/2, 0);
            layoutInputPass.setLayoutParams(layoutInputPassParams);
            layoutInputPass.setBackground(bgLinearInput2);
            layoutContent.addView(layoutInputPass);

            ImageView iconPass = new ImageView(context);
            iconPass.setId(R.id.img_pass);
            RelativeLayout.LayoutParams imgPassParams = new RelativeLayout.LayoutParams(fieldInputHeight/3, fieldInputHeight/3);
            imgPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgPassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgPassParams.setMargins(0, 0, 0, 0);
            iconPass.setPadding(0, 0, 0, 0);
            iconPass.setLayoutParams(imgPassParams);
            iconPass.setImageBitmap(iPass);
            layoutInputPass.addView(iconPass);

            // The eye sits at the right edge, and its id must exist before passwordInput's LEFT_OF
            // rule uses it.
            eyeToggle = new ImageView(context);
            eyeToggle.setId(R.id.img_eye);
            RelativeLayout.LayoutParams eyeToggleParams = new RelativeLayout.LayoutParams(fieldInputHeight/3, fieldInputHeight/3);
            eyeToggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            eyeToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            eyeToggleParams.setMargins(0, 0, 0, 0);
            eyeToggle.setPadding(0, 0, 0, 0);
            eyeToggle.setLayoutParams(eyeToggleParams);
            // Which of the two eye images appears in which view state is decided by
            // SDKUtil.makeDrawableSelector.
            eyeToggle.setImageDrawable(SDKUtil.makeDrawableSelector(SDKUtil.toDrawable(context, icEye), SDKUtil.toDrawable(context, icEyeFocus)));
            eyeToggle.setOnClickListener(this);
            layoutInputPass.addView(eyeToggle);

            passwordInput = new EditText(context);
            RelativeLayout.LayoutParams inputPassParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            inputPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
            inputPassParams.addRule(RelativeLayout.RIGHT_OF, iconPass.getId());
            // Bounding the field on both sides keeps typed text from running under the icon or the
            // eye.
            inputPassParams.addRule(RelativeLayout.LEFT_OF, eyeToggle.getId());
            inputPassParams.setMargins(0, 0, 0, 0);
            passwordInput.setLayoutParams(inputPassParams);
            passwordInput.setPadding(padding/3, 0, 0, 0);
            passwordInput.setHint(LocalizedStrings.linkAccPassword);
            passwordInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
            passwordInput.setSingleLine(true);
            passwordInput.setBackgroundColor(Color.TRANSPARENT);
            passwordInput.setTextColor(Color.parseColor(UiConfig.textColorDark));
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            passwordInput.setTypeface(semiBoldTypeface);
            passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // The mask is applied after setInputType, so the input type change cannot replace it.
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            layoutInputPass.addView(passwordInput);



            Bitmap tempEmail = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (tempEmail == null){ tempEmail = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png"); }
            if (tempEmail == null){ tempEmail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);}
            BitmapDrawable bgLinearInput3 = new BitmapDrawable(context.getResources(),tempEmail);

            RelativeLayout layoutInputEmail = new RelativeLayout(context);
            LinearLayout.LayoutParams layoutInputEmailParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, fieldInputHeight);
            layoutInputEmailParams.setMargins(0, 0, 0, 0);
            layoutInputEmail.setPadding(padding/2, 0, padding/2, 0);
            layoutInputEmail.setLayoutParams(layoutInputEmailParams);
            layoutInputEmail.setBackground(bgLinearInput3);
            layoutContent.addView(layoutInputEmail);

            ImageView iconEmail = new ImageView(context);
            iconEmail.setId(R.id.img_email);
            RelativeLayout.LayoutParams imgEmailParams = new RelativeLayout.LayoutParams(fieldInputHeight/3, fieldInputHeight/3);
            imgEmailParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgEmailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgEmailParams.setMargins(3, 0, 0, 0);
            iconEmail.setPadding(0, 0, 0, 0);
            iconEmail.setLayoutParams(imgEmailParams);
            iconEmail.setImageBitmap(iEmail);
            layoutInputEmail.addView(iconEmail);

            emailInput = new EditText(context);

            RelativeLayout.LayoutParams textInputParams3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textInputParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            textInputParams3.addRule(RelativeLayout.RIGHT_OF, iconEmail.getId());
            textInputParams3.setMargins(0,0,0,0);
            emailInput.setLayoutParams(textInputParams3);
            emailInput.setPadding(padding/3, 0, 0, 0);
            emailInput.setHint(LocalizedStrings.linkAccEmail);
            emailInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
            emailInput.setSingleLine(true);
            emailInput.setBackgroundColor(Color.TRANSPARENT);
            emailInput.setTextColor(Color.parseColor(UiConfig.textColorDark));
            emailInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
            emailInput.setTypeface(semiBoldTypeface);

            emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            layoutInputEmail.addView(emailInput);

            // Button height plus its top margin must fit the 1.5-unit area: with 100, that is 84 +
            // 16 = 100 out of 150.
            int linkAccButtonHeight = paddingSize - margin;


            LinearLayout layoutButton2 = new LinearLayout(context);
            LinearLayout.LayoutParams layoutButton2Params = new LinearLayout.LayoutParams(dialogWidth, (int)(paddingSize * 1.5));
            layoutButton2Params.setMargins(0, 0, 0, 0);
            layoutButton2.setPadding(0, 0, 0, 0);
            layoutButton2.setOrientation(LinearLayout.VERTICAL);
            layoutButton2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            layoutButton2.setLayoutParams(layoutButton2Params);
            innerLayout.addView(layoutButton2);

            GradientDrawable shapeLinkAccButton = new GradientDrawable();
            shapeLinkAccButton.setShape(GradientDrawable.RECTANGLE);
            // A stroke width of 0 draws no border.
            shapeLinkAccButton.setStroke(0, Color.parseColor(UiConfig.overlayColor));
            shapeLinkAccButton.setCornerRadius(borderCorner);
            shapeLinkAccButton.setColor(Color.parseColor(UiConfig.alertColor));

            Button btnLinkAcc = new Button(context);
            btnLinkAcc.setId(R.id.btn_connect);
            LinearLayout.LayoutParams buttonLinkAccParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, linkAccButtonHeight);
            buttonLinkAccParams.setMargins(0, margin, 0, 0);
            btnLinkAcc.setPadding(0, margin, 0, margin);
            btnLinkAcc.setLayoutParams(buttonLinkAccParams);
            // Passing the same shape for both states keeps the background unchanged, so any state
            // change is visible only through the text color selector.
            btnLinkAcc.setBackground(SDKUtil.makeDrawableSelector(shapeLinkAccButton, shapeLinkAccButton));
            btnLinkAcc.setText(LocalizedStrings.linkAccBtnLink);
            // Clearing the transformation method keeps the label's casing as given, instead of any
            // all-caps transformation from the theme.
            btnLinkAcc.setTransformationMethod(null);
            btnLinkAcc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
            btnLinkAcc.setTypeface(semiBoldTypeface);
            btnLinkAcc.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.DKGRAY));

            btnLinkAcc.setOnClickListener(this);
            layoutButton2.addView(btnLinkAcc);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tablets get a square-ish box from the shorter side: with a shorter side of 1200, the height
     * is 800 and the width 800 plus 50 dp. On a portrait phone of 1080 px, with 30 dp as 90 px,
     * the dialog is 990 × 990. On a landscape phone of height 1080, with 60 dp as 180 px, it is
     * 1080 wide × 900 high.
     */
    public void setDialogSize(int screenWidth, int screenHeight) {
        if (SDKUtil.isTablet(context)) {
            dialogHeight = Math.min(screenWidth, screenHeight) * 2 / 3;
            dialogWidth = dialogHeight
                    + (int) SDKUtil.convertDpToPixel(50, context);
        } else {
            if (screenWidth < screenHeight) {
                dialogWidth = screenWidth
                        - (int) SDKUtil.convertDpToPixel(30, context);
                dialogHeight = dialogWidth;
            } else {
                dialogHeight = screenHeight
                        - (int) SDKUtil.convertDpToPixel(60, context);
                dialogWidth = dialogHeight * 6 / 5;
            }
        }

        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, so the check below runs only when an EditText was
        // focused as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            // Focus is read again after dispatch. If the tap moved focus to another field, that
            // field is tested, and a tap inside it keeps the keyboard open.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // The raw screen position minus the view's screen origin, plus its left and top, gives
            // the touch in the parent's coordinates, matching getLeft, getRight, getTop and
            // getBottom.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The check runs only when the finger lifts, so a drag that starts in the field and
            // ends outside it also hides the keyboard.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        // These ids are the ones assigned in buildLayout to the back icon, the eye and the link
        // button.
        int id = view.getId();
        if (id == R.id.img_back) {
            new LoginDialog5(context, loginListener).show();
            LoginDialog2.this.dismiss();
        } else if (id == R.id.img_eye) {
            // The state is flipped first. An unselected eye restores the masked password type, and
            // a selected eye shows it in clear text.
            eyeToggle.setSelected(!eyeToggle.isSelected());
            if (!eyeToggle.isSelected()){
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (id == R.id.btn_connect) {
            String username = usernameInput.getText().toString().trim();
            // The password is trimmed too, so leading and trailing spaces are never sent and do
            // not count toward the six-character minimum.
            String password = passwordInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();

            // The device id is fetched before validation, even when validation then fails.
            String deviceId = SDKUtil.getDeviceId(context);
            // && short-circuits, so only the first failing check shows its dialog. A username
            // "abc" triggers the ID message, and the password and email are not checked.
            if (validateUsername(username) && validatePassword(password) && validateEmail(email)){
                submitLinkAccount(username, password, email, deviceId);
            }
        }
    }


}
