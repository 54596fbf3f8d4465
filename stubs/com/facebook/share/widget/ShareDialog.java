// Stand-in for the Facebook SDK (not served here): show() starts the Facebook share screen for a
// result, with the content in its "content" extra; the result, handed on by the CallbackManager,
// is a share when OK and a cancel otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Object content) {
        Log.d("ShareDialog", "share " + content);
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtra("content", String.valueOf(content)),
                REQUEST_CODE);
    }
}
