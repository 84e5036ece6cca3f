/*
 * Read-only address record. It has no setters, so values reach its private fields only by
 * reflection, as a JSON reader does. Numeric fields are boxed, so an absent one reads as null.
 */
package com.calnofen.patient.model;

/**
 * 收货地址详情（patient/addresses/getInfo）；isDefault 1 为默认地址
 */
public class AddressDetail {
    private String name;
    private String phone;
    private String address;
    /**
     * This flag is an Integer here, while AddressModel holds it as a String and AddressUpdateParam
     * sends it as a String. Editing therefore needs a conversion, such as 1 to "1", and unboxing a
     * null throws.
     */
    private Integer isDefault;
    /**
     * Region ids are Integer here but String in AddressUpdateParam.
     */
    private Integer provinceId;
    private String provinceName;
    private Integer cityId;
    private String cityName;
    private Integer areaId;
    private String areaName;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
