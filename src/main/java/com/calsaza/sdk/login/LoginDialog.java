/*
 * Shows a fixed-size dialog where the user types an email address and asks for a password reset.
 * The constructor loads the fonts, sizes the dialog from the UiConfig screen dimensions, builds
 * the whole view tree in code and sets it as content. measureDialog must run before buildLayout,
 * because buildLayout reads dialogWidth, dialogHeight and density. The send button passes a
 * non-empty field to AccountApi, whose callback toggles the SDK loading dialog and shows a result.
 * The back icon, and the OK button of the success alert, replace this dialog with a LoginDialog3
 * that gets the same listener.
 */
package com.calsaza.sdk.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.api.AccountApi;
import com.calsaza.sdk.models.LocalizedStrings;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;
import com.calsaza.sdk.callback.RequestCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are handled here in onClick, which tells views apart by the numeric ids set in
 * buildLayout: 1 for the back icon and 5 for the send button.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout contentLayout;

    /**
     * The fonts are loaded in the constructor. baseTextSize is set in buildLayout from the header
     * height, and every text size in the dialog is an offset from it.
     */
    Typeface semiBoldFont;
    Typeface boldFont;
    float baseTextSize;

    /**
     * Set by measureDialog and read by scaleForDensity. Until measureDialog runs it is 0, which
     * falls into the last branch and leaves values unscaled.
     */
    private float density;

    private VmgeSDK.OnLoginListener loginListener;

    /**
     * Pixel size of the dialog, computed in measureDialog and used as the size of both outer
     * layouts.
     */
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Created in buildLayout, so it is null before that runs, or if the build stops before
     * reaching it.
     */
    public EditText emailInput;

    /**
     * Multiplies val by a factor chosen from the screen density, shrinking on dense screens and
     * enlarging on sparse ones. Density 3.0 turns 0.15 into 0.09, and 1.5 turns it into 0.1725.
     * Densities from 2.0 to below 4.0 outside the 3.0 bucket, and any below 1.0, keep val
     * unchanged.
     */
    private double scaleForDensity(double val) {
        if (density >= 4.0) {                 //XXXHDPI
            val = val * 0.4;
        } else if (density >= 3.0 && density < 4.0) {   //XXHDPI
            val = val * 0.6;
        } else if (density >= 2.0) {          //XHDPI
            val = val;
        } else if (density >= 1.5 && density < 2.0) {   //HDPI
            val = val * 1.15;
        } else if (density >= 1.0 && density < 1.5) {   //MDPI
            val = val * 1.35;
        } else {                                         //LDPI or unknown
            val = val;
        }
        return val;
    }

    /**
     * Constructor
     */
    public LoginDialog(Context context, VmgeSDK.OnLoginListener listener) {
        super(context);
        this.context = context;
        this.loginListener = listener;

        // Both typefaces must exist before buildLayout, which applies them to the title, the input
        // field and the button.
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf");
        semiBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");

        /** Hide title bar */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set transparent background (Full transparent)
        Drawable d = new ColorDrawable(Color.WHITE);
        // Alpha 0 makes the window background invisible, so only the rounded white
        // GradientDrawable set in buildLayout shows as the dialog's shape.
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);

        // Runs before buildLayout because every size in the layout derives from dialogWidth,
        // dialogHeight and density.
        measureDialog(UiConfig.screenWidth, UiConfig.screenHeight);

        this.buildLayout();
        this.setContentView(contentLayout);

        //To make dialog unable to close by Back key
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key on release stops the dialog from cancelling itself. Every
                // other key and action returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        // With back and outside touches both blocked, the dialog closes only through its buttons
        // or the success alert.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Send forgot password request
     */
    private void sendForgotPasswordRequest(String email) {
        RequestCallback callbackListener = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                // The loading dialog opened here is closed again at the start of both onSuccess
                // and onError.
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String result) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int responseCode = json.getInt("code");
                    // Code 1 means the email was accepted. The server's msg is shown in an alert
                    // whose OK leads to LoginDialog3. Any other code keeps this dialog open and
                    // puts the code into the title, e.g. code 3 replaces @code with "3".
                    if (responseCode == 1) {
                        String title = LocalizedStrings.popupAlertTitle;
                        String message = json.getString("msg");
                        showAlert(title, message);
                    } else {
                        String message = json.getString("msg");
                        String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(responseCode));
                        VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks code or msg, is reported with the code -99
                    // and the generic connection-failure message.
                    String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(-99));
                    String message = LocalizedStrings.connectFailMsg;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                }
            }

            @Override
            public void onError(int requestCode, String result) {
                VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
                // Every transport failure is shown as 404, whatever requestCode or result the
                // callback receives.
                String title = LocalizedStrings.popupErrorCodeTitle.replace("@code", String.valueOf(404));
                String message = LocalizedStrings.connectFailMsg;
                VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
            }
        };

        // The device id is sent along with the email in the same request.
        String deviceId = SDKUtil.getDeviceId(context);
        AccountApi api = new AccountApi();
        api.sendEmailRequest(email, deviceId, callbackListener);
    }

    // Build content layout
    // Each image is loaded from the classpath, then from assets, then from resources

    public void buildLayout() {
        Bitmap bg;
        Bitmap bgHeader;
        Bitmap bgCenterSlot;
        Bitmap icClose;

        ImageView btnClose;
        ImageView emailIcon;

        RelativeLayout layoutHeader;
        RelativeLayout rlayoutSlotCenter;
        RelativeLayout layoutCenterSlot;
        RelativeLayout btnLayout;

        int headerHeight;
        int space;
        int inputSpace;

        // Any IOException stops the build at that point. Views added before it stay in
        // contentLayout, which is still set as content by the constructor.
        try {
            contentLayout = new LinearLayout(context);
            // Each image is looked up relative to this class's package on the classpath, then in
            // the assets, then as a drawable resource.
            bg = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg.png"));
            // A missing classpath entry or asset yields null, so the R.drawable fallback is
            // reached. The same holds for every image loaded in this method.
            if (bg == null) bg = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            if (bg == null)
            	bg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);

            Drawable bgDrawable = new BitmapDrawable(context.getResources(), bg);
            // 8 dp corner radius for the white rounded background that gives the dialog its
            // visible outline.
            float round = SDKUtil.convertDpToPixel(8, context);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(round);
            drawable.setColor(Color.WHITE);

            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams contentLayoutParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            contentLayout.setLayoutParams(contentLayoutParam);
            contentLayout.setBackground(drawable);

            LinearLayout bodyLayoutMain = new LinearLayout(context);
            LinearLayout.LayoutParams bodyLayoutMainParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            bodyLayoutMainParam.setMargins(0, 0, 0, 0);
            bodyLayoutMain.setLayoutParams(bodyLayoutMainParam);
            bodyLayoutMain.setOrientation(LinearLayout.VERTICAL);
            bodyLayoutMain.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.addView(bodyLayoutMain);

            // The header takes a quarter of the height, and the two rows added below take 1.5
            // header heights each, so the three fill dialogHeight. For example, 600 px gives 150 +
            // 225 + 225, with inputSpace 150 / 8 = 18.
            headerHeight = dialogHeight / 4;
            space = (int) SDKUtil.convertDpToPixel(15, context);
            inputSpace = headerHeight / 8;

            // With a 150 px header at density 3.0, this gives 150 × 0.09 = 13.5. The title then
            // uses 15.5 sp, the input 12.5 sp and the button 13.5 sp.
            baseTextSize = (float) (headerHeight * scaleForDensity(0.15));

            bgHeader = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_header.png"));
            if (bgHeader == null) bgHeader = SDKUtil.decodeAsset(getContext(), "sdk_bg_header.png");
            if (bgHeader == null)
            	bgHeader = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_header);
            Drawable bgHeaderDrawable = new BitmapDrawable(context.getResources(), bgHeader);
            layoutHeader = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutHeaderParam = new RelativeLayout.LayoutParams(dialogWidth, headerHeight);
            layoutHeaderParam.setMargins(0, 0, 0, 0);
            layoutHeader.setLayoutParams(layoutHeaderParam);
            bodyLayoutMain.addView(layoutHeader);

            TextView lblTitle = new TextView(context);
            RelativeLayout.LayoutParams lblTitleParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lblTitleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            lblTitle.setLayoutParams(lblTitleParam);
            lblTitle.setText(LocalizedStrings.forgotPassTitle);
            lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + 2);
            lblTitle.setTypeface(boldFont);
            lblTitle.setTextColor(Color.parseColor(UiConfig.textColorDark));
            layoutHeader.addView(lblTitle);

            // The leading slash makes this path absolute from the classpath root. The other images
            // are looked up relative to this class's package.
            icClose = SDKUtil.decodeStream(getClass().getResourceAsStream("/icons/sdk_ic_back.png"));
            if (icClose == null) icClose = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
            if (icClose == null)
            	icClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_back);
            btnClose = new ImageView(context);
            // This id must stay 1 to match the first case in onClick.
            btnClose.setId(1);
            RelativeLayout.LayoutParams btnCloseParam = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
            btnCloseParam.addRule(RelativeLayout.CENTER_VERTICAL);
            btnCloseParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnClose.setLayoutParams(btnCloseParam);
            // The padding leaves a small centered area for the unscaled icon. With a 150 px
            // header, the padding is 25 on the left and 50 on the other sides, leaving 75 × 50 px.
            btnClose.setPadding(headerHeight / 6, (headerHeight / 3), headerHeight / 3, headerHeight / 3);
            btnClose.setScaleType(ImageView.ScaleType.CENTER);
            btnClose.setAdjustViewBounds(true);

            btnClose.setImageBitmap(icClose);
            btnClose.setBackgroundColor(Color.TRANSPARENT);
            btnClose.setOnClickListener(this);
            layoutHeader.addView(btnClose);

            rlayoutSlotCenter = new RelativeLayout(context);
            // This row centers the input slot vertically inside a height of 1.5 header heights.
            RelativeLayout.LayoutParams rlayoutSlotCenterParam = new RelativeLayout.LayoutParams(dialogWidth, (int) (headerHeight * 1.5));
            rlayoutSlotCenter.setLayoutParams(rlayoutSlotCenterParam);
            bodyLayoutMain.addView(rlayoutSlotCenter);

            icClose = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            if (icClose == null) icClose = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            if (icClose == null)
            	icClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
            new BitmapDrawable(context.getResources(), icClose);
            bgCenterSlot = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
            if (bgCenterSlot == null) bgCenterSlot = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
            if (bgCenterSlot == null)
            	bgCenterSlot = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly);
            // The viewonly image is the background of the email slot built next.
            Drawable inputEmailDrawable = new BitmapDrawable(context.getResources(), bgCenterSlot);

            //Login Info
            layoutCenterSlot = new RelativeLayout(context);
            layoutCenterSlot.setId(2);

            // The slot is inset by 15 dp on each side and is one header tall. The send button
            // below uses the same width, so the two line up.
            RelativeLayout.LayoutParams layoutCenterSlotParam = new RelativeLayout.LayoutParams(dialogWidth - (space * 2), headerHeight);
            layoutCenterSlotParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutCenterSlotParam.setMargins(0, 0, 0, 0);
            layoutCenterSlot.setPadding(space / 2, 0, space / 2, 0);
            layoutCenterSlot.setLayoutParams(layoutCenterSlotParam);
            layoutCenterSlot.setBackground(inputEmailDrawable);
            rlayoutSlotCenter.addView(layoutCenterSlot);

            Bitmap icEmail = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_ic_email.png"));
            if (icEmail == null) icEmail = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
            if (icEmail == null)
    			icEmail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_email);
            emailIcon = new ImageView(context);
            emailIcon.setId(3);
            // The email icon is a square a third of the header height, centered vertically at the
            // slot's left edge.
            RelativeLayout.LayoutParams icon1Param = new RelativeLayout.LayoutParams(headerHeight / 3, headerHeight / 3);
            icon1Param.addRule(RelativeLayout.CENTER_VERTICAL);
            icon1Param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            icon1Param.setMargins(0, 0, 0, 0);
            emailIcon.setPadding(0, 0, 0, 0);
            emailIcon.setLayoutParams(icon1Param);
            emailIcon.setImageBitmap(icEmail);
            layoutCenterSlot.addView(emailIcon);

            this.emailInput = new EditText(context);
            RelativeLayout.LayoutParams emailLgParam = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
            emailLgParam.addRule(RelativeLayout.CENTER_VERTICAL);
            // This rule only resolves because emailIcon was given id 3 earlier. Without an id,
            // RelativeLayout could not place the field to the right of the icon.
            emailLgParam.addRule(RelativeLayout.RIGHT_OF, emailIcon.getId());
            emailLgParam.setMargins(0, 0, 0, 0);
            emailInput.setLayoutParams(emailLgParam);
            emailInput.setPadding(inputSpace, 0, 0, 0);
            emailInput.setHint(LocalizedStrings.forgotPassAccount);
            emailInput.setHintTextColor(Color.parseColor(UiConfig.overlayColor));
            emailInput.setSingleLine(true);
            emailInput.setBackgroundColor(Color.TRANSPARENT);
            emailInput.setTextColor(Color.BLACK);
            emailInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize - 1);
            emailInput.setTypeface(semiBoldFont);
            // The no-extract flag stops the full-screen landscape editor from covering the dialog.
            // The action key shows Done.
            emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            layoutCenterSlot.addView(emailInput);

            btnLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams btnLayoutParam = new RelativeLayout.LayoutParams(dialogWidth, (int) (headerHeight * 1.5));
            btnLayout.setLayoutParams(btnLayoutParam);
            bodyLayoutMain.addView(btnLayout);

            bgCenterSlot = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            if (bgCenterSlot == null)
            	bgCenterSlot = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            if (bgCenterSlot == null)
        		bgCenterSlot = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);

            Drawable drawableBtn = new BitmapDrawable(context.getResources(), bgCenterSlot);

            // The corner radius below reuses the 6 dp padding value, so the button is rounded more
            // tightly than the dialog's 8 dp.
            int btnWidth = dialogWidth - (space * 2);
            int padding = (int) SDKUtil.convertDpToPixel(6, context);

            GradientDrawable drawableBtnGone = new GradientDrawable();
            drawableBtnGone.setShape(GradientDrawable.RECTANGLE);
            drawableBtnGone.setCornerRadius(padding);
            drawableBtnGone.setColor(Color.parseColor(UiConfig.alertColor));

            Button btnConfirm = new Button(context);
            // This id must stay 5 to match the send case in onClick.
            btnConfirm.setId(5);
            RelativeLayout.LayoutParams btnConfirmParam = new RelativeLayout.LayoutParams(btnWidth, headerHeight - inputSpace);
            btnConfirmParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            btnConfirmParam.setMargins(0, 0, 0, 0);
            btnConfirm.setPadding(0, 0, 0, 0);
            btnConfirm.setLayoutParams(btnConfirmParam);
            btnConfirm.setBackground(SDKUtil.makeDrawableSelector(drawableBtnGone, drawableBtnGone));
            btnConfirm.setText(LocalizedStrings.forgotPassSendButton);
        	// Clearing the transformation method drops the button's default all-caps styling, so
        	// the localized label shows as written.
        	btnConfirm.setTransformationMethod(null);
            btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
            btnConfirm.setTypeface(semiBoldFont);
            btnConfirm.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.RED));
            btnConfirm.setSelected(true);
            btnConfirm.setOnClickListener(this);
            btnLayout.addView(btnConfirm);

        } catch (IOException e) {
            // an asset could not be opened; the layout stays as built so far
        }
    }

    // Measure dialog contents

    public void measureDialog(int screenWidth, int screenHeight) {
        // On tablets the height is a third of the shorter screen side and the width twice that,
        // e.g. 1200 × 1920 gives 400 × 800. On a 1080 × 1920 portrait phone at density 3, the
        // width is 1080 − 90 = 990 and the height 660. In 1920 × 1080 landscape, the height is 540
        // and the width 1080 − 90 = 990.
        if (SDKUtil.isTablet(context)) {
            dialogHeight = Math.min(screenWidth, screenHeight) / 3;
            dialogWidth = dialogHeight * 2;
        } else {
            if (screenWidth < screenHeight) {
                dialogWidth = screenWidth - (int) SDKUtil.convertDpToPixel(30, context);
                dialogHeight = dialogWidth * 2 / 3;
            } else {
                dialogHeight = (int) (screenHeight * 0.5);
                dialogWidth = (dialogHeight * 2) - (int) SDKUtil.convertDpToPixel(30, context);
            }
        }

        // Read here so it is in place before buildLayout, which the constructor calls next.
        density = context.getResources().getDisplayMetrics().density;
    }

    public void showAlert(String title, String message) {
        // The alert cannot be cancelled, so its OK button is the only way out and always leads to
        // LoginDialog3.
        AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setIcon(0);
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // This does the same as the back icon: it opens LoginDialog3 with the same
                // listener before dismissing this dialog.
                Dialog dlg = new LoginDialog3(context, loginListener);
                dlg.show();
                LoginDialog.this.dismiss();
            }
        });
        alert.show();
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Extra work only happens while an EditText has focus. Other touches pass straight
        // through.
        if (getCurrentFocus() instanceof EditText) {
            // The touch is dispatched first, so views react normally before the keyboard check.
            // Its result is returned unchanged.
            final boolean ret = super.dispatchTouchEvent(ev);

            // Hide the keyboard when the touch ends outside the focused view
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Subtracting w's screen position from the raw touch point gives an offset inside w.
            // Adding getLeft and getTop moves it into the parent's coordinates, which the bounds
            // test uses. For example, raw x 310 with w at screen x 300 and left 40 gives x = 50.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard hides only when a touch ends outside the focused view's bounds. Touches
            // inside keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
            return ret;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids 1 and 5 are the only views that register this listener, so other ids never arrive
        // here.
        switch (v.getId()) {
            case 1: {
                Dialog dlg = new LoginDialog3(context, loginListener);
                dlg.show();
                LoginDialog.this.dismiss();
                break;
            }
            case 5: {
                String strAcc = emailInput.getText().toString();
                // Only an empty field is rejected locally. Any other text, including spaces, goes
                // to the server as typed.
                if (strAcc.length() == 0) {
                    String title = LocalizedStrings.popupErrorTitle;
                    String message = LocalizedStrings.idInvalidMsg0;
                    VmgeSDK.mVmgeSDK.showConfirmDialog(title, message);
                } else {
                    sendForgotPasswordRequest(strAcc);
                }
                break;
            }
        }
    }
}
