/*
 * Mutable request body in which every field starts as null except gender.
 */
package com.calnofen.patient.logic.network.params

/**
 * 疫苗预约的用户信息请求体
 */
class VaccineInfoParam {
    var name: String? = null
    /**
     * A non-null Int starting at 0, so a value is always present, unlike maritalStatus, which can
     * stay null.
     */
    var gender: Int = 0
    var birthday: String? = null
    var tel: String? = null
    var industry: String? = null
    var maritalStatus: Int? = null
    var activityArea: String? = null
    var basicIllness: String? = null
    var siteId: String? = null
}
