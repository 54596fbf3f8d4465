// Stand-in for Google sign-in (not served here): the intent of the sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Log.d("GoogleSignIn", "sign-in screen, email " + options.requestEmail);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        Log.d("GoogleSignIn", "signOut");
        GoogleSignIn.lastAccount = null;
    }
}
