/*
 * Payment request from the game. onGotOrderInfo sends terminalId as cp_order_id, extraData as
 * extra_data and developerUrl as developer_url. amount is a decimal string, not a number.
 */
package com.midevio.master.entity.pay;

/**
 * 游戏传入的支付信息
 */
public class JSMasterCpPayInfo {

    /**
     * 金额（元），如 "6" 或 "12.5"
     */
    private String amount;
    private String productName;
    /**
     * 游戏的订单号
     */
    private String terminalId;
    /**
     * 游戏的支付回调地址
     */
    private String developerUrl;
    /**
     * 游戏的附加信息（JSON）
     */
    private String extraData;

    public String getAmount() {
        return amount;
    }

    /**
     * Kept as text; CombineModeTest expects an amount of "6" to reach vivo as orderAmount "600".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Sent to the server as cp_order_id, so it should be unique for each order.
     */
    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getDeveloperUrl() {
        return developerUrl;
    }

    public void setDeveloperUrl(String developerUrl) {
        this.developerUrl = developerUrl;
    }

    /**
     * Passed through unchanged; in combine mode vivo receives it as extInfo.
     */
    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
