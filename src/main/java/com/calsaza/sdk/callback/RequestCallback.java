package com.calsaza.sdk.callback;

/**
 * Answers of one account server request. onStart runs on the caller's thread before the request
 * is sent; onSuccess gets the response body and onError the failure, both on the main thread.
 */
public interface RequestCallback {
    void onStart(int requestId);

    void onSuccess(int requestId, String jsonData);

    void onError(int requestId, String errMsg);
}
