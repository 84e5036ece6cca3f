package backend

import java.util.Random

/**
 * The login paths of the backend replacement: SMS codes, made per phone and "sent" by keeping them
 * (a test reads one with [sentCode], as the user reads the SMS), and the logins that check them.
 */
class LoginArea(private val b: Backend) {
    private val codes = HashMap<String, String>()
    private val random = Random()

    init {
        for (path in listOf("sms/getLoginCode", "sms/getBindCode")) {
            b.route(path, auth = false) { req -> sendCode(req) }
        }
        for (path in listOf("patient/login/sms", "patient/info/checkCode")) {
            b.route(path, auth = false) { req -> checkCode(req) }
        }
    }

    /** The code last sent to [phone] and not yet used; null when there is none. */
    fun sentCode(phone: String): String? = codes[phone]

    /**
     * Logs [user] in and answers what the app keeps of a login (PhoneLoginResult.DataBean): the new
     * token, the user's status (user.info's "status", 10 once the profile is filled in, else 0) and
     * IM account.
     */
    fun loginData(user: Backend.User): Map<String, Any?> {
        if (!user.info.has("imPassWord")) user.info.addProperty("imPassWord", "%08d".format(random.nextInt(100_000_000)))
        return mapOf(
            "token" to b.login(user),
            "status" to (user.info.get("status")?.asInt ?: 0),
            "imAccount" to "patient${user.id}",
            "imPassWord" to user.info.get("imPassWord").asString,
            "imNickName" to (user.info.get("name")?.asString ?: user.phone)
        )
    }

    private fun sendCode(req: Backend.Request): Backend.Answer {
        val phone = req.param("phone")
        if (phone == null || !phone.matches(Regex("1\\d{10}"))) return b.fail("请输入正确的手机号")
        codes[phone] = "%06d".format(random.nextInt(1_000_000))
        return b.ok()
    }

    private fun checkCode(req: Backend.Request): Backend.Answer {
        val phone = req.param("phone") ?: ""
        if (codes[phone] == null || codes[phone] != req.param("code")) return b.fail("验证码错误")
        codes.remove(phone)
        return b.ok(loginData(b.userOf(phone)))
    }
}
