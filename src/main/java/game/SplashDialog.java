/*
 * Full-screen splash dialog that plays a frame animation beside an advice title and text drawn in
 * a font from the assets. showSplash calls show() first, because the first show() runs onCreate,
 * where every view is looked up; it then starts the animation. hideSplash keeps the dialog up
 * until adviceShowTime milliseconds have passed since onCreate, reposting itself on the main
 * looper for the rest of that time. After that it fades the background out over 500 ms and
 * dismisses the dialog. The isHiding flag, cleared by showSplash, lets only one fade start, and
 * the back key is consumed so the user cannot cancel the splash.
 */
package game;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import platform.PlatformSDK;

public class SplashDialog extends Dialog {
    private Context mContext;
    private ImageView videoView;
    private Date curDate = new Date(System.currentTimeMillis());
    private View mLayout;
    private long mStartTime;
    private long mleastShowTime = 2;
    private View adviceTxt;
    private TextView adviceTitleText, adviceContentText;

    private Typeface tf;

    /**
     * Minimum visible time in milliseconds, measured from curDate rather than from mStartTime.
     */
    private int adviceShowTime = 3000;

    private boolean isHiding = false;

    public SplashDialog(Context context) {
        super(context, PlatformSDK.style_Splash());
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PlatformSDK.splash_dialog());
        videoView = findViewById(PlatformSDK.videoView());
        mLayout = findViewById(PlatformSDK.bg());
        adviceTxt = findViewById(PlatformSDK.adviceTxt());
        adviceContentText = findViewById(PlatformSDK.adviceContentTxt());
        adviceTitleText = findViewById(PlatformSDK.adviceTitleTxt());
        tf = Typeface.createFromAsset(getContext().getAssets(), "font/layabox.ttf");
        adviceContentText.setTypeface(tf);
        adviceTitleText.setTypeface(tf);
        // Set only here, and onCreate runs once per dialog, so a later showSplash on the same
        // dialog does not restart the minimum-time clock.
        curDate = new Date(System.currentTimeMillis());

    }

    public void showSplash() {
        show();
        isHiding = false;
        findViewById(PlatformSDK.bg()).setAlpha(1.0f);
        mStartTime = System.currentTimeMillis();
        // The cast requires the image view's drawable to be an AnimationDrawable.
        AnimationDrawable ad = (AnimationDrawable) videoView.getDrawable();
        ad.start();
        videoView.setVisibility(View.VISIBLE);
	}

    public void hideSplash() {
        // Runs before the isHiding check, so a repeated or deferred call still hides and stops the
        // animation.
        videoView.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) videoView.getDrawable()).stop();
        if (isHiding) {
            return;
        }
        Date curHideDate = new Date(System.currentTimeMillis());
        // Example: a call 1200 ms after onCreate gives time 1200, below 3000, so the method
        // reposts itself to run again after 1800 ms.
        long time = curHideDate.getTime() - curDate.getTime();
        // Keep the splash visible for at least adviceShowTime milliseconds
        if (time < adviceShowTime) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplash();
                }
            }, adviceShowTime - time);

            return;
        }
        // Set before the fade starts so that any call arriving during the 500 ms fade returns at
        // the isHiding check.
        isHiding = true;
        final View alphaLayout = findViewById(PlatformSDK.bg());
        AlphaAnimation mHideAlpha = new AlphaAnimation(1.0f, 0.0f);
        mHideAlpha.setDuration(500);
        mHideAlpha.setAnimationListener(new AlphaAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed only after the fade finishes.
                dismiss();
            }
        });
        alphaLayout.startAnimation(mHideAlpha);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //屏蔽返回按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key before the dialog can handle it, so the splash
            // cannot be cancelled.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
