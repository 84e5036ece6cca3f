/*
 * Gathers the app's shared constants in nested objects: SDK ids and keys, ACache keys, Bundle
 * extra names, result codes, question types, broadcast actions and fixed intent values. Each
 * string or number matters only because the code that writes a value and the code that reads it
 * use the same constant. Changing a constant's text changes it for both sides at once, but values
 * already cached under the old text are no longer found. IN_GROUP_CHAT is the only mutable member.
 */
package com.calnofen.patient

/**
 * 公共常量
 * */
object Constants {
    const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"

    /**
     * 微信支付 AppID
     */

    const val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * 微信支付 AppSecret
     */

    const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"

    const val MI_APP_ID = "YOUR_MI_APP_ID"
    const val MI_APP_KEY = "YOUR_MI_APP_KEY"

    const val MEIZU_APP_ID = "YOUR_MEIZU_APP_ID"
    const val MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY"

    const val OPPO_APP_KEY = "YOUR_OPPO_APP_KEY"
    const val OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET"

    /**
     * 调试时使用的token
     * */
    const val DEBUG_TOKEN = "YOUR_DEBUG_TOKEN"

    /**
     * 用户状态
     * */
    object UserStatus{
        /**
         * 用户同意
         * */
        const val STATUS_AGREE = "10"
        /**
         * 用户还没填写默认写未知
         * */
        const val STATUS_NO_KNOWN = "5"
    }

    /**
     * ACache缓存数据对应的key
     * */
    object ACacheKey{
        /**
         * 用户是不是第一次进入应用标识符
         * */
        const val IS_FIRST_IN = "user is first in"

        /**
         * 用户后台返回的token
         * */
        const val USER_TOKEN = "user token"
        /**
         * 用户头像
         * */
        const val USER_AVATAR = "user avatar"
        /**
         * 用户手机号
         * */
        const val USER_PHONE = "user phone"
        /**
         * 用户在im中的账号
         * */
        const val IM_ACCOUNT = "im account"
        /**
         * 用户在im中的密码
         * */
        const val IM_PASSWORD = "im password"
        /**
         * 用户在im中设置的昵称
         * */
        const val IM_NICKNAME = "im nickname"
        /**
         * 微信用户信息key
         * */
        const val WX_USER_INFO = "wx user info"
        /**
         * 用户状态
         * */
        const val USER_STATUS = "user status"
    }

    /**
     * 界面之间传递数据对应的key
     * */
    object IntentKey{

        /**
         * The text of each constant is the Bundle key itself, so two constants with equal text
         * would overwrite each other in the same bundle.
         */
        const val KEY_TITLE = "key title"
        const val KEY_TYPE_NAME = "key type name"
        const val KEY_TYPE_IMG = "key type img"
        const val KEY_CONTENT = "key content"
        const val KEY_INFO = "key info"

        const val KEY_PATIENT_NAME = "key patient name"

        const val KEY_PATIENT_LINK = "key patient link"
        /**
         * The trailing notes in this block describe the content stored under each key, not the key
         * text.
         */
        const val KEY_DOCTOR_LINK = "key doctor link"//医生home页面

        const val KEY_RESERVE_TIME = "key reserve time"
        const val KEY_SITE_ID = "key site id"//院区ID
        const val KEY_ID = "key id"
        const val KEY_ORDER_ID = "key order id"//订单id
        const val KEY_FIRST_SELECT_SUBJECT = "key first select subject"//或者是服务费的名

        /**
         * These order keys travel together when an order is built across several screens; the
         * receiver reads each by the same name.
         */
        const val KEY_ORDER_COUPON_ID = "key order coupon id"//优惠卷id
        const val KEY_ORDER_INTENTION_TIME = "key order intention time"//预约时间
        const val KEY_ORDER_NAME = "key order name"//联系人
        const val KEY_ORDER_TEAM_ID = "key order team id"//团队ID
        const val KEY_ORDER_TYPE = "key order type"//订单类型


        /**
         * The type in the bundle is set by whoever puts the value; the reader must use the
         * matching getter.
         */
        const val KEY_COUPON_PRICE = "key coupon price"

        /**
         * 服务费的名字例如:图文咨询服务费、电话咨询服务费 等
         * */
        const val KEY_ORDER_TYPE_NAME = "key order type name"

        /**
         * KEY_WEB_URL holds the page address that the startWebActivity helpers in
         * BaseModelActivity and BaseModelFragment put into the bundle; the id forms store it with
         * ?id= already appended.
         */
        const val KEY_WEB_URL = "key web url"
        const val KEY_SHARE_URL = "key share url"

        const val KEY_DATA_LIST = "key data list"
        /**
         * BaseModelFragment.startWebActivity(url, id) stores this as an Int, so readers must use
         * getInt.
         */
        const val KEY_LIST_ID = "key list id"
        /**
         * item id （例如 点击某一个团队app中拿到的team.teamID）
         * */
        const val KEY_ORDER_TEAM_TYPE_ID = "key order team type id"
        /**
         * typeId
         * */
        const val KEY_ORDER_TYPE_ID = "key order type id"
        /**
         * Desc（例如 点击某一个团队app中拿到的team.teamName）
         * */
        const val KEY_ORDER_TARGET_NAME = "key order target name"

        /**
         *  orderContent（待定）
         * */
        const val KEY_ORDER_CONTENT = "key order content"

        /**
         * These hold lists, so the sender and reader must agree on the list type.
         */
        const val KEY_ORDER_IMG_LIST = "key order img list"//图文列表
        const val KEY_ORDER_QUESTION_LIST = "key order question list"//图文问题
        const val KEY_ORDER_PRICE = "key order price"
        /**
         * 选择科室
         * */
        const val KEY_ORDER_DOCTOR_ID = "key order doctor id"
        /**
         * 下单的手机号
         * */
        const val KEY_ORDER_CONFIRM_TEL = "key order confirm tel"
        /**
         * 搜索文字
         * */
        const val KEY_SEARCH_WORD = "key search word"
        /**
         * 团队科室
         * */
        const val KEY_SUBJECT_ID = "key subject id"
        /**
         * 团队科室名称
         * */
        const val KEY_SUBJECT_NAME = "key subject name"
        /**
         * 商品名称
         * */
        const val KEY_GOODS_NAME = "key goods name"
        /**
         * 下单的商品价格
         * */
        const val KEY_GOODS_PRICE = "key order goods price"
        /**
         * 商品配图
         * */
        const val KEY_GOODS_IMG = "key goods img"
        /**
         * 救援卡成员ID
         * */
        const val KEY_RESCUE_CARD_MEMBER_ID = "key rescue card member id"

        /**
         * 群聊成员列表
         * */
        const val KEY_GROUP_MEMBER_LIST = "key group member list"

        /**
         * 订单优惠券列表
         * */
        const val KEY_COUPON_LIST = "key coupon list"

        /**
         * 付款方式
         * */
        const val KEY_PAY_TYPE = "key pay type"

        /**
         * 来源ID 例如转诊
         * */
        const val KEY_FROM_ID = "key from id"

        /**
         * 转发目标ID
         * */
        const val KEY_CHAT_ID = "key chat id"

        const val KEY_IMG_URL = "key img url"
    }

    /**
     * 数据选择对话框回调信息
     * */
    object ResultCode{
        /**
         * Result codes a screen passes to setResult; 10000 to 10003 are distinct, so
         * onActivityResult can tell them apart, and they do not clash with Activity.RESULT_OK (-1)
         * or RESULT_CANCELED (0).
         */
        const val RESULT_UPDATE_DATA = 10000
        const val RESULT_SELECT_DATA = 10001
        const val RESULT_UPDATE_TEAM_DATA = 10002
        /**
         * 更新团队科室
         * */
        const val RESULT_UPDATE_TEAM_DISEASE = 10003
    }

    /**
     * 问题类型
     * */
    object QuestionType{
        /**
         * Question kinds as ints spaced by 5 (5, 10, 15, 20); a value that equals none of them
         * matches no branch that compares against these.
         */
        const val TYPE_INPUT = 5
        const val TYPE_SINGLE = 10
        const val TYPE_MULTI = 15
        const val TYPE_IMG = 20
    }




    /**
     * 自定义广播的action
     * */
    object REGISTER_ACTION{
        /**
         * 微信登陆成功自定义广播action
         * */
        const val WX_LOGIN_ACTION = "wx login action"
        /**
         * 微信支付成功自定义广播action
         * */
        const val WX_PAY_ACTION = "wx pay action"

        /**
         * 图文订单列表刷新广播
         * */
        const val REFRESH_IMAGE_ORDER_LIST = "refresh image order list"
        /**
         * Action strings are plain text, not package-qualified; a receiver only gets the broadcast
         * if its filter uses the exact same string.
         */
        const val SORT_IMAGE_ORDER_LIST = "sort image order list"
        const val TRANSMIT_CONVERSATION_ID_LIST = "transmit conversation id list"

        /**
         * 我的信息页面接收消息广播
         * */
        const val IM_UNREAD_MESSAGE = "im unread message"

    }

    /**
     * Extra names and fixed values used when passing data between screens.
     */
    object IntentValue{

        const val VALUE_GOODS_NAME = "value goods name"

        const val VALUE_GOODS_PRICE = "value goods price"

        const val VALUE_GOODS_IMG = "value goods img"

        const val VALUE_GOODS_ID = "value goods id"

        /**
         * Order recipient fields go under separate keys, so a screen that changes one must put all
         * that the reader expects.
         */
        const val VALUE_GOODS_ORDER_ADDRESS = "value goods order address"
        const val VALUE_GOODS_ORDER_USER = "value goods order user"
        const val VALUE_GOODS_ORDER_PHONE = "value goods order phone"
        const val VALUE_GOODS_IS_DEFAULT_ADDRESS = "value goods is default address"

        const val VALUE_ADDRESS_ID = "value address id"
        const val VALUE_ADDRESS_NAME = "value address name"
        const val VALUE_VACCINE_NUMBER = "value vaccine number"
        const val VALUE_GOODS_NUM = "value goods num"

        /**
         *
         * 支付订单ID
         * */
        const val VALUE_PAY_COMMODITY_ORDER = "key pay commodity order"

        /**
         * Unlike the rest, this is a var with process-wide state: any code can flip it, it is
         * shared by every screen, and it starts again as false when the process restarts.
         */
        var IN_GROUP_CHAT = false

        /**
         * 广播会话ID列表集合
         * */
        const val VALUE_CONVERSATION_LIST = "value conversation list"

        /**
         * Fixed text passed as an extra value to mark a successful WeChat login.
         */
        const val VALUE_WX_LOGIN = "intent wx login success"
        /**
         * 当前支付订单类型
         * 2、图文3、电话4、视频
         * */
        const val VALUE_PAY_IMAGE_ORDER = "2"
        /**
         * Order types are compared as strings, so the value must be exactly "2", "3" or "4"; "02"
         * or the Int 2 would not match.
         */
        const val VALUE_PAY_TEL_ORDER = "3"
        const val VALUE_PAY_VIDEO_ORDER = "4"
    }
}
