/*
 * Shows a web page in a borderless dialog sized to a 16:9 box, with an optional round close button
 * in the top-right corner. The constructor runs computeSize, then buildLayout, which builds the
 * views, turns on JavaScript and loads the URL. Back and outside taps are blocked, so when
 * showCloseButton is false nothing in this class closes the dialog.
 */
package com.calsaza.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsaza.sdk.R;
import com.calsaza.sdk.models.SDKUtil;

import static com.calsaza.sdk.models.UiConfig.screenHeight;
import static com.calsaza.sdk.models.UiConfig.screenWidth;

public class WebViewDialog extends Dialog implements View.OnClickListener{

    private WebView webView;
    private Context context;
    /**
     * Loaded once at the end of buildLayout; later changes to the field do not affect the shown
     * page.
     */
    private String url;
    /**
     * When false, the close button is built but never added to the layout.
     */
    private boolean showCloseButton;

    private LinearLayout container;
    private ProgressBar progressBar;
	/**
	 * Pixel size of the box; computeSize sets width and height before buildLayout reads them.
	 */
	private int width;
    private int height;
    public WebViewDialog(Context context, String url, boolean showCloseButton) {
        super(context);
        this.context = context;
        this.showCloseButton = showCloseButton;
        this.url = url;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // set transparent background
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        // A zero-alpha window background leaves only the page and the close button visible.
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);

        // Full screen
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // Build layout
        computeSize(screenWidth, screenHeight);
        // Must follow computeSize, because both layouts are created with width and height.
        buildLayout();
        setContentView(container);
        
        // Block Android hard key
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode ==  KeyEvent.KEYCODE_BACK)){
                    // Dialog acts on Back when the key is released, so consuming the release alone
                    // keeps the dialog open.
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        return true;
                    }
                }
                return false;
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public void buildLayout() {
        try {
            // Main frame
            GradientDrawable roundedCornerBackground = new GradientDrawable();
            roundedCornerBackground.setShape(GradientDrawable.RECTANGLE);
            roundedCornerBackground.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
            roundedCornerBackground.setColor(Color.TRANSPARENT);


            container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // The container and mainLayout both take the computed size; the web view then fills
            // mainLayout.
            RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(width, height);
            rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(rParams1);
            container.setBackground(roundedCornerBackground);

            RelativeLayout mainLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(width, height);
            mainLayout.setLayoutParams(rParams2);
            mainLayout.setBackgroundColor(Color.TRANSPARENT);
            container.addView(mainLayout);

            // Close button
            int w = Math.min(screenWidth,screenHeight) /12;
            Bitmap buttonBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_close);
            GradientDrawable closeButtonBackground = new GradientDrawable();
            closeButtonBackground.setShape(GradientDrawable.RECTANGLE);
            // w is one twelfth of the smaller screen side; 1080 gives 90 px. A radius of w/2 makes
            // the button a circle, with 18 px margins and 30 px padding around the icon.
            closeButtonBackground.setCornerRadius(w / 2);
            closeButtonBackground.setColor(Color.BLACK);

            ImageView closeButton = new ImageView(context);
            // Id 1 is the only case that onClick handles.
            closeButton.setId(1);
            RelativeLayout.LayoutParams rParams3 = new RelativeLayout.LayoutParams(w, w);
            rParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rParams3.setMargins(0, w / 5, w / 5, 0);
            closeButton.setLayoutParams(rParams3);
            closeButton.setPadding(w / 3, w / 3, w / 3, w / 3);
            closeButton.setScaleType(ImageView.ScaleType.CENTER);
            closeButton.setAdjustViewBounds(true);
            closeButton.setImageBitmap(buttonBitmap);
            closeButton.setBackground(closeButtonBackground);
            closeButton.setOnClickListener(this);
            
            //Progress Bar
            this.progressBar = new ProgressBar(context);
            RelativeLayout.LayoutParams rParams4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.progressBar.setLayoutParams(rParams4);
            this.progressBar.setVisibility(View.GONE);

            // Create WebView
            webView = new WebView(context);
            RelativeLayout.LayoutParams rParams5 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            rParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.setLayoutParams(rParams5);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // Swallow move events so the page cannot be scrolled
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // Uses the system http.agent property as the user agent in place of the WebView
            // default, so pages see the same agent string as the platform's HTTP client.
            webView.getSettings().setUserAgentString(System.getProperty("http.agent"));
            webView.getSettings().setJavaScriptEnabled(true);

            // Add order sets drawing order: the close button, added last, draws above the
            // full-size web view and so stays tappable.
            mainLayout.addView(webView);
            mainLayout.addView(this.progressBar);
            if(showCloseButton)
            	mainLayout.addView(closeButton);

            // loadUrl returns at once, and the page loads in the background.
            webView.loadUrl(url);
        } catch (Exception ex) {
            // Any exception stops building at that point, so the page may never be loaded.
            ex.printStackTrace();
        }
    }
    
    /**
     * Fits a 16:9 box to the screen. Tablets take 92% of the smaller side as height. Phones take
     * 90% of the width as width when it is the smaller side, otherwise 92% of the height as
     * height. Example, phone with 1080 and 1920: width 972, height 972*9/16 =
     * 546.
     */
    public void computeSize(int screenWidth, int screenHeight){
        if(SDKUtil.isTablet(context))
        {
        	this.height = (int)(Math.min(screenWidth,screenHeight)*0.92);
          	this.width = this.height * 16/9;
        }
        else
        {
            if(screenWidth < screenHeight)
            {
                this.width = (int)(screenWidth * 0.9);
                this.height = this.width * 9/16;
            }
            else
            {
                // For a landscape phone of 1920 by 1080, the height is 993 and the width is 993 *
                // 16 / 9 = 1765. Multiplying before dividing keeps the integer result from losing
                // more than a fraction.
                this.height = (int)(screenHeight * 0.92);
                this.width = this.height * 16/9;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this dialog as its click listener, so id 1 is the only case.
        switch (v.getId()){
            case 1:
                this.dismiss();
                break;
        }
    }
}
