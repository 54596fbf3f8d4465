/*
 * Shows a welcome-back card for a user who is already signed in, with their name, the last-login
 * message and up to three buttons, and signs them in automatically after a five second countdown
 * unless they act first. The constructor computes sizes, builds the views and starts the timer, so
 * the countdown runs from construction, not from show(). Both the timer finishing and the next
 * button lead to notifyLoginSuccess. That method reports the login to analytics and to the
 * listener on the UI thread, then closes the dialog. Logout and link account cancel the timer and
 * hand off to another dialog with the same listener.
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
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.R;
import com.calsaza.sdk.VmgeSDK;
import com.calsaza.sdk.models.SDKUtil;

import java.io.IOException;

import static com.calsaza.sdk.VmgeSDK.mVmgeSDK;
import static com.calsaza.sdk.models.UiConfig.accentColor;
import static com.calsaza.sdk.models.UiConfig.alertColor;
import static com.calsaza.sdk.models.UiConfig.hintColor;
import static com.calsaza.sdk.models.UiConfig.isGuest;
import static com.calsaza.sdk.models.UiConfig.screenHeight;
import static com.calsaza.sdk.models.UiConfig.screenWidth;
import static com.calsaza.sdk.models.UiConfig.textColorDark;
import static com.calsaza.sdk.models.LocalizedStrings.welcomeBtnLink;
import static com.calsaza.sdk.models.LocalizedStrings.welcomeBtnLogout;
import static com.calsaza.sdk.models.LocalizedStrings.welcomeBtnNext;
import static com.calsaza.sdk.models.LocalizedStrings.welcomeId;
import static com.calsaza.sdk.models.LocalizedStrings.welcomeTimeDown;
import static com.calsaza.sdk.models.SDKUtil.LastLoginMsg;
import static com.calsaza.sdk.models.SDKUtil.getAccessToken;
import static com.calsaza.sdk.models.SDKUtil.getUserID;
import static com.calsaza.sdk.models.SDKUtil.getUserName;
import static com.calsaza.sdk.models.SDKUtil.makeColorSelector;
import static com.calsaza.sdk.models.SDKUtil.makeDrawableSelector;

public class LoginDialog5 extends Dialog implements View.OnClickListener{
	
	/**
	 * Created and started at the end of buildLayout; it stays null if building stops early, which
	 * is why onClick checks it before cancelling.
	 */
	private CountDownTimer countDownTimer = null;
		
	/**
	 * Must be an Activity, because notifyLoginSuccess casts it in order to post work to the UI
	 * thread.
	 */
	private Context context;
	private VmgeSDK.OnLoginListener loginListener;
	
	// Main layout
	private LinearLayout rootLayout;
	/**
	 * Pixel size of the card, set by computeSize and read by buildLayout.
	 */
	private int contentWidth, contentHeight;
	/**
	 * Screen density, read in computeSize; scaleByDensity uses it to pick a text scale factor.
	 */
	private float density;
	// text infor
	private TextView countdownText = null;
	private TextView lastLoginText = null;
	/**
	 * Text size in dip derived from the header height h; labels use it minus one or two, and
	 * buttons use it as is.
	 */
	float baseTextSize;
	Typeface boldFont;
	Typeface semiBoldFont;
	public LoginDialog5(Context context, VmgeSDK.OnLoginListener listener) {
		super(context);
		this.context = context;
        this.loginListener = listener;

		// Both fonts come from the host app's assets, and createFromAsset throws if a file is
		// missing, so both files must ship with the app.
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Bold.ttf" );
		semiBoldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Muli-SemiBold.ttf" );
		
		// Full screen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// A transparent window background means only the rounded white card is visible, not the
		// dialog's default frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Build layout
		computeSize(screenWidth, screenHeight);
		// Runs after computeSize because every view is sized from contentWidth, contentHeight and
		// density; it also starts the countdown.
		buildLayout();
		setContentView(rootLayout);

		// Block Android hard key
		setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode ==  KeyEvent.KEYCODE_BACK)){
                    // Dialog acts on Back when the key is released, so consuming only ACTION_UP
                    // keeps the dialog open; the press itself passes through.
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        return true;
                    }
                }
                return false;
            }
        });
		// With Back consumed and outside taps ignored, the dialog ends only through its buttons or
		// the timer.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Turns a factor into a density-dependent one so text shrinks on dense screens and grows on
	 * sparse ones: at density 3.0, 0.16 becomes 0.096; at 1.5 it becomes 0.184. Densities from 2.0
	 * up to 3.0, and below 1.0, keep the value unchanged.
	 */
	private double scaleByDensity(double value) {
		if (density >= 4.0) {
			return  value * 0.4;
		} else if (density >= 3.0 && density < 4.0) {
			return value * 0.6;
		} else if (density >= 2.0) {
			return value ;
		} else if (density >= 1.5 && density < 2.0) {
			return value * 1.15;
		} else if (density >= 1.0 && density < 1.5) {
			return  value * 1.35;
		}
		return value;
	}
	/**
	 * Posts the work to the Activity's UI thread. It sets the Firebase user id and logs a login
	 * event, sets the AppsFlyer customer id and tracks a login, then calls the listener and
	 * dismisses. The next button cancels the timer before calling this, so the timer cannot report
	 * a second login afterwards.
	 */
	private void notifyLoginSuccess() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Handle login here 
				mVmgeSDK.setUserIdOnFirebase(getUserID());
				mVmgeSDK.trackingFirebaseEventLogin(getUserID(), getUserName());

				AppsFlyerLib.getInstance().setCustomerUserId(getUserID());
				mVmgeSDK.afTrackEventLogin(context, getUserID(), getUserName());

				// User id, name and token are read from SDKUtil at this moment, not captured when
				// the dialog was built.
				loginListener.onLoginSuccessful(getUserID(), getUserName(),getAccessToken());
				dismiss();
			}
		});
	}

	/**
	 * Sizes the card by device type. On a tablet it is two thirds of the smaller side tall and 50
	 * dp wider than tall. A portrait phone uses the width less 30 dp, at a 4:3 shape. A landscape
	 * phone uses 80% of the height, with a width 1.25 times that. For example, a landscape phone
	 * of 1920 by 1080 gets a height of 864 and a width of 1080.
	 */
	public void computeSize(int screenWidth, int screenHeight){
		if(SDKUtil.isTablet(context))
		{
			this.contentHeight = Math.min(screenWidth, screenHeight) * 2 / 3;
			this.contentWidth = this.contentHeight +(int)SDKUtil.convertDpToPixel(50, context);
		}
		else
		{
			if(screenWidth < screenHeight) // Portrait
			{
				this.contentWidth = screenWidth - (int)SDKUtil.convertDpToPixel(30, context);
				this.contentHeight = (int)(this.contentWidth * 0.75);
			}
			else // Landscape
			{
				this.contentHeight = (int)(screenHeight * 0.8);
				this.contentWidth = (int)(this.contentHeight * 1.25);
			}
		}
		// Density is only set here, so scaleByDensity gives scaled results only after computeSize
		// has run.
		this.density = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Stacks three rows under rootLayout: a header of height h, a center of 3.5h that holds the
	 * account box and the button frame, and a footer of 1.1h with logout and the optional link
	 * button. Here h is one sixth of contentHeight. The method ends by starting the countdown.
	 */
	public void buildLayout() {
		try {
			rootLayout= new LinearLayout(context);

			float radius = SDKUtil.convertDpToPixel(8, context);
			GradientDrawable roundedCornerBackground = new GradientDrawable();
			roundedCornerBackground.setShape(GradientDrawable.RECTANGLE);
			roundedCornerBackground.setCornerRadius(radius);
			roundedCornerBackground.setColor(Color.WHITE);

			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			rootLayout.setLayoutParams(lParams1);
			rootLayout.setBackground(roundedCornerBackground);
			
			LinearLayout contentView = new LinearLayout(context);
			LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(contentWidth, contentHeight);
			lParams2.setMargins(0, 0, 0, 0);
			contentView.setLayoutParams(lParams2);
			contentView.setOrientation(LinearLayout.VERTICAL);
			contentView.setGravity(Gravity.CENTER_HORIZONTAL);
			rootLayout.addView(contentView);
			
			// With contentHeight 864, h is 144 and margin is 18; at density 3.0, baseTextSize is
			// 0.096 * 144, about 13.8 dip.
			int h = contentHeight/6;
        	int pad = (int)SDKUtil.convertDpToPixel(15, context);
        	int margin = h/8;
        	int cornerRadius = (int)SDKUtil.convertDpToPixel(6, context);
        	baseTextSize = (float)(scaleByDensity(0.16)*h);

        	// --- BACKGROUND HEADER ---------------------------------------------------------------------------
			// Header background
			Bitmap headerBackgroundBitmap = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_header.png"));
			// Each image is tried first as a classpath resource under this class's package, then
			// as an app asset, then as the bundled drawable.
			if (headerBackgroundBitmap==null)
			{
				headerBackgroundBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_header.png");
			}
			if (headerBackgroundBitmap==null)
			{
				headerBackgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_header);
			}
			BitmapDrawable headerBackground = new BitmapDrawable(context.getResources(), headerBackgroundBitmap);

			RelativeLayout headerView = new RelativeLayout(context);
			LinearLayout.LayoutParams rParams3 = new LinearLayout.LayoutParams(contentWidth, h);
			headerView.setLayoutParams(rParams3);
			contentView.addView(headerView);
        	
			// --- BACKGROUND CENTER ---------------------------------------------------------------------------
			// Center background		
			Bitmap centerBackgroundBitmap = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_center.png"));
			if (centerBackgroundBitmap==null)
			{
				centerBackgroundBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
			}
			if (centerBackgroundBitmap==null)
			{
				centerBackgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
			}
			BitmapDrawable centerBackground = new BitmapDrawable(context.getResources(), centerBackgroundBitmap);

			RelativeLayout centerView = new RelativeLayout(context);
			RelativeLayout.LayoutParams rParams4 = new RelativeLayout.LayoutParams(contentWidth, (int)(h*3.5));
			centerView.setLayoutParams(rParams4);
			contentView.addView(centerView);
        	
			int titleHeight = (int)(h *1.75);
        	RelativeLayout titleView = new RelativeLayout(context);
        	// Numeric ids let RelativeLayout rules point at views (buttonFrame sits BELOW id 1)
        	// and let onClick tell buttons apart; ids 6, 8 and 9 must match the cases in onClick.
        	titleView.setId(1);
			RelativeLayout.LayoutParams rParams5 = new RelativeLayout.LayoutParams(contentWidth, titleHeight);
			rParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams5.setMargins(0, 0, 0, 0);
			titleView.setPadding(pad, 0, pad, 0);
			titleView.setLayoutParams(rParams5);
			centerView.addView(titleView);
        	
			// View only background
			Bitmap viewOnlyBackgroundBitmap = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
			if (viewOnlyBackgroundBitmap==null)
			{
				viewOnlyBackgroundBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly.png");
			}
			if (viewOnlyBackgroundBitmap==null)
			{
				viewOnlyBackgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly);
			}
			BitmapDrawable viewOnlyBackground = new BitmapDrawable(context.getResources(), viewOnlyBackgroundBitmap);

			// The account box is half an h shorter than the title row: with h 144, 252 minus 72
			// gives 180 px, and the clock icon is a quarter of that, 45 px square.
			int accountHeight = titleHeight-(int)(h * 0.5);
			LinearLayout accountLayout = new LinearLayout(context);
			accountLayout.setId(2);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(contentWidth - (2 * pad),accountHeight);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.setMargins(0, 0, 0, 0);

			accountLayout.setPadding(pad/2,0,pad/2,0);
			accountLayout.setLayoutParams(rlp);
			accountLayout.setBackground(viewOnlyBackground);
			accountLayout.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
			accountLayout.setOrientation(LinearLayout.VERTICAL);

			titleView.addView(accountLayout);

			// Username text
			TextView usernameText = new TextView(context);
			usernameText.setId(3);
			LinearLayout.LayoutParams lparamUser = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lparamUser.setMargins(0, 0, 0, 0);
			usernameText.setPadding(pad/2,0,pad/2,0);
			usernameText.setLayoutParams(lparamUser);
			usernameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 1);
			usernameText.setTypeface(this.semiBoldFont);
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
			// textColorDark, hintColor, alertColor and accentColor must all be valid color
			// strings.
			usernameText.setTextColor(Color.parseColor(textColorDark));
			// String.replace throws on a null replacement, so getUserName must return non-null
			// here; every occurrence of the placeholder is replaced.
			usernameText.setText(welcomeId.replace("@username", getUserName()));
			usernameText.setMaxLines(1);
			usernameText.setEllipsize(TextUtils.TruncateAt.END);

			accountLayout.addView(usernameText);

			// Last login text
			RelativeLayout lastLoginView = new RelativeLayout(context);

			LinearLayout.LayoutParams lparamLastLogin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lastLoginView.setPadding(pad/2,0,pad/2,0);
			lastLoginView.setLayoutParams(lparamLastLogin);

			accountLayout.addView(lastLoginView);

			// The leading slash makes this path start at the classpath root, while the other
			// images resolve relative to this class's package.
			Bitmap clockBitmap = SDKUtil.decodeStream(getClass().getResourceAsStream("/icons/sdk_ic_clock.png"));
			if (clockBitmap==null)
			{
				clockBitmap = SDKUtil.decodeAsset(getContext(), "sdk_ic_clock.png");
			}
			if (clockBitmap==null)
			{
				clockBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_clock);
			}
			ImageView iconClock = new ImageView(context);
			iconClock.setId(4);

			RelativeLayout.LayoutParams rlpIcon = new RelativeLayout.LayoutParams(accountHeight/4, accountHeight/4);
			rlpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
			rlpIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlpIcon.setMargins(0, 0, pad/4, 0);

			iconClock.setPadding(0,0,0,0);
			iconClock.setLayoutParams(rlpIcon);
			iconClock.setImageBitmap(clockBitmap);
			lastLoginView.addView(iconClock);

			lastLoginText = new TextView(context);
			lastLoginText.setId(5);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Placed to the right of the clock, whose id must be set before this rule can refer to
			// it.
			rp.addRule(RelativeLayout.RIGHT_OF, iconClock.getId());
			rp.setMargins(0, 0, 0, 0);

			lastLoginText.setPadding(0,0,0,0);
			lastLoginText.setLayoutParams(rp);
			lastLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 2);
			lastLoginText.setTypeface(this.semiBoldFont);
			lastLoginText.setTextColor(Color.parseColor(hintColor));
			lastLoginText.setText(LastLoginMsg);

			lastLoginView.addView(lastLoginText);
			
			// Button freame
			RelativeLayout buttonFrame = new RelativeLayout(context);

			RelativeLayout.LayoutParams rParams6 = new RelativeLayout.LayoutParams(contentWidth, (int)(h *2.15));
			// The title row has id 1, so the button frame starts directly below it inside
			// centerView.
			rParams6.addRule(RelativeLayout.BELOW, titleView.getId());
			rParams6.setMargins(0, 0, 0, 0);
			titleView.setPadding(0, 0, 0, 0);
			buttonFrame.setLayoutParams(rParams6);

			centerView.addView(buttonFrame);
			
			int w = contentWidth-(2 * pad);
			// The button is slightly shorter than h: with h 144 and margin 18, it is 144 - 9 = 135
			// px.
			int button_h = h - margin/2;
			
			// Login button
			GradientDrawable shapeLoginButton = new GradientDrawable();
			shapeLoginButton.setShape(GradientDrawable.RECTANGLE);
			shapeLoginButton.setCornerRadius(cornerRadius);
			shapeLoginButton.setColor(Color.parseColor(alertColor));
			
			Button loginButton = new Button(context);
			loginButton.setId(6);
			RelativeLayout.LayoutParams rParams7 = new RelativeLayout.LayoutParams(w, button_h);
			rParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams7.setMargins(0, 0, 0, 0);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setLayoutParams(rParams7);
			loginButton.setBackground(makeDrawableSelector(shapeLoginButton, shapeLoginButton));
			loginButton.setText(welcomeBtnNext);
			// Clearing the transformation removes any all-caps styling the theme gives buttons, so
			// the label shows as written.
			loginButton.setTransformationMethod(null);
			loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
			loginButton.setTypeface(this.boldFont);
			loginButton.setTextColor(makeColorSelector(Color.WHITE, Color.RED));
			loginButton.setSelected(true);
			loginButton.setOnClickListener(this);
			buttonFrame.addView(loginButton);
			
			// Countdown text
			countdownText = new TextView(context);
			countdownText.setId(7);
			RelativeLayout.LayoutParams rParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rParams8.setMargins(0, 0, 0, 0);
			countdownText.setPadding(0, 0, 0, 0);
			countdownText.setLayoutParams(rParams8);
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize -1);
			countdownText.setTypeface(this.semiBoldFont);
			countdownText.setTextColor(Color.parseColor(hintColor));			
			buttonFrame.addView(countdownText);

			// --- BACKGROUND FOOTER ---------------------------------------------------------------------------
			// Footer background			
			Bitmap footerBackgroundBitmap = SDKUtil.decodeStream(getClass().getResourceAsStream("icons/sdk_bg_footer.png"));
			if (footerBackgroundBitmap==null)
			{
				footerBackgroundBitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg_footer.png");
			}
			if (footerBackgroundBitmap==null)
			{
				footerBackgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_footer);
			}
			BitmapDrawable footerBackground = new BitmapDrawable(context.getResources(), footerBackgroundBitmap);

			RelativeLayout footerView = new RelativeLayout(context);
			RelativeLayout.LayoutParams rParams30 = new RelativeLayout.LayoutParams(contentWidth, (int)(h*1.1));
			rParams30.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			footerView.setLayoutParams(rParams30);
			contentView.addView(footerView);
			
			// Footer button frame
			w = contentWidth-(2 * pad);
        	// With isGuest, the footer holds two half-width buttons: link account on the right,
        	// logout on the left. Otherwise logout alone takes the full width, centered.
        	w/=(isGuest)?2:1;

        	// link account button
        	if(isGuest){
    			// Created only for guests; without it no view has id 9, so that case in onClick is
    			// never reached.
    			Button linkAccountButton = new Button(context);
    			linkAccountButton.setId(9);
    			RelativeLayout.LayoutParams rParams10 = new RelativeLayout.LayoutParams(w, h);
    			rParams10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    			rParams10.addRule(RelativeLayout.CENTER_VERTICAL);
    			rParams10.setMargins(0, 0, 0, 0);
    			linkAccountButton.setPadding(0, 0, 0, 0);
    			linkAccountButton.setLayoutParams(rParams10);
    			linkAccountButton.setText(welcomeBtnLink);
    			linkAccountButton.setTransformationMethod(null);
    			linkAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
    			linkAccountButton.setTypeface(this.semiBoldFont);
				linkAccountButton.setTextColor(makeColorSelector(Color.parseColor(textColorDark), Color.RED));
    			linkAccountButton.setBackgroundColor(Color.TRANSPARENT);
    			linkAccountButton.setSelected(true);
    			linkAccountButton.setOnClickListener(this);
    			footerView.addView(linkAccountButton);    			
        	}
        	
        	// Logout button
			Button logoutButton = new Button(context);
			logoutButton.setId(8);
			RelativeLayout.LayoutParams rParams11 = new RelativeLayout.LayoutParams(w, h);
			if(isGuest){
				rParams11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rParams11.addRule(RelativeLayout.CENTER_VERTICAL);
			} else
				rParams11.addRule(RelativeLayout.CENTER_IN_PARENT);
			rParams11.setMargins(0, 0, 0, 0);
			logoutButton.setPadding(0, 0, 0, 0);
			logoutButton.setLayoutParams(rParams11);
			logoutButton.setText(welcomeBtnLogout);
			logoutButton.setTransformationMethod(null);
			logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
			logoutButton.setTypeface(this.semiBoldFont);
			logoutButton.setTextColor(makeColorSelector(Color.parseColor(accentColor), Color.RED));
			logoutButton.setBackgroundColor(Color.TRANSPARENT);
			logoutButton.setSelected(true);
			logoutButton.setOnClickListener(this);	
			footerView.addView(logoutButton);
			
			// Load login automatically
			countDownTimer = new CountDownTimer(5000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, so a tick at 4990 ms shows 4s; the text is
					// welcomeTimeDown followed by the seconds and "s".
					int remain_sec = (int)(millisUntilFinished / 1000);
					countdownText.setText(welcomeTimeDown + remain_sec + "s");		
				}
				
				@Override
				public void onFinish() {
					// This is the automatic login, reached when no button was pressed within five
					// seconds.
					notifyLoginSuccess();
				}
			};
			
			// Counting starts during construction, so any delay before show() uses up part of the
			// five seconds.
			countDownTimer.start();
		} catch (IOException e) {
			// If a decode throws here, the views after that point and the timer are never created,
			// so countDownTimer stays null and no automatic login happens.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Ids come from buildLayout: 6 is next, 8 is logout and 9 is link account. Each case
		// cancels the timer first, so onFinish cannot fire after the user has chosen.
		switch(v.getId())
		{			
			case 6:	//Button NEXT
				
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				notifyLoginSuccess();
				break;
				
			case 8:	//Button LOGOUT
				
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				// Logs out, then reopens the login view with the same listener, so the caller
				// still hears about whichever login follows.
				mVmgeSDK.logout(null);
				mVmgeSDK.showLoginView(context, loginListener);
				dismiss();
				break;
				
			case 9:	//Button LINK ACCOUNT
				
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				// The same listener is passed on, so linking ends in the caller's callback; the
				// new dialog is shown before this one closes.
				LoginDialog2 linkAccountDialog = new LoginDialog2(context, loginListener);
				linkAccountDialog.show();
				dismiss();
				break;	
		}
	}
}
