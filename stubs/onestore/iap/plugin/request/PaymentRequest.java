/*
 * Stand-in for the OneStore payment plug-in's payment request: the app id and item id, the item's
 * name, the developer's user id (tid) and the developer's own data (bpInfo, here the order id).
 */
package onestore.iap.plugin.request;

public class PaymentRequest {
    private final String appId;
    private final String productId;
    private final String goodsName;
    private final String tid;
    private final String bpInfo;

    private PaymentRequest(Builder b) {
        appId = b.appId;
        productId = b.productId;
        goodsName = b.goodsName;
        tid = b.tid;
        bpInfo = b.bpInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getTid() {
        return tid;
    }

    public String getBpInfo() {
        return bpInfo;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String goodsName;
        private String tid;
        private String bpInfo;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder setGoodsName(String goodsName) {
            this.goodsName = goodsName;
            return this;
        }

        public Builder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder setBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
