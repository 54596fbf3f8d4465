/*
 * Shows a registration form as a borderless dialog and drives the account creation that follows
 * it. The constructor sizes the dialog with updateSize, then createRootLayout and buildForm build
 * the whole view tree in code from those sizes, so that order is required. Tapping register copies
 * the trimmed inputs into fields, validates username, password and email, and calls register(). On
 * success register() stores an access token and runs login(), which verifies the session, saves
 * the user data and replaces this dialog with LoginDialog5, while the back arrow returns to
 * LoginDialog3. The network callbacks cast context to Activity, and every error is shown through
 * VmgeSDK's confirm dialog.
 */
package com.calsaza.sdk.login;

import android.app.Activity;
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

import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.api.AccountApi;
import com.calsaza.sdk.callback.RequestCallback;
import com.calsaza.sdk.models.LinkMovementHandler;
import com.calsaza.sdk.models.LocalizedStrings;
import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;
import com.calsaza.sdk.models.UiConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog4 extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	/**
	 * The three fields are created in buildForm and stay null until createRootLayout has run;
	 * onClick reads their text.
	 */
	private EditText usernameField, passwordField, emailField;
	private ImageView eyeToggle;
	/**
	 * These hold the trimmed inputs copied on each register tap; register() and the registration
	 * tracking call read them from here, so they must be set before register() runs.
	 */
	private String username, password, email;
	private com.calsaza.sdk.VmgeSDK.OnLoginListener loginListener;

	private LinearLayout rootLayout;
	private LinearLayout contentLayout;
	/**
	 * Pixel size of the dialog, set by updateSize and read by createRootLayout and buildForm; both
	 * stay zero until updateSize runs.
	 */
	private int dialogWidth = 0;
	private int dialogHeight = 0;
	/**
	 * Set in updateSize and read by scaleByDensity, so it must be set before buildForm computes
	 * textSize.
	 */
	private float density;
	/**
	 * Base text size in dp, computed in buildForm; the input fields use one less and the terms
	 * text five less.
	 */
	float textSize;
	Typeface boldFont;
	Typeface semiBoldFont;

	public LoginDialog4(Context context,
			com.calsaza.sdk.VmgeSDK.OnLoginListener loginListener) {
		super(context);
		this.context = context;
		this.loginListener = loginListener;
		boldFont = Typeface
				.createFromAsset(this.context.getAssets(), "fonts/Muli-Bold.ttf");
		semiBoldFont = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/Muli-SemiBold.ttf");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A white drawable with alpha 0 is fully transparent, so only the rounded root background
		// drawn in createRootLayout is visible.
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		cd.setAlpha(0);
		getWindow().setBackgroundDrawable(cd);
		// updateSize must come before createRootLayout because it sets dialogWidth, dialogHeight
		// and density, which buildForm reads; in the other order every size would be zero.
		updateSize(UiConfig.screenWidth, UiConfig.screenHeight);
		createRootLayout();
		setContentView(rootLayout);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// swallow the back key
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// The dialog's own back handling runs on key up, and returning true consumes
					// that event, so the back key never closes the dialog; the down event passes
					// through with false.
					return true;
				}

				return false;
			}
		});

		// With back swallowed and outside touches ignored, the dialog closes only through the back
		// arrow or a successful login.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Xu ly scaleFactor cua tablet & man hinh nho
	 */
	private double scaleByDensity(double size) {
		// Buckets are checked from the highest density down and the first match wins: 4 and above
		// gives 0.4, 3 up to 4 gives 0.6, 2 up to 3 keeps the size, 1.5 up to 2 gives 1.15, 1 up
		// to 1.5 gives 1.35, and below 1 falls through unchanged. For example, density 2.75
		// returns the size as is.
		if (density >= 4.0) {
			return size * 0.4;
		} else if (density >= 3.0 && density < 4.0) {
			return size * 0.6;
		} else if (density >= 2.0) {
			return size;
		} else if (density >= 1.5 && density < 2.0) {
			return size * 1.15;
		} else if (density >= 1.0 && density < 1.5) {
			return size * 1.35;
		}
		return size;
	}

	/**
	 * Requests a session check through AccountApi.verifySession. On code 1 it stores the returned
	 * user data and swaps this dialog for LoginDialog5. register() calls it after storing a fresh
	 * access token.
	 */
	private void login() {
		RequestCallback rv = new RequestCallback() {

			@Override
			public void onStart(int requestId) {
				// show loading
				VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
			}

			@Override
			public void onSuccess(int requestId, final String s) {
				// get response value
				VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
				// The cast runs outside the try, so context must be an Activity; it is needed to
				// post the dialog switch to the UI thread.
				Activity activity = (Activity) context;
				try {
					JSONObject json = new JSONObject(s);
					int retCode = json.getInt("code");
					if (retCode == 1) {
						JSONObject j = json.getJSONObject("data");
						// A missing key makes getString or getBoolean throw JSONException, which
						// lands in the catch below with code -99; values read before the missing
						// key are already stored by then.
						SDKUtil.LastLoginMsg = j.getString("lastloginmsg");
						SDKUtil.setUserID(j.getString("userid"));
						String userName = j.getString("username");
						SDKUtil.setUserName(userName);
						PrefsStore.setUserName(context, userName);

						UiConfig.isGuest = j.getBoolean("isguest");
						PrefsStore.setGuest(context, UiConfig.isGuest);

						// Dismissing and showing the next dialog touch views, so both are posted
						// with runOnUiThread whichever thread delivers the callback.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismiss();
								// Login success , show popup start game
								new LoginDialog5(context, loginListener).show();
							}
						});
					} else {
						String strMessage = json.getString("msg");
						// Any code other than 1 counts as a failed login. The listener is told,
						// and the server's msg is shown under the error title with @code replaced
						// by the code; code 3, for example, puts "3" in the title.
						loginListener.onLoginFailed();
						String title = LocalizedStrings.popupErrorCodeTitle
								.replace("@code", String.valueOf(retCode));
						VmgeSDK.mVmgeSDK.showConfirmDialog(title, strMessage);
					}
				} catch (JSONException e) {
					loginListener.onLoginFailed();
					String title = LocalizedStrings.popupErrorCodeTitle
							.replace("@code", String.valueOf(-99));
					String content = LocalizedStrings.connectFailMsg;
					VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
				}
			}

			@Override
			public void onError(int requestId, String s) {
				// connect fail
				VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
				// Transport errors always show 404 in the title, whatever the cause; the error
				// text s is not displayed.
				String title = LocalizedStrings.popupErrorCodeTitle.replace(
						"@code", String.valueOf(404));
				String content = LocalizedStrings.connectFailMsg;
				VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			}
		};
		AccountApi accountApi = new AccountApi();
		accountApi.verifySession(context, rv);
	}

	/**
	 * Only an empty string is rejected. The caller passes the trimmed email, so input made only of
	 * spaces fails too, while any other text passes, even without an @.
	 */
	private boolean checkNotEmpty(String strEmail) {
		if (strEmail.length() == 0) {
			String title = LocalizedStrings.popupAlertTitle;
			String content = LocalizedStrings.emailInvalidMsg1;
			VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the trimmed username, password and email, with the device id, through
	 * AccountApi.register. On code 1 the access token is stored and login() runs, so a
	 * registration ends in the same session check and LoginDialog5 switch as a login.
	 */
	private void register() {
		RequestCallback rv = new RequestCallback() {

			@Override
			public void onStart(int requestId) {
				// show loading
				VmgeSDK.mVmgeSDK.showLoadingDialog(context, true);
			}

			@Override
			public void onSuccess(int requestId, String s) {
				// get response value
				try {
					JSONObject json = new JSONObject(s);
					int retCode = json.getInt("code");
					if (retCode == 1) {
						JSONObject j = json.getJSONObject("data");
						// userid is optional; when it is present, a registration event is tracked
						// with it and the username field.
						if (j.has("userid")) {
							String userid = j.getString("userid");
							VmgeSDK.mVmgeSDK.afTrackEventRegis(context, userid, username);
						}
						// A missing access_token throws JSONException and is reported as code -99
						// even though the server answered with code 1.
						String strAccessToken = j.getString("access_token");
						SDKUtil.setAccessToken(strAccessToken);
						PrefsStore.setAccessToken(context, strAccessToken);

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// login() runs only after the token is stored in both places. The
								// loading dialog stays up here; login's onStart shows it again and
								// its callbacks hide it.
								login();
							}
						});

					} else {
						// On this path the loader is hidden and the error is shown; the login
						// listener is not called here.
						VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
						String strMessage = json.getString("msg");
						String title = LocalizedStrings.popupErrorCodeTitle
								.replace("@code", String.valueOf(retCode));
						VmgeSDK.mVmgeSDK.showConfirmDialog(title, strMessage);
					}
				} catch (JSONException e) {
					VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
					String title = LocalizedStrings.popupErrorCodeTitle
							.replace("@code", String.valueOf(-99));
					String content = LocalizedStrings.connectFailMsg;
					VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
				}
			}

			@Override
			public void onError(int requestId, String s) {
				// connect fail
				VmgeSDK.mVmgeSDK.showLoadingDialog(context, false);
				String title = LocalizedStrings.popupErrorCodeTitle.replace(
						"@code", String.valueOf(404));
				String content = LocalizedStrings.connectFailMsg;
				VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			}
		};
		String deviceId = SDKUtil.getDeviceId(context);
		AccountApi accountApi = new AccountApi();
		accountApi.register(username, password, deviceId, email, rv);
	}

	/**
	 * Length is counted after trimming, so "  abc12 " counts as 5 and is rejected; 6 or more
	 * characters pass with no other rule.
	 */
	private boolean checkPasswordLength(String strPass) {
		if (strPass.length() < 6) {
			String title = LocalizedStrings.popupAlertTitle;
			String content = LocalizedStrings.passwordInvalidMsg1;
			VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Length is checked before content, so only one alert appears. "ab_1" fails on length with
	 * idInvalidMsg1, "abc_123" passes length but fails the ASCII letters-and-digits pattern with
	 * idInvalidMsg2, and "abc123" passes.
	 */
	private boolean checkUsername(String strUsername) {
		if (strUsername.length() < 6) {
			// Alert >= 6 characters
			String title = LocalizedStrings.popupAlertTitle;
			String content = LocalizedStrings.idInvalidMsg1;
			VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			return false;
		} else if (!strUsername.matches("[a-zA-Z0-9]*")) {
			// Alert only letter, digit
			String title = LocalizedStrings.popupAlertTitle;
			String content = LocalizedStrings.idInvalidMsg2;
			VmgeSDK.mVmgeSDK.showConfirmDialog(title, content);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the view tree inside rootLayout: a header with the title and back arrow, three
	 * icon-plus-field rows, and a block with the register button and the terms text. Every size
	 * comes from dialogWidth, dialogHeight, density and SDKUtil dp conversions, so updateSize must
	 * have run. The view ids set here are the ones onClick switches on and the RelativeLayout
	 * rules refer to.
	 */
	private void buildForm() {
		try {
			int iUnitH, iMargin, iPadding;

			// contentLayout gets the full dialog size, and its three blocks stack top to bottom in
			// the order they are added.
			contentLayout = new LinearLayout(context);
			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(dialogWidth,
					dialogHeight);
			mainParams.setMargins(0, 0, 0, 0);
			contentLayout.setLayoutParams(mainParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rootLayout.addView(contentLayout);

			// The dialog height is split into six units. The header takes 0.95, the fields 3.25
			// and the buttons 1.75, 5.95 units in all. For example, dialogHeight 900 gives iUnitH
			// 150, iMargin 18 and iFieldH 132.
			iUnitH = dialogHeight / 6;
			iPadding = (int) SDKUtil.convertDpToPixel(15, context);
			// Each row gives up one margin for spacing, so a row plus its margin fills exactly one
			// unit.
			iMargin = iUnitH / 8;
			int iFieldH = iUnitH - iMargin;
			int iButtonRadius = (int) SDKUtil.convertDpToPixel(6, context);
			float iHeaderRadius = SDKUtil.convertDpToPixel(8, context);

			GradientDrawable headerShape = new GradientDrawable();
			headerShape.setShape(GradientDrawable.RECTANGLE);
			// The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
			// so only the two top corners are rounded; the transparent fill lets the root
			// background show through.
			headerShape.setCornerRadii(new float[] { iHeaderRadius,
					iHeaderRadius, iHeaderRadius, iHeaderRadius, 0, 0, 0, 0 });
			headerShape.setColor(Color.TRANSPARENT);

			RelativeLayout headerLayout;
			RelativeLayout.LayoutParams layoutParams;

			Bitmap bViewOnly;
			BitmapDrawable dViewOnly;

			ImageView ivBack;
			Bitmap bBack;

			// The result is a dp text size taken from a pixel height. For example, dialogHeight
			// 900 gives iUnitH 150, and at density 3 that is 0.15 * 0.6 * 150 = 13.5 dp.
			textSize = (float) (scaleByDensity(0.15) * iUnitH);
			// buildForm Header
			headerLayout = new RelativeLayout(context);
			layoutParams = new RelativeLayout.LayoutParams(dialogWidth,
					(int) (iUnitH * 0.95));
			layoutParams.setMargins(0, 0, 0, 0);
			headerLayout.setBackground(headerShape);
			headerLayout.setLayoutParams(layoutParams);
			contentLayout.addView(headerLayout);

			TextView tvTitle = new TextView(context);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setLayoutParams(layoutParams);
			tvTitle.setText(LocalizedStrings.regisTitle);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			tvTitle.setTypeface(boldFont);
			tvTitle.setTextColor(Color.parseColor(UiConfig.textColorDark));
			headerLayout.addView(tvTitle);

			// Each icon is looked up in three places in turn: a classpath resource beside this
			// class, then an app asset, then the SDK drawable. A later source is tried only when
			// the earlier one gave null.
			bBack = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_back.png"));
			if (bBack == null) {
				bBack = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
			}
			if (bBack == null) {
				bBack = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_back);
			}

			ivBack = new ImageView(context);
			// onClick uses id 1 for the back action, so this id must stay in step with the switch
			// there.
			ivBack.setId(1);
			layoutParams = new RelativeLayout.LayoutParams(iUnitH, iUnitH);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ivBack.setLayoutParams(layoutParams);
			// Padding is one sixth on the left and one third elsewhere. With iUnitH 150 that is
			// 25, 50, 50 and 50 px, leaving a 75 by 50 area for the centered icon.
			ivBack.setPadding(iUnitH / 6, iUnitH / 3, iUnitH / 3, iUnitH / 3);
			ivBack.setScaleType(ImageView.ScaleType.CENTER);
			ivBack.setAdjustViewBounds(true);
			ivBack.setImageBitmap(bBack);
			ivBack.setBackgroundColor(Color.TRANSPARENT);
			ivBack.setOnClickListener(this);
			headerLayout.addView(ivBack);

			// build contentForm
			LinearLayout contentForm = new LinearLayout(context);
			contentForm.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,
					(int) (3.25 * iUnitH)));
			contentForm.setOrientation(LinearLayout.VERTICAL);
			contentForm.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.addView(contentForm);

			bViewOnly = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_bg_viewonly.png"));
			if (bViewOnly == null) {
				bViewOnly = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
			}
			if (bViewOnly == null) {
				bViewOnly = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_bg_viewonly);
			}

			// This one BitmapDrawable is used as the background of all three field rows.
			dViewOnly = new BitmapDrawable(context.getResources(), bViewOnly);

			// username
			RelativeLayout rlUsername = new RelativeLayout(context);
			LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
					dialogWidth - 2 * iPadding, iFieldH);
			rlParams.setMargins(0, 0, 0, iMargin);
			rlUsername.setPadding(iPadding / 2, 0, iPadding / 2, 0);
			rlUsername.setLayoutParams(rlParams);
			rlUsername.setBackground(dViewOnly);
			contentForm.addView(rlUsername);

			Bitmap bUser = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_user.png"));
			if (bUser == null) {
				bUser = SDKUtil.decodeAsset(getContext(), "sdk_ic_user.png");
			}
			if (bUser == null) {
				bUser = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_user);
			}

			ImageView ivUser = new ImageView(context);
			// Ids 2 to 5 exist so the fields can be placed with RIGHT_OF and LEFT_OF against these
			// icons.
			ivUser.setId(2);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					iUnitH / 3, iUnitH / 3);
			layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams2.setMargins(0, 0, 0, 0);
			ivUser.setPadding(0, 0, 0, 0);
			ivUser.setLayoutParams(layoutParams2);
			ivUser.setImageBitmap(bUser);
			rlUsername.addView(ivUser);

			usernameField = new EditText(context);
			RelativeLayout.LayoutParams layoutParamsEditText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			layoutParamsEditText.addRule(RelativeLayout.CENTER_VERTICAL);
			// MATCH_PARENT together with RIGHT_OF makes the field fill the row width left over
			// after the icon.
			layoutParamsEditText.addRule(RelativeLayout.RIGHT_OF, ivUser.getId());
			layoutParamsEditText.setMargins(0, 0, 0, 0);
			usernameField.setLayoutParams(layoutParamsEditText);
			usernameField.setPadding(iPadding / 3, 0, 0, 0);
			usernameField.setHint(LocalizedStrings.regisAccount);
			usernameField.setHintTextColor(Color
					.parseColor(UiConfig.hintColor));
			usernameField.setSingleLine(true);
			usernameField.setBackgroundColor(Color.TRANSPARENT);
			usernameField.setTextColor(Color
					.parseColor(UiConfig.textColorDark));
			usernameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					textSize - 1.0f);
			usernameField.setTypeface(semiBoldFont);
			// IME_FLAG_NO_EXTRACT_UI keeps the field in place instead of opening a full-screen
			// editor in landscape; IME_ACTION_DONE sets the action key.
			usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			rlUsername.addView(usernameField);

			// password
			RelativeLayout rlPassword = new RelativeLayout(context);
			LinearLayout.LayoutParams rlParams2 = new LinearLayout.LayoutParams(
					dialogWidth - 2 * iPadding, iFieldH);
			rlParams2.setMargins(0, iMargin, 0, iMargin);
			rlPassword.setPadding(iPadding / 2, 0, iPadding / 2, 0);
			rlPassword.setLayoutParams(rlParams2);
			rlPassword.setBackground(dViewOnly);
			contentForm.addView(rlPassword);

			Bitmap bLock = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_pass.png"));
			if (bLock == null) {
				bLock = SDKUtil.decodeAsset(getContext(), "sdk_ic_pass.png");
			}
			if (bLock == null) {
				bLock = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_pass);
			}

			ImageView ivLock = new ImageView(context);
			ivLock.setId(3);
			RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
					iUnitH / 3, iUnitH / 3);
			layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams6.setMargins(0, 0, 0, 0);
			ivLock.setPadding(0, 0, 0, 0);
			ivLock.setLayoutParams(layoutParams6);
			ivLock.setImageBitmap(bLock);
			rlPassword.addView(ivLock);

			Bitmap bEye = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_eye.png"));
			if (bEye == null) {
				bEye = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye.png");
			}
			if (bEye == null) {
				bEye = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_eye);
			}

			Bitmap bEyeFocus = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_eye_focus.png"));
			if (bEyeFocus == null) {
				bEyeFocus = SDKUtil.decodeAsset(getContext(), "sdk_ic_eye_focus.png");
			}
			if (bEyeFocus == null) {
				bEyeFocus = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_eye_focus);
			}

			eyeToggle = new ImageView(context);
			// Id 4 routes taps on this icon to the visibility toggle in onClick.
			eyeToggle.setId(4);
			RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(
					iUnitH / 3, iUnitH / 3);
			layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams7.setMargins(0, 0, 0, 0);
			eyeToggle.setPadding(0, 0, 0, 0);

			eyeToggle.setLayoutParams(layoutParams7);
			eyeToggle.setImageDrawable(SDKUtil
					.makeDrawableSelector(
							SDKUtil.toDrawable(context, bEye),
							SDKUtil.toDrawable(context, bEyeFocus)));
			eyeToggle.setOnClickListener(this);

			rlPassword.addView(eyeToggle);

			passwordField = new EditText(context);
			RelativeLayout.LayoutParams layoutParamsEditText2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParamsEditText2.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParamsEditText2.addRule(RelativeLayout.RIGHT_OF, ivLock.getId());
			// With RIGHT_OF the lock and LEFT_OF the eye, the password text sits between the two
			// icons and never runs under the toggle.
			layoutParamsEditText2.addRule(RelativeLayout.LEFT_OF,
					eyeToggle.getId());
			layoutParamsEditText2.setMargins(0, 0, 0, 0);
			passwordField.setLayoutParams(layoutParamsEditText2);
			passwordField.setPadding(iPadding / 3, 0, 0, 0);
			passwordField.setHint(LocalizedStrings.regisPassword);
			passwordField.setHintTextColor(Color
					.parseColor(UiConfig.hintColor));
			passwordField.setSingleLine(true);
			passwordField.setBackgroundColor(Color.TRANSPARENT);
			passwordField.setTextColor(Color
					.parseColor(UiConfig.textColorDark));
			passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					textSize - 1.0f);
			passwordField.setTypeface(semiBoldFont);
			// The flag is set without a text class; masking comes from the transformation method
			// on the next line until onClick replaces the input type.
			passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			passwordField.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			rlPassword.addView(passwordField);

			// email
			RelativeLayout rlEmail = new RelativeLayout(context);
			LinearLayout.LayoutParams rlParams3 = new LinearLayout.LayoutParams(
					dialogWidth - 2 * iPadding, iFieldH);
			rlParams3.setMargins(0, iMargin, 0, iMargin);
			rlEmail.setPadding(iPadding / 2, 0, iPadding / 2, 0);
			rlEmail.setLayoutParams(rlParams3);
			rlEmail.setBackground(dViewOnly);
			contentForm.addView(rlEmail);

			Bitmap bEmail = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_ic_email.png"));
			if (bEmail == null) {
				bEmail = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
			}
			if (bEmail == null) {
				bEmail = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_ic_email);
			}

			ImageView ivEmail = new ImageView(context);
			ivEmail.setId(5);
			RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(
					iUnitH / 3, iUnitH / 3);
			layoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams8.setMargins(3, 0, 0, 0);
			ivEmail.setPadding(0, 0, 0, 0);
			ivEmail.setLayoutParams(layoutParams8);
			ivEmail.setImageBitmap(bEmail);
			rlEmail.addView(ivEmail);

			emailField = new EditText(context);
			RelativeLayout.LayoutParams layoutParamsEditText3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParamsEditText3.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParamsEditText3
					.addRule(RelativeLayout.RIGHT_OF, ivEmail.getId());
			layoutParamsEditText3.setMargins(0, 0, 0, 0);
			emailField.setLayoutParams(layoutParamsEditText3);
			emailField.setPadding(iPadding / 3, 0, 0, 0);
			emailField.setHint(LocalizedStrings.regisEmail);
			emailField.setHintTextColor(Color.parseColor(UiConfig.hintColor));
			emailField.setSingleLine(true);
			emailField.setBackgroundColor(Color.TRANSPARENT);
			emailField.setTextColor(Color.parseColor(UiConfig.textColorDark));
			emailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1.0f);
			emailField.setTypeface(semiBoldFont);
			emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_DONE);
			rlEmail.addView(emailField);

			// Button
			LinearLayout buttonLayout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(
					dialogWidth, (int) (1.75 * iUnitH));
			layoutParams9.setMargins(0, 0, 0, 0);
			buttonLayout.setPadding(0, 0, 0, 0);
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			buttonLayout.setLayoutParams(layoutParams9);
			contentLayout.addView(buttonLayout);

			GradientDrawable shapeRegisButton = new GradientDrawable();
			shapeRegisButton.setShape(GradientDrawable.RECTANGLE);
			shapeRegisButton.setStroke(0,
					Color.parseColor(UiConfig.hintColor));
			shapeRegisButton.setCornerRadius(iButtonRadius);
			shapeRegisButton.setColor(Color.parseColor(UiConfig.alertColor));

			Button btnMain = new Button(context);
			btnMain.setId(6);
			LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(
					dialogWidth - 2 * iPadding, iFieldH - iMargin / 2);
			layoutParams10.setMargins(0, iMargin, 0, iMargin);
			btnMain.setPadding(0, 0, 0, 0);
			btnMain.setLayoutParams(layoutParams10);
			// The same shape is given for both selector states, so the background does not change
			// when pressed; only the text color selector switches between white and dark gray.
			btnMain.setBackground(SDKUtil
					.makeDrawableSelector(shapeRegisButton,
							shapeRegisButton));

			btnMain.setText(LocalizedStrings.regisBtnRegis);
			// A null transformation method shows the label as written instead of the button's
			// default all-caps style.
			btnMain.setTransformationMethod(null);
			btnMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			btnMain.setTypeface(semiBoldFont);
			btnMain.setTextColor(SDKUtil.makeColorSelector(Color.WHITE,
					Color.DKGRAY));
			btnMain.setOnClickListener(this);
			buttonLayout.addView(btnMain);

			TextView tvRegister = new TextView(context);
			tvRegister.setId(7);
			RelativeLayout.LayoutParams layoutParamsRegister = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsRegister.setMargins(0, iMargin / 2, 0, iMargin / 2);
			tvRegister.setPadding(iPadding, 0, iPadding, 0);
			tvRegister.setLayoutParams(layoutParamsRegister);
			// The localized HTML is parsed into spans so that LinkMovementHandler can route taps
			// on its links.
			tvRegister.setText(Html.fromHtml(LocalizedStrings.regisTempMsg2));
			tvRegister.setLinksClickable(true);
			tvRegister.setHighlightColor(Color.TRANSPARENT);
			tvRegister.setMovementMethod(new LinkMovementHandler(
					new LinkMovementHandler.LinkListener() {
						@Override
						public void onLinkClick(String url, LinkMovementHandler.LinkSpan span) {
							WebViewDialog webDialog = null;
							// A link whose url matches regisTempTitle, ignoring case, opens
							// UiConfig.pageTerm; any other link opens UiConfig.pagePolicy.
							if (url
									.equalsIgnoreCase(LocalizedStrings.regisTempTitle)) {
								webDialog = new WebViewDialog(context,
										UiConfig.pageTerm, true);
							} else {
								webDialog = new WebViewDialog(context,
										UiConfig.pagePolicy, true);
							}
							webDialog.show();
						}

						// This one-argument overload has an empty body.
						@Override
						public void onLinkClick(String url) {
						}
					}, context));
			tvRegister.setGravity(Gravity.CENTER);
			tvRegister.setTextColor(Color.parseColor(UiConfig.hintColor));
			// With textSize 13.5 this gives 8.5 dp.
			tvRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 5.0f);
			tvRegister.setTypeface(semiBoldFont);
			buttonLayout.addView(tvRegister);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses the dialog width and height for tablets, portrait and landscape
	 * screens.
	 */
	public void updateSize(int w, int h) {
		// Tablets get a box two thirds of the shorter side tall and 50 dp wider than it is tall;
		// on a 1200 by 1920 screen the height is 800.
		if (SDKUtil.isTablet(context)) {
			dialogHeight = Math.min(w, h) * 2 / 3;
			dialogWidth = dialogHeight
					+ (int) SDKUtil.convertDpToPixel(50, context);
		} else {
			if (w < h) {
				// Portrait phones get a square 30 dp narrower than the screen: with width 1080, if
				// 30 dp is 90 px, the dialog is 990 by 990.
				dialogHeight = w - (int) SDKUtil.convertDpToPixel(30, context);
				dialogWidth = dialogHeight;
			} else {
				// Landscape phones use the height minus 60 dp and a 6:5 width: with height 1080,
				// if 60 dp is 180 px, the dialog is 900 tall and 1080 wide.
				dialogHeight = h - (int) SDKUtil.convertDpToPixel(60, context);
				dialogWidth = dialogHeight * 6 / 5;
			}
		}
		// Density
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * createRootLayout
	 */
	public void createRootLayout() {
		// Any exception here, including one from buildForm, is printed and swallowed, so the
		// constructor still sets rootLayout as the content.
		try {
			rootLayout = new LinearLayout(context);

			Bitmap bMain = SDKUtil.decodeStream(this.getClass()
					.getResourceAsStream("icons/sdk_bg.png"));
			if (bMain == null) {
				bMain = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
			}
			if (bMain == null) {
				bMain = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.sdk_bg);
			}

			BitmapDrawable dMain = new BitmapDrawable(
					context.getResources(), bMain);

			GradientDrawable shapeMainBG = new GradientDrawable();
			shapeMainBG.setShape(GradientDrawable.RECTANGLE);
			shapeMainBG.setCornerRadius(SDKUtil.convertDpToPixel(8,
					context));
			// This rounded rectangle in overlayColor, drawn over the transparent window, is the
			// visible frame of the dialog.
			shapeMainBG.setColor(Color.parseColor(UiConfig.overlayColor));

			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
					dialogWidth, dialogHeight);
			rootLayout.setLayoutParams(mainParams);
			rootLayout.setBackground(shapeMainBG);

			// buildForm must run after rootLayout exists, because it adds contentLayout to it.
			buildForm();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is read before dispatch, so the check below runs only when an EditText had focus
		// as the touch arrived.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// The raw screen point is moved into the coordinates of w's parent by subtracting w's
			// screen offset and adding its left and top. For example, with w at screen x 100, left
			// 20 and right 320, a raw x of 50 gives 50 + 20 - 100 = -30, which is outside w.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];
			// Only a release outside the focused field hides the keyboard. The event is always
			// dispatched first, and its result is returned unchanged.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;

	}

	@Override
	public void onClick(View v) {
		// Ids come from buildForm: 1 is the back arrow, 6 the register button and 4 the eye icon;
		// other ids do nothing.
		switch (v.getId()) {
		case 1:
			// click Back
			LoginDialog3 loginDialog3 = new LoginDialog3(context,
					loginListener);
			loginDialog3.show();
			this.dismiss();
			break;
		case 6:
			// click Regis
			username = usernameField.getText().toString().trim();
			password = passwordField.getText().toString().trim();
			email = emailField.getText().toString().trim();

			// && short-circuits, so the checks run in order and only the first failure's alert is
			// shown; register() runs only when all three pass.
			if (checkUsername(username) && checkPasswordLength(password)
					&& checkNotEmpty(email)) {
				register();
			}

			break;
		case 4:
			// toggle password visibility
			eyeToggle.setSelected(!eyeToggle.isSelected());
			passwordField.setInputType((eyeToggle.isSelected())
					? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Puts the cursor back at the end of the text after the input type changes.
			passwordField.setSelection(passwordField.getText().length());
			break;
		}
	}
}
