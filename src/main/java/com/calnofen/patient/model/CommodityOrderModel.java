/*
 * Read-only list row filled by reflection. It holds one order's number and status and a single
 * item with its image, unit price, count and price.
 */
package com.calnofen.patient.model;

/**
 * 商品订单列表的一行（patient/goods/orders/getList）；价格以分计，status 5 待付款 10 待发货 15 待收货 20 已完成
 */
public class CommodityOrderModel {
    private int id;
    private String orderNumber;
    /**
     * A primitive, so an absent status is 0, which is none of the listed states.
     */
    private int status;
    private String name;
    private String goodsImage;
    private int goodsPrice;
    private int goodsNum;
    /**
     * Amounts are in fen, so 1990 means 19.90; integer division by 100 would drop the 90.
     */
    private int price;

    public int getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getGoodsImage() {
        return goodsImage;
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
}
