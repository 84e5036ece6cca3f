/*
 * Mutable request body whose fields all start as null, with ids and the default flag sent as
 * strings. Location is given at three levels, province, city and area, each as an id plus a name.
 */
package com.calnofen.patient.logic.network.params

/**
 * 新增/更新收货地址的请求体；id 仅更新时有值
 */
class AddressUpdateParam {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var address: String? = null
    /** "1" 默认地址，"0" 非默认 */
    var isDefault: String? = null
    var provinceId: String? = null
    var provinceName: String? = null
    var cityId: String? = null
    var cityName: String? = null
    var areaId: String? = null
    var areaName: String? = null
}
