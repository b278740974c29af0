/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderInfo);
}
