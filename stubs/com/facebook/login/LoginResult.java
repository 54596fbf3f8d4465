// Stand-in for the Facebook SDK (not served here): a finished Facebook sign-in; its user is
// AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
