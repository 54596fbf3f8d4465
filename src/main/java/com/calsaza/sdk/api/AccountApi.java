/*
 * Sends each account and purchase request of the SDK to the account server as a form POST and
 * hands the answer back through a RequestCallback. The public methods only choose a path and build
 * the body with form, and post does the transport: it calls onStart at once, does the HTTP
 * exchange on a new thread and posts the result to the main looper. Every request goes to
 * SDKUtil.api_url plus "/" and the path. The session token comes from PrefsStore for the session
 * and order calls, and from SDKUtil for linking.
 */
package com.calsaza.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsaza.sdk.callback.RequestCallback;
import com.calsaza.sdk.models.OrderInfo;
import com.calsaza.sdk.models.PrefsStore;
import com.calsaza.sdk.models.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the SDK's account server at SDKUtil.api_url (api_url in game_info.properties). Each
 * call is a form POST to one path, and the server answers JSON {code, msg, data}. onStart runs on
 * the caller's thread, the request on a thread of its own, and onSuccess (the body of an HTTP 200
 * answer) or onError on the main thread.
 */
public class AccountApi {

    public void guestLogin(String deviceId, RequestCallback callback) {
        post("login/guest", form("device_id", deviceId), callback);
    }

    public void credentialsLogin(String username, String password, String deviceId, RequestCallback callback) {
        post("login/account", form("username", username, "password", password, "device_id", deviceId), callback);
    }

    public void googleLogin(String googleId, String email, String deviceId, RequestCallback callback) {
        post("login/google", form("google_id", googleId, "email", email, "device_id", deviceId), callback);
    }

    public void facebookLogin(String businessToken, String facebookToken, String email, String deviceId,
                              RequestCallback callback) {
        post("login/facebook", form("business_token", businessToken, "fb_token", facebookToken,
                "email", email, "device_id", deviceId), callback);
    }

    /**
     * Checks the stored access token and answers the session's user.
     */
    public void verifySession(Context context, RequestCallback callback) {
        post("session", form("access_token", PrefsStore.getAccessToken(context)), callback);
    }

    public void register(String username, String password, String deviceId, String email, RequestCallback callback) {
        post("register", form("username", username, "password", password, "email", email,
                "device_id", deviceId), callback);
    }

    public void sendEmailRequest(String email, String deviceId, RequestCallback callback) {
        post("password/forgot", form("email", email, "device_id", deviceId), callback);
    }

    /**
     * Turns the guest account of the current session into a named one.
     */
    public void linkAccount(String username, String password, String email, String deviceId,
                            RequestCallback callback) {
        // Unlike verifySession and the order calls, this takes the token from
        // SDKUtil.getAccessToken() rather than from PrefsStore.
        post("link", form("access_token", SDKUtil.getAccessToken(), "username", username,
                "password", password, "email", email, "device_id", deviceId), callback);
    }

    /**
     * roleId and callbackUrl come URL-encoded from IapManager and are sent as they are.
     */
    public void submitOrder(Context context, String productId, String serverId, String roleId, String extra,
                            String remark, String notifyUrl, String callbackUrl, RequestCallback callback) {
        // The body is the encoded form part followed by role_id and then callback_url, so it ends
        // "...&notify_url=<encoded>&role_id=<roleId>&callback_url=<callbackUrl>". A null roleId or
        // callbackUrl becomes an empty value.
        post("order/submit", form("access_token", PrefsStore.getAccessToken(context), "product_id", productId,
                "server_id", serverId, "extra", extra, "remark", remark, "notify_url", notifyUrl)
                + "&role_id=" + (roleId == null ? "" : roleId)
                + "&callback_url=" + (callbackUrl == null ? "" : callbackUrl), callback);
    }

    public void verifyPurchase(Context context, OrderInfo order, RequestCallback callback) {
        // The order must already carry the store's order id and purchase token, next to the
        // product and transaction ids that setFields recorded.
        post("order/verify", form("access_token", PrefsStore.getAccessToken(context),
                "product_id", order.getProductId(), "transaction_id", order.getTransactionId(),
                "order_id", order.getOrderId(), "purchase_token", order.getPurchaseToken()), callback);
    }

    /**
     * Pairs of names and values as a form body; a null value is sent empty.
     */
    private static String form(String... pairs) {
        // Names sit at even indexes and values at odd ones, so an odd count throws
        // ArrayIndexOutOfBoundsException. Three pairs run i = 0, 2 and 4 and give
        // "username=..&password=..&device_id=..", with '&' only between pairs. Only the values
        // pass through SDKUtil.endcodeURL; the names go in as written.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(pairs[i]).append('=').append(SDKUtil.endcodeURL(pairs[i + 1]));
        }
        return body.toString();
    }

    private static void post(final String path, final String body, final RequestCallback callback) {
        // Runs synchronously on the calling thread with request id 0, before any network work
        // starts.
        callback.onStart(0);
        // The Handler is bound to the main looper whichever thread calls post, so both outcomes
        // reach the callback on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the failure comes before a response code is read, such as a bad URL
                // or a refused connection. Otherwise it holds the HTTP status that onError
                // receives.
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SDKUtil.api_url + "/" + path).openConnection();
                    connection.setRequestMethod("POST");
                    // Allows 15000 ms each for connecting and for reading. Either timeout surfaces
                    // as an exception and so as onError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, becomes the error
                    // "HTTP <status>", so onSuccess only ever sees 200. The server's own JSON code
                    // is not checked here; callers read it from the body.
                    if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop. The whole
                    // body is buffered in memory before it is decoded as UTF-8.
                    for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                    in.close();
                    final String json = text.toString("UTF-8");
                    // Copies status into a final local because the anonymous Runnable can only
                    // capture final values; the catch block does the same for the same reason.
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The requestId argument here carries the HTTP status, which is 200 at
                            // this point.
                            callback.onSuccess(code, json);
                        }
                    });
                } catch (final Exception e) {
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null exception message reaches the callback as the string "null"
                            // through String.valueOf.
                            callback.onError(code, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
