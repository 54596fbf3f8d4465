/*
 * Holds one purchase as it moves through the SDK. setFields records the game's request, and
 * setOrderId and setPurchaseToken add what arrives later. AccountApi.verifyPurchase then reads the
 * product, transaction, order and token fields to build its request.
 */
package com.calsaza.sdk.models;

/**
 * One in-app purchase: what the game asked for, then the store's order id and purchase token.
 */
public class OrderInfo {
    private String productId;
    private String transactionId;
    private String remark;
    private String price;
    private String serverId;
    private String roleId;
    private String extra;
    private String notifyUrl;
    private String callbackUrl;
    private String orderId;
    private String purchaseToken;

    /**
     * Result interface for purchase callers: a plain success message, or a coded result that
     * carries the transaction id.
     */
    public interface Callback {
        void onSuccess(String message);

        void onResult(int code, String message, String transactionId);
    }

    /**
     * Overwrites all seven request fields at once and leaves orderId and purchaseToken as they
     * were.
     */
    public void setFields(String productId, String transactionId, String remark, String price,
                          String serverId, String roleId, String extra) {
        this.productId = productId;
        this.transactionId = transactionId;
        this.remark = remark;
        this.price = price;
        this.serverId = serverId;
        this.roleId = roleId;
        this.extra = extra;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRemark() {
        return remark;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getExtra() {
        return extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
