/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authtoken);

    void onVivoAccountLogout(int callbackCode);

    void onVivoAccountLoginCancel();
}
