package backend

import java.util.Random

/**
 * The login paths of the backend replacement: SMS codes, made per phone and "sent" by keeping them
 * (a test reads one with [sentCode], as the user reads the SMS), and the logins that check them;
 * WeChat's login, where the code WeChat hands the app stands for one WeChat user; the profile that
 * registration and the profile screen save (with an uploaded avatar), and the patient's diseases,
 * picked from the hot diseases of the seed data.
 */
class LoginArea(private val b: Backend) {
    private val codes = HashMap<String, String>()
    private val random = Random()
    /** the user each WeChat code stands for: its own until a phone is bound, then the phone's */
    private val weChatUsers = HashMap<String, Backend.User>()
    /** the avatars uploaded, each at files/avatar/<index>.jpg */
    private val avatars = ArrayList<ByteArray>()
    private val hotDiseases = b.seed("login.json").asJsonObject.getAsJsonArray("hotDiseases")

    init {
        for (path in listOf("sms/getLoginCode", "sms/getBindCode")) {
            b.route(path, auth = false) { req -> sendCode(req) }
        }
        for (path in listOf("patient/login/sms", "patient/info/checkCode")) {
            b.route(path, auth = false) { req -> checkCode(req) }
        }
        b.route("patient/login/weChat", auth = false) { req -> weChatLogin(req) }
        b.route("patient/info/update") { req -> updateInfo(req) }
        b.route("files/avatar/", auth = false, prefix = true) { req ->
            avatars.getOrNull(req.path.substringAfterLast('/').substringBefore('.').toIntOrNull() ?: -1)?.let { b.ok(it) } ?: b.fail("文件不存在")
        }
        b.route("patient/diseases/getHotDiseasesList") { req -> b.page(hotDiseases.toList(), req) }
        b.route("patient/diseases/savePatientDiseases") { req -> saveDiseases(req) }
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
        val user = b.userOf(phone)
        // a WeChat user who is not yet bound binds this phone: their WeChat logs in as its user
        weChatUsers.entries.filter { it.value === req.user && it.value.phone.startsWith("wx:") }
            .forEach { it.setValue(user) }
        return b.ok(loginData(user))
    }

    private fun weChatLogin(req: Backend.Request): Backend.Answer {
        val code = req.param("code")
        if (code.isNullOrEmpty()) return b.fail("微信授权失败")
        return b.ok(loginData(weChatUsers.getOrPut(code) { b.userOf("wx:$code") }))
    }

    /** Keeps the profile that registration (and the profile screen) sends; the profile is then done. */
    private fun updateInfo(req: Backend.Request): Backend.Answer {
        val info = req.user!!.info
        for (name in listOf("name", "birthday", "sex", "ossHeadimgurl")) {
            req.param(name)?.let { info.addProperty(name, it) }
        }
        // the profile screen sends a new avatar as a file: it is kept, at an address of its own
        req.files["file"]?.firstOrNull()?.let {
            avatars += it
            info.addProperty("ossHeadimgurl", "${b.baseUrl}files/avatar/${avatars.size - 1}.jpg")
        }
        info.addProperty("status", 10)
        return b.ok()
    }

    /** Keeps the diseases the patient picked ({diseaseId, diseaseName} each), known hot diseases only. */
    private fun saveDiseases(req: Backend.Request): Backend.Answer {
        val picked = req.jsonList ?: return b.fail("请选择病症")
        val known = hotDiseases.map { it.asJsonObject.get("id").asInt }.toSet()
        if (picked.size() == 0 || picked.any { it.asJsonObject.get("diseaseId")?.asInt !in known }) {
            return b.fail("请选择病症")
        }
        req.user!!.info.add("diseases", picked)
        return b.ok()
    }
}
