/*
 * Read-only list row filled by reflection, since it has no setters. It mirrors AddressDetail,
 * except that it carries the id and holds isDefault as a String.
 */
package com.calnofen.patient.model;

/**
 * 收货地址列表的一行（patient/addresses/getList）；isDefault "1" 为默认地址
 */
public class AddressModel {
    /**
     * A primitive int, so an id missing from the response reads as 0.
     */
    private int id;
    private String name;
    private String phone;
    /**
     * Compare as text, as in "1".equals(getIsDefault()), which is false for null.
     */
    private String isDefault;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddress() {
        return address;
    }
}
