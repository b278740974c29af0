/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

/** One order's result: the game's order number and vivo's trans number. */
public class OrderResultInfo {
    private final String cpOrderNumber;
    private final String transNo;

    public OrderResultInfo(String cpOrderNumber, String transNo) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }
}
