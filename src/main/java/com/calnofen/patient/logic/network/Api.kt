/*
 * Holds the server's endpoint locations as compile-time string constants, with relative request
 * paths in the outer object and full page addresses in the nested WebApi object. The paths carry
 * no leading slash and BASE_URL ends with one, so joining BASE_URL and a path yields exactly one
 * slash between them. Because every value is a const val, Kotlin inlines it into each call site,
 * so a changed value takes effect only in code that is recompiled.
 */
package com.calnofen.patient.logic.network

object Api {

    /**
     * Only this constant and the WebApi addresses carry a scheme and host; every other value in
     * the outer object is relative and needs a base to form a full address.
     */
    const val BASE_URL = "https://api.patient.example/api/"

    /**
     * This pair and GOODS_WX_UNIFIED_ORDER with GOODS_WX_PAY_QUERY name the same two operations
     * under different prefixes, pay/ here and goods/pay/ there, so editing one pair leaves the
     * other unchanged.
     */
    const val WX_PAY_UNIFIED_ORDER = "pay/unifiedOrder"
    const val WX_PAY_QUERY = "pay/orderQuery"

    const val API_ORDER_LIST = "patient/orders/list" //订单列表

    const val API_BANNER = "common/banner/list"
    /**
     * The patient/my/doctors/ prefix repeats across many constants in this object with no shared
     * prefix constant, so moving that prefix on the server means editing each value separately.
     */
    const val API_AREA_LIST = "patient/my/doctors/getAreaList"
    const val API_AREA_HOSPITAL_LIST = "patient/my/doctors/getHospitalList"
    const val API_HOSPITAL_DEPARTMENT_LIST = "patient/my/doctors/getDepartmentList"
    const val API_HOT_DISEASE = "patient/my/doctors/getHotDiseaseList"
    const val API_DOCTOR_SEARCH_LIST = "patient/my/doctors/getDoctorList"
    const val API_MY_DOCTOR_LIST = "patient/my/doctors/getMyDoctorsList"
    const val API_MY_CASE_LIST = "patient/medicals/getPatientMedicalList" //就诊列表
    const val API_DOCTOR_SERVICE_LIST = "patient/my/doctors/getDoctorBusinessList"
    const val API_CASE_INFO_DETAIL = "patient/medicals/getPatientMedicalInfo" //就诊详情
    const val API_IS_EFFECT = "patient/orders/isEffect" //是否有生效订单
    const val API_QUESTION_DETAIL = "questionnaires/details" //问卷详情
    const val API_QUESTION_RECORD_COMMIT = "questionnaires/record/submit" //提交问诊单

    const val API_COMMIT_GOODS_ORDER = "patient/goods/orders/submitOrder" //提交商品之后订单

    const val API_DELETE_GOODS_ORDER = "patient/goods/orders/delete" //删除订单

    /**
     * Despite the PARAMS_ prefix, these values are endpoint paths of the same form as the API_
     * constants, not parameter names.
     */
    const val PARAMS_WX_LOGIN = "patient/login/weChat"
    const val PARAMS_PHONE_LOGIN = "patient/info/checkCode"
    const val API_GET_PHONE_LOGIN_CODE = "sms/getLoginCode"

    const val API_PHONE_LOGIN = "patient/login/sms"
    const val PARAMS_UPDATE_PATIENT_INFO = "patient/info/update" //更新用户信息

    const val PARAMS_PHONE_CODE = "sms/getBindCode"
    const val API_ALL_AREA_LIST = "district/query"

    const val API_BIND_WECHAT = "patient/login/register" //微信绑定

    const val API_ORDERS_SERVICE_TIME = "patient/orders/businesses/times"

    const val API_SPECIAL_SUBJECT_LIST = "patient/special/department/queryAllShow"
    const val API_SPECIAL_SUBJECT_DOCTOR_LIST = "patient/special/department/queryDoctorTeamBySpecialDepartmentId"
    const val API_DOCTOR_TEAM_LIST = "patient/doctor/teams/getSearchList"

    const val API_EDIT_CASE = "patient/medicals/updateMedical" //编辑就诊
    const val API_CASE_DELETE = "patient/medicals/deleteMedical" //删除就诊

    /**
     * API_CHAT_RECORD_LIST on the next line uses the doctor/ prefix, as does API_TEAM_VIDEO_LIST,
     * whereas the order-based record query stays under patient/orders/.
     */
    const val API_CHAT_ORDER_RECORD_LIST = "patient/orders/queryIMRecord" //查询消息
    const val API_CHAT_RECORD_LIST = "doctor/chatMessage/query"

    const val API_DOCTOR_DETAIL = "patient/my/doctors/getDoctorInfo"
    const val API_UPDATE_FOLLOW_DOCTOR = "patient/my/doctors/followDoctor"
    const val API_ADD_CASE = "patient/medicals/saveMedical" //添加就诊

    const val API_MESSAGE_LIST = "notices/getPatientNoticesList" //获取消息列表
    const val API_MESSAGE_NOTICE = "notices/getPatientIsSee" //是否有最新消息

    const val API_DOCTOR_ARTICLE_LIST = "patient/my/doctors/getPatientArticleList"
    const val API_USE_LIST = "common/helps/list"

    const val API_CONTACT_SERVICE = "common/feedback/add" //联系客服
    const val API_EXIST_QUESTIONAIRES_RECORD = "questionnaires/record/exist"
    const val API_ORDER_QUERY_CONSULTING = "patient/orders/queryConsulting" //查询咨询

    const val API_SUBJECT_LIST = "patient/my/doctors/getDepartmentLabelList"
    const val API_HOT_DEPARTMENT = "patient/my/doctors/getHotDepartmentLabelList"

    const val API_ADD_ADDRESS = "patient/addresses/save" //添加更新地址
    const val API_DELETE_CLINIC_CARD = "rescue/card/delete"
    const val API_CLINIC_UPDATE = "rescue/card/saveOrUpdate"
    const val API_ADDRESS_LIST = "patient/addresses/getList"
    const val API_CLINIC_CARD_LIST = "rescue/card/list"

    const val API_ORDER_COMMIT = "patient/orders/submit" //提交订单信息

    const val API_PATIENT_INFO = "patient/info/queryByUserId" //根据用户Id查询患者信息

    const val API_COUPON_LIST = "patient/orders/coupons"
    const val API_ORDER_DETAIL = "patient/orders/details"
    const val API_QUESTION_DETAIL_QUERY = "questionnaires/record/details" //查询问卷结果

    const val API_QUESTION_INVEST_RECORD_SEND = "questionnaires/record/sendEasemobMsg"
    const val API_ORDER_IMG_UPLOAD = "patient/orders/upload" //上传图片
    const val API_QUESTION_IMG_UPLOAD = "questionnaires/record/upload"

    const val API_ALL_HOT_DISEASE = "patient/diseases/getHotDiseasesList" //疾病库
    const val API_SAVE_DISEASE = "patient/diseases/savePatientDiseases"
    const val API_SCIENCE_LIST = "patient/articles/getRecommendList" //科普列表
    const val API_SCIENCE_ARTICLE_LIST = "patient/articles/patientGetPatientArticleList" //文章列表
    const val API_SCIENCE_VIDEO_LIST = "patient/articles/getVideoList" //视频列表
    const val API_HOT_VIDEO_LIST = "patient/articles/getHotVideoList" //热门视频

    const val API_TEAM_STUDIO_LIST =  "patient/doctor/teams/getList" //工作室列表
    const val API_TEAM_SUBJECT_LIST = "patient/doctor/teams/listFirstLevelDepartment" //工作室科室列表
    const val API_TEAM_STUDIO_DETAIL  = "patient/doctor/teams/getInfo" //工作室详情
    const val API_TEAM_MEMBER_LIST  = "patient/doctor/teams/getMembersList" //团队成员
    const val API_TEAM_VIDEO_LIST = "doctor/live/videos/list" //工作室精彩视频
    const val API_TEAM_DISEASE_LIST = "patient/doctor/teams/getDiseasesList" //擅长疾病
    const val API_TEAM_SERVICE_LIST = "patient/doctor/teams/query/business"
    const val API_TEAM_ARTICLE_LIST = "patient/doctor/teams/getPatientArticlesList"
    const val API_TEAM_CURED_LIST = "patient/doctor/teams/getCasesList"
    const val API_DOCTOR_DISEASE_LIST = "patient/my/doctors/getDoctorDiseaseList"
    const val API_DOCTOR_CONSULT_TIME_LIST = "patient/my/doctors/getDoctorOfflineTime"
    const val API_SUBJECT_TEAM_LIST = "patient/doctor/teams/list"

    const val API_GOODS_LIST = "goods/list"

    const val API_ALL_COUPON_LIST = "patient/coupons/list"

    const val API_VERSION_INFO = "version"

    const val GOODS_WX_PAY_QUERY="goods/pay/orderQuery"
    const val GOODS_WX_UNIFIED_ORDER="goods/pay/unifiedOrder"
    /**
     * Unlike every other path here it ends in a slash, so anything joined to it lands after goods/
     * without needing its own separator.
     */
    const val API_GOODS_DETAIL = "goods/"

    /**
     * This unversioned query and API_BLOOD_GLU_SAVE stay on gluRecord/, while
     * API_BLOOD_GLUCOSE_RECORD and API_BLOOD_STATISTIC use gluRecord/v2/; both forms remain
     * defined, so the constant a caller picks decides which version it reaches.
     */
    const val BLOOD_API_GLU_QUERY="gluRecord/patient/query"

    const val API_GOODS_ORDER_LIST="patient/goods/orders/getList"
    const val API_GOODS_ORDER_DETAIL="patient/goods/orders/getInfo"

    const val API_ADDRESS_DETAIL="patient/addresses/getInfo" //查询地址 详情
    const val API_ADDRESS_DELETE="patient/addresses/delete" //删除地址
    const val API_UPDATE_ADDRESS="patient/addresses/update" //更新地址
    const val API_PHARMACIST_CONSULTATION_LIST="patient/yaoshi/feed/back/getYaoShiFeedbackList" //药事问诊列表查询
    const val API_PHARMACIST_CONSULTATION_ADD="patient/yaoshi/feed/back/save" //药事问诊保存

    const val API_SEND_IM_MSG="common/chat/unread/save" //发送消息
    const val API_RECEIVE_IM_MSG="common/chat/unread/update" //收到消息

    const val API_BLOOD_GLUCOSE_RECORD="gluRecord/v2/patient/query"
    const val API_BLOOD_STATISTIC="gluRecord/v2/patient/sumTotal"

    const val API_GLU_CLOCK_SAVE="gluPrompt/update"
    const val API_GLU_CLOCK_STATE="gluPrompt/status"
    const val API_BLOOD_GLU_SAVE = "gluRecord/patient/save"


    const val API_VACCINE_TIME_SELECT="reserve/time" //剩余时间
    const val API_VACCINE_CALENDAR="reserve/query/calendar" //查询预约日期
    const val API_VACCINE_INFO="reserve/query/vaccination" //查询服务信息
    const val API_VACCINE_STATUS="reserve/query/status" //  查看疫苗服务状态
    const val API_VACCINE_USER_INFO="reserve/user/save" //  保存用户信息
    const val API_VACCINE_SITE_LIST="reserve/query/site"

    /**
     * Full page addresses rather than relative paths; each value here is already absolute.
     */
    object WebApi {

        /**
         * Private and equal in value to the outer BASE_URL but declared separately, so changing
         * one does not move the other.
         */
        private const val BASE_URL_WEB = "https://api.patient.example/api/"

        /**
         * A const built by joining two consts, which Kotlin folds into one string at compile time;
         * it is the only address in this object that follows BASE_URL_WEB.
         */
        const val HTML_REGIST_AGREEMENT = BASE_URL_WEB + "version/patient/protocol"

        /**
         * Written out in full rather than built from BASE_URL_WEB, so this and HTML_GLU_PROTOCOL
         * keep their host and the h/ path even if BASE_URL_WEB changes.
         */
        const val HTML_PRIVACY_PROTOCOL = "https://api.patient.example/h/newTipPatient.html"

        const val HTML_GLU_PROTOCOL = "https://api.patient.example/h/patientNeed.html"

    }

}
