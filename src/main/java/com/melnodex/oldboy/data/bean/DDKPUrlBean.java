/*
 * Holds a parsed promotion-URL response in three levels: an outer wrapper, one response object,
 * and a list of entries that each give the same promotion link in five URL forms. All members are
 * plain getters and setters with no validation. Any of the strings, the list or the response
 * object can be null if it was never set.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class DDKPUrlBean {

    /**
     * Null until set, so readers must check it before asking for the URL list.
     */
    private GoodsPromotionUrlGenerateResponseBean goods_promotion_url_generate_response;

    public GoodsPromotionUrlGenerateResponseBean getGoods_promotion_url_generate_response() {
        return goods_promotion_url_generate_response;
    }

    public void setGoods_promotion_url_generate_response(GoodsPromotionUrlGenerateResponseBean goods_promotion_url_generate_response) {
        this.goods_promotion_url_generate_response = goods_promotion_url_generate_response;
    }

    public static class GoodsPromotionUrlGenerateResponseBean {
        /**
         * May hold several entries; each entry carries its own full set of URL forms.
         */
        private List<GoodsPromotionUrlListBean> goods_promotion_url_list;

        public List<GoodsPromotionUrlListBean> getGoods_promotion_url_list() {
            return goods_promotion_url_list;
        }

        public void setGoods_promotion_url_list(List<GoodsPromotionUrlListBean> goods_promotion_url_list) {
            this.goods_promotion_url_list = goods_promotion_url_list;
        }

        public static class GoodsPromotionUrlListBean {

            /**
             * The five URL fields are independent strings; none is derived from another, and the
             * code does not require any of them to be filled.
             */
            private String mobile_short_url;
            private String mobile_url;
            private String schema_url;
            private String short_url;
            private String url;

            public String getMobile_short_url() {
                return mobile_short_url;
            }

            public String getMobile_url() {
                return mobile_url;
            }

            public String getSchema_url() {
                return schema_url;
            }

            public String getShort_url() {
                return short_url;
            }

            public String getUrl() {
                return url;
            }

            public void setMobile_short_url(String mobile_short_url) {
                this.mobile_short_url = mobile_short_url;
            }

            public void setMobile_url(String mobile_url) {
                this.mobile_url = mobile_url;
            }

            public void setSchema_url(String schema_url) {
                this.schema_url = schema_url;
            }

            public void setShort_url(String short_url) {
                this.short_url = short_url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
