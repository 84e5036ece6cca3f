/*
 * Response wrapper whose data holds one order. DataBean has only getters, so its fields are filled
 * by reflection. Item fields (image, name, unit price, count) sit beside order fields (number,
 * status, buyer, address, times, express number) in one flat object.
 */
package com.calnofen.patient.model;

/**
 * 商品订单详情（patient/goods/orders/getInfo）
 */
public class CommodityDetail extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private String orderNumber;
        private String patientName;
        private String phone;
        private String address;
        private String goodsImage;
        private String goodsName;
        /**
         * Primitive ints, so missing amounts read as 0 and cannot be told apart from a real zero.
         */
        private int goodsPrice;
        private int goodsNum;
        private int price;
        /**
         * Times arrive as text and are shown without parsing.
         */
        private String createdAt;
        private String paymentCallbackTime;
        private String expressNumber;

        public int getStatus() {
            return status;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public int getGoodsPrice() {
            return goodsPrice;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public int getPrice() {
            return price;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getPaymentCallbackTime() {
            return paymentCallbackTime;
        }

        public String getExpressNumber() {
            return expressNumber;
        }
    }
}
