/*
 * Response wrapper whose data is one read-only item filled by reflection. Its price is a primitive
 * int, and the two image fields are single strings that the caller splits.
 */
package com.calnofen.patient.model;

/**
 * 商品详情（goods/{id}）：轮播图与详情图均为逗号分隔的地址
 */
public class GoodsDetail extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String coverImg;
        private int price;
        /**
         * Split on commas. "a,b".split(",") gives two addresses, but "".split(",") gives one empty
         * string, so an empty field yields one blank entry.
         */
        private String carouselImg;
        /**
         * Uses the same comma-separated form as carouselImg.
         */
        private String detailContent;

        public String getName() {
            return name;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public int getPrice() {
            return price;
        }

        public String getCarouselImg() {
            return carouselImg;
        }

        public String getDetailContent() {
            return detailContent;
        }
    }
}
