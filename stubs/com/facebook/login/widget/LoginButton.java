// Stand-in for the Facebook SDK (not served here): a click starts the Facebook sign-in screen for
// a result, which LoginManager turns into a signed-in user.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions;
    private String authType;

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public boolean performClick() {
        // Permissions and auth type are only logged, whereas the Facebook SDK asks the user to
        // grant the listed permissions.
        Log.d("LoginButton", "sign in " + permissions + " " + authType);
        Intent intent = new Intent("com.facebook.LOGIN");
        ((Activity) getContext()).startActivityForResult(intent, LoginManager.REQUEST_CODE);
        return true;
    }
}
