/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderResultInfos);
}
