/*
 * Order data that onGotOrderInfo parses from the server's reply. order_id, ext and notify_url are
 * required, and a missing one fails the whole order.
 */
package com.midevio.master.entity.pay;

/**
 * 服务器生成的订单信息
 */
public class JSMasterGotPayInfo {

    private String orderId;
    /**
     * 渠道参数（JSON），如 vivoSignature
     */
    private String ext;
    /**
     * Read with optString, so it is an empty string rather than null when the server omits it.
     */
    private String extra;
    private String notify_url;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Holds the channel parameters as a JSON string, parsed by whoever reads them.
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
