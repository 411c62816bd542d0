/*
 * Holds a parsed goods-detail response as three nested levels: the outer object wraps one response
 * object, which carries a request id and a list of goods entries. Each goods entry has an id,
 * name, picture, type and two minimum prices. Nothing is computed here. Each getter returns its
 * field as last set, so an unset object or list reads as null and an unset number reads as zero.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class DDKGoodsBean {

    /**
     * Null until set, so callers must check it before reaching the goods list.
     */
    private GoodsBasicDetailResponseBean goods_basic_detail_response;

    public GoodsBasicDetailResponseBean getGoods_basic_detail_response() {
        return goods_basic_detail_response;
    }

    public void setGoods_basic_detail_response(GoodsBasicDetailResponseBean goods_basic_detail_response) {
        this.goods_basic_detail_response = goods_basic_detail_response;
    }

    public static class GoodsBasicDetailResponseBean {

        private String request_id;
        /**
         * Null until set, which is different from an empty list; code reading the goods has to
         * handle both cases.
         */
        private List<GoodsListBean> goods_list;

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        public String getRequest_id() {
            return request_id;
        }

        public void setGoods_list(List<GoodsListBean> goods_list) {
            this.goods_list = goods_list;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        /**
         * One goods entry in the response list; every member is a plain getter or setter with no
         * checks.
         */
        public static class GoodsListBean {

            /**
             * Kept as long, unlike the other numeric fields, so ids above Integer.MAX_VALUE still
             * fit.
             */
            private long goods_id;
            private String goods_name;
            private String goods_pic;
            private int goods_type;
            /**
             * Both prices are stored as given, as whole ints with no unit conversion, and no order
             * between group and normal price is enforced.
             */
            private int min_group_price;
            private int min_normal_price;

            public long getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_pic() {
                return goods_pic;
            }

            public int getGoods_type() {
                return goods_type;
            }

            public int getMin_group_price() {
                return min_group_price;
            }

            public int getMin_normal_price() {
                return min_normal_price;
            }

            public void setGoods_id(long goods_id) {
                this.goods_id = goods_id;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public void setGoods_pic(String goods_pic) {
                this.goods_pic = goods_pic;
            }

            public void setGoods_type(int goods_type) {
                this.goods_type = goods_type;
            }

            public void setMin_group_price(int min_group_price) {
                this.min_group_price = min_group_price;
            }

            public void setMin_normal_price(int min_normal_price) {
                this.min_normal_price = min_normal_price;
            }
        }
    }
}
