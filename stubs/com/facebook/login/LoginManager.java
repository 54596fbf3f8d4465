// Stand-in for the Facebook SDK (not served here): signs in from the result of the Facebook
// sign-in screen, whose "profile" extra is the chosen user's profile as JSON; signs out.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("profile")) {
                    callback.onCancel();
                    return;
                }
                try {
                    JSONObject profile = new JSONObject(data.getStringExtra("profile"));
                    // The token is a random UUID made on the device, not one issued by Facebook,
                    // and it holds the profile that the result carried.
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), profile);
                    AccessToken.setCurrentAccessToken(token);
                    Log.d("LoginManager", "signed in " + profile.optString("id"));
                    callback.onSuccess(new LoginResult());
                } catch (Exception e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
