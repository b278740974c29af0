/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String extraInfo);
}
