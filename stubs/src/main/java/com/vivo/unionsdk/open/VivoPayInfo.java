/* Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): see VivoUnionSDK. */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/** A payment request, made with its Builder; toMapParams gives its fields by name. */
public class VivoPayInfo {
    private final Map<String, String> params;

    private VivoPayInfo(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> toMapParams() {
        return new HashMap<>(params);
    }

    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        private Builder set(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder setAppId(String value) {
            return set("appId", value);
        }

        public Builder setCpOrderNo(String value) {
            return set("cpOrderNumber", value);
        }

        public Builder setExtInfo(String value) {
            return set("extInfo", value);
        }

        public Builder setNotifyUrl(String value) {
            return set("notifyUrl", value);
        }

        public Builder setOrderAmount(String value) {
            return set("orderAmount", value);
        }

        public Builder setProductDesc(String value) {
            return set("productDesc", value);
        }

        public Builder setProductName(String value) {
            return set("productName", value);
        }

        public Builder setVivoSignature(String value) {
            return set("vivoSignature", value);
        }

        public Builder setExtUid(String value) {
            return set("extUid", value);
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(new HashMap<>(params));
        }
    }
}
