/*
 * Read-only list row filled by reflection. The id is boxed and may be null, while the price is in
 * fen and reads 0 when absent; for example, 2990 means 29.90.
 */
package com.calnofen.patient.model;

/**
 * 商品列表的一行（goods/list）；价格以分计
 */
public class GoodsModel {
    private Integer id;
    private String name;
    private String coverImg;
    private int price;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getPrice() {
        return price;
    }
}
