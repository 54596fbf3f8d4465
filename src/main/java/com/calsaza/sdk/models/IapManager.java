/*
 * Runs one in-app purchase at a time against Google Play Billing and a game server. connectBilling
 * builds a single BillingClient, connects it, caches product details for SDKUtil.iap_product_ids
 * and consumes leftover purchases. createOrder stores the order, callback and activity in fields,
 * registers the order through AccountApi, and on server code 1 opens the Play purchase screen for
 * the cached product. Play's answer arrives at purchasesListener; a bought item is consumed, then
 * verified through AccountApi, and each outcome goes to the stored OrderInfo.Callback. So the
 * product query must have answered, and createOrder must have run, before a purchase result can be
 * handled in full.
 */
package com.calsaza.sdk.models;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.calsaza.sdk.callback.RequestCallback;
import com.calsaza.sdk.api.AccountApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapManager {
    /**
     * Built on the first connectBilling call and reused afterwards; while it is null,
     * launchPurchaseFlow reports -1002.
     */
    private BillingClient billingClient;
    /**
     * Filled asynchronously by the product-details query and null until that response arrives, so
     * findProductDetails finds nothing before then.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * The order in progress, set by createOrder and later given the Play token and order id before
     * verification; a new createOrder replaces it.
     */
    private OrderInfo orderInfo;
    /**
     * Receives every result for the current order; the server callbacks call it directly and rely
     * on createOrder having set it.
     */
    private OrderInfo.Callback callback;
    private Context context;
    private Activity activity;

    /**
     * Sends orderInfo, now carrying the purchase token and order id, to the server and turns the
     * reply into a result: code 1 becomes onSuccess, any other code is passed on with the server's
     * msg, unparsable JSON gives -99 and a request error gives 404.
     */
    private void verifyIAP(Context context) {
        try {
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onStart(int requestId) {

                }
                @Override
                public void onSuccess(int requestId, String jsonData) {
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 1) {
                            // On success the server's msg is replaced by the localized text.
                            msg = LocalizedStrings.iapSuccessMsg;
                            IapManager.this.callback.onSuccess(msg);
                        } else {
                            IapManager.this.callback.onResult(code, msg, "");
                        }
                    } catch (JSONException e) {
                        String msg = LocalizedStrings.connectFailMsg;
                        IapManager.this.callback.onResult(-99, msg, "");
                    }
                }

                @Override
                public void onError(int requestId, String errMsg) {
                    String msg = LocalizedStrings.connectFailMsg;
                    IapManager.this.callback.onResult(404, msg, "");
                }
            };
            AccountApi api = new AccountApi();
            api.verifyPurchase(context, orderInfo, callback);

        } catch (Exception e) {
            // Here callback is the field, because the RequestCallback local exists only inside the
            // try; unlike the other results, this one carries the order's transaction id.
            String msg = LocalizedStrings.iapFailMsg5 + e.getLocalizedMessage();
            callback.onResult(-1008, msg, orderInfo.getTransactionId());
        }
    }

    /**
     * Maps Play's answer for a launched billing flow to a callback code. Each error code reported
     * equals the numeric value of the matching BillingResponseCode constant; any other code, such
     * as ERROR or NETWORK_ERROR, becomes -6.
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK response with a null purchase list fails this test and, matching no later
            // branch, ends in the -6 fallback.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Play can call this before any order is created, so with no callback set the
                // result is dropped.
                if (callback == null) return;
                callback.onResult(1, "You have cancelled the transaction.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                if (callback == null) return;
                callback.onResult(2, "Error 2, SERVICE UNAVAILABLE on your device.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                if (callback == null) return;
                callback.onResult(3, "Error 3, BILLING_UNAVAILABLE on your device.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                if (callback == null) return;
                callback.onResult(4, "Error 4, ITEM_UNAVAILABLE on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                if (callback == null) return;
                callback.onResult(5, "Error 5, DEVELOPER_ERROR.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (callback == null) return;
                callback.onResult(7, "Error 7, ITEM_ALREADY_OWNED on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                if (callback == null) return;
                callback.onResult(8, "Error 8, ITEM_NOT_OWNED on your product.", "");

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                if (callback == null) return;
                callback.onResult(-1, "Error -1, SERVICE DISCONNECTED on your device.", "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                if (callback == null) return;
                callback.onResult(-2, "Error -2, FEATURE_NOT_SUPPORTED on your device.", "");
            } else {
                if (callback == null) return;
                callback.onResult(-6, "Error -6, ProductID invalid on Google Play.", "");
            }
        }
    };

    /**
     * Shared by handlePurchase and restorePurchases; the consume outcome is only logged and never
     * reaches the order callback, so a failed consume does not stop verification.
     */
    private final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            String msg = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) ? "renew item success!" : "renew item fail!";
            Log.d("IAP_Tag", msg);
        }
    };

    /**
     * Only a PURCHASED item is consumed and verified; PENDING reports -7 and any other state
     * reports -1003, each only when a callback is set.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            Log.d("IAP_Tag", "Purchase is null");
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            try {
                String orgId = purchase.getOrderId();
                String mToken = purchase.getPurchaseToken();
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mToken).build();
                // The consume starts before verification and runs asynchronously, so the item
                // becomes buyable again whatever the server later answers.
                billingClient.consumeAsync(consumeParams, consumeListener);
                // If no order was created, orderInfo is null and the exception thrown here is
                // caught below, after the consume was already requested, so verification is
                // skipped.
                orderInfo.setPurchaseToken(mToken);
                orderInfo.setOrderId(orgId);
                verifyIAP(context);

            } catch (Exception e) {
                Log.d("IAP_Tag", "exception not call verifyIAP");
                e.printStackTrace();
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (callback != null) {
                callback.onResult(-7, "Your transaction is pending.", "");
            }
        } else {
            String msg = LocalizedStrings.iapFailMsg2;
            if (callback != null) {
                callback.onResult(-1003, msg, "");
            }
        }
    }

    /**
     * Looks up the product by orderInfo's id. Fails with -1002 when connectBilling never built a
     * client, and with -1003 when the product is not in the cached details, e.g. because the query
     * has not answered yet or the id is not in SDKUtil.iap_product_ids.
     */
    private void launchPurchaseFlow(String productId) {
        String msg = "";
        ProductDetails mProductDetails = findProductDetails(orderInfo.getProductId());
        if (billingClient == null) {
            msg = LocalizedStrings.iapFailMsg0;
            callback.onResult(-1002, msg, "");
            return;
        }

        if (mProductDetails == null) {
            msg = LocalizedStrings.iapFailMsg1;
            callback.onResult(-1003, msg, "");
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(mProductDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The outcome comes back later through purchasesListener, not from this call.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Requests details for each id as an INAPP product; a null or empty list is only logged and
     * leaves the cache unchanged.
     */
    private void queryProductDetails(List<String> product_ids) {
        if (product_ids == null || product_ids.size() == 0) {
            Log.d("IAP_Tag", "List product_ids is empty, please check in game_info.properties");
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : product_ids) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<ProductDetails> productDetailsList) {
                            // The list replaces the cache whatever the response code, so a failed
                            // query can leave an empty list.
                            productDetails = productDetailsList;
                        }
                    }
            );
        } else {
            Log.d("IAP_Tag", "BillingClient is null");
        }
    }

    /**
     * Returns the first cached entry whose id equals prodId ignoring case, e.g. "gem_100" matches
     * "GEM_100"; returns null when the cache is null or nothing matches, including a null prodId.
     */
    private ProductDetails findProductDetails(String prodId) {
        try {
            if (productDetails != null) {
                for (ProductDetails details : productDetails) {
                    if (details.getProductId().equalsIgnoreCase(prodId)) return details;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skipped when the client was never built or is not connected.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Needs connectBilling to have run, since the purchase screen uses the client and the cached
     * details. Overwrites the shared order state, then submits the order; roleId and callbackUrl
     * are URL-encoded as UTF-8 when non-empty, the other fields go as given. Any exception while
     * preparing or submitting reports -1004 with the exception text.
     */
    public void createOrder(final Activity activity, OrderInfo orderInfo, OrderInfo.Callback callback) {
        try {
            this.orderInfo = orderInfo;
            this.callback = callback;
            this.context = activity;
            this.activity = activity;
            String productId = this.orderInfo.getProductId();
            String serverId = this.orderInfo.getServerId();
            String roleId = this.orderInfo.getRoleId();
            String extra = this.orderInfo.getExtra();
            String remark = this.orderInfo.getRemark();
            String notifyUrl = this.orderInfo.getNotifyUrl();
            String callbackUrl = this.orderInfo.getCallbackUrl();
            if (roleId != null && roleId.length() > 0) roleId = URLEncoder.encode(roleId, "UTF-8");
            if (callbackUrl != null && callbackUrl.length() > 0)
                callbackUrl = URLEncoder.encode(callbackUrl, "UTF-8");
            RequestCallback callback1 = new RequestCallback() {
                @Override
                public void onStart(int requestId) {

                }

                @Override
                public void onSuccess(int requestId, String jsonData) {
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        int code = object.getInt("code");
                        // Only server code 1 opens the Play purchase screen; any other code ends
                        // the order with the server's message. A reply missing code or msg counts
                        // as unparsable and gives -99.
                        if (code == 1) {
                            launchPurchaseFlow("");
                        } else {
                            String msg = object.getString("msg");
                            IapManager.this.callback.onResult(code, msg, "");
                        }
                    } catch (JSONException e) {
                        String msg = LocalizedStrings.connectFailMsg;
                        IapManager.this.callback.onResult(-99, msg, "");
                    }

                }

                @Override
                public void onError(int requestId, String errMsg) {
                    String msg = LocalizedStrings.connectFailMsg;
                    IapManager.this.callback.onResult(404, msg, "");
                }
            };
            new AccountApi().submitOrder(activity, productId, serverId, roleId, extra, remark, notifyUrl, callbackUrl, callback1);
        } catch (Exception e) {
            String msg = LocalizedStrings.iapFailMsg4 + e.getLocalizedMessage();
            callback.onResult(-1004, msg, "");
        }
    }

    public List<ProductDetails> getProductDetails() {
        return productDetails;
    }

    /**
     * Builds the client only on the first call and starts a connection only when it is not already
     * connected, so repeated calls reuse one client.
     */
    public void connectBilling(Context context) {
        try {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(purchasesListener)
                        .enablePendingPurchases()
                        .build();
            }
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Product details are fetched only after a successful setup, but leftover
                        // purchases are consumed either way.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryProductDetails(SDKUtil.iap_product_ids);
                        } else {
                            Log.d("IAP_Tag", billingResult.getDebugMessage());
                        }
                        restorePurchases();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reconnects by calling this method again with the same context, which
                        // keeps the existing client.
                        connectBilling(context);
                    }
                });
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // Falls back to a fixed text when the exception carries no message.
            if (message == null) message = "BillingClient does not available on your device.";
            Log.d("IAP_Tag", message);
        }
    }

    // Consumes every owned in-app purchase so it can be bought again
    public void restorePurchases() {
        // Does nothing before connectBilling has built the client. A non-OK query result is
        // ignored; nothing is verified with the server and the order callback is never called.
        if(billingClient==null) return;
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.consumeAsync(consumeParams, consumeListener);
                            }
                        }
                    }
                });
    }

}
