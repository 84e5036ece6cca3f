/*
 * Serves the app's API from an HTTP server inside the test process. A request matches an exact
 * path first, then the first registered prefix. Its query, form, JSON or multipart body is
 * gathered into a Request, and the handler runs under the server's lock with the user its Token
 * header names. Routes marked auth get the token-expired code when that user is unknown. reset
 * rebuilds every area and forgets users and tokens, while start shares one server per process.
 * Answers carrying a ByteArray are sent raw, and all others are wrapped as JSON with nulls kept.
 */
package backend

import com.calnofen.patient.Constants
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMChatManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Stand-in for the app's backend server, which can't be had here. It listens on 127.0.0.1 on a free
 * port, answers the paths the app calls (relative to Api.BASE_URL's "api/") in the envelope that
 * model.BaseModel reads ({code, message, data}), and computes every answer from its in-memory state
 * and the request. Each area of the app registers its paths, and keeps its state, in its own file
 * (see [registerAreas]); a test reaches an area's public methods through [area].
 *
 * A request that logs a user in (that calls [login]) is answered with the new token in the response
 * header "Token" too, the header the app sends it back in; the app's SaveTokenInterceptor keeps it.
 */
class Backend private constructor() {
    companion object {
        const val SUCCESS = "10000"
        const val FAIL = "10001"
        const val TOKEN_EXPIRED = "10006"

        /** The system property through which MyApplication takes the server's address. */
        const val BASE_URL_PROPERTY = "api.base.url"

        private var shared: Backend? = null

        /**
         * The server of this process, started at the first call, with the app pointed at it; the app
         * reads the setting when it starts, so call this before the Application is made.
         */
        @Synchronized
        fun start(): Backend {
            val backend = shared ?: Backend().also { shared = it }
            System.setProperty(BASE_URL_PROPERTY, backend.baseUrl)
            return backend
        }
    }

    /** The areas whose paths this server answers; each keeps its own state. */
    private fun registerAreas() {
        areas += LoginArea(this)
        areas += HomeArea(this)
        areas += MineArea(this)
        areas += ChatArea(this)
        areas += DoctorArea(this)
        areas += CommonArea(this)
        areas += VaccineArea(this)
        areas += ShopArea(this)
        areas += OrderArea(this)
    }

    /** The area of type [T], for a test's calls of what the other side does on its own. */
    inline fun <reified T> area(): T = areas.filterIsInstance<T>().first()

    class Request(
        val path: String,
        val params: Map<String, String>,
        /** the JSON body, when the request sent one */
        val json: JsonObject?,
        /** uploaded files by field name, in the order sent (several may share a name) */
        val files: Map<String, List<ByteArray>>,
        val token: String?,
        /** the logged-in user the token names */
        val user: User?,
        /** the JSON body, when the request sent a list */
        val jsonList: JsonArray? = null
    ) {
        fun param(name: String): String? = params[name] ?: json?.get(name)?.takeUnless { it.isJsonNull }
            ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

        fun int(name: String, default: Int): Int = param(name)?.toIntOrNull() ?: default
    }

    class User(val id: Int, val phone: String) {
        /** any saved fields of the user's profile and state, by name */
        val info = JsonObject()
    }

    class Answer(val code: String, val message: String, val data: Any?)

    private class Route(val auth: Boolean, val handler: (Request) -> Answer)

    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = HashMap<String, Route>()
    private val prefixRoutes = HashMap<String, Route>()
    private val users = HashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private var nextId = 1
    val areas = ArrayList<Any>()
    /** the token that [login] made during the request being answered */
    private var issued: String? = null

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        registerAreas()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Throwable) {
                e.printStackTrace()
                respond(exchange, 500, "text/plain", (e.toString()).toByteArray())
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.start()
    }

    /**
     * Forgets every user, session and saved thing: the state of a fresh server. The IM server's groups
     * go too: their ids (the consults' chat groups) are named anew.
     */
    @Synchronized
    fun reset() {
        EMChatManager.clearServer()
        routes.clear()
        prefixRoutes.clear()
        users.clear()
        tokens.clear()
        nextId = 1
        areas.clear()
        registerAreas()
    }

    /** Registers a path whose requests need a known token; [prefix] paths end in a variable part. */
    fun route(path: String, auth: Boolean = true, prefix: Boolean = false, handler: (Request) -> Answer) {
        (if (prefix) prefixRoutes else routes)[path] = Route(auth, handler)
    }

    fun ok(data: Any? = null) = Answer(SUCCESS, "操作成功", data)

    fun fail(message: String, code: String = FAIL) = Answer(code, message, null)

    /** WeChat's prepay order for the unpaid order [orderNumber], signed as the SDK's PayReq carries it. */
    fun payRequest(orderNumber: String): Answer {
        val pay = sortedMapOf(
            "appid" to Constants.WX_APP_ID, "partnerid" to "1900000109", "prepayid" to "wx$orderNumber",
            "noncestr" to UUID.randomUUID().toString().replace("-", ""), "package" to "Sign=WXPay",
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
        val text = pay.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=merchant-key"
        val sign = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
        return ok(pay + mapOf("return_code" to "SUCCESS", "sign" to sign))
    }

    /** One page of [all], as model.PageModel reads it; pageNum starts at 1. */
    fun page(all: List<Any?>, request: Request): Answer {
        val pageNum = request.int("pageNum", 1).coerceAtLeast(1)
        val pageSize = request.int("pageSize", 10).coerceAtLeast(1)
        val from = ((pageNum - 1) * pageSize).coerceAtMost(all.size)
        val to = (from + pageSize).coerceAtMost(all.size)
        val pages = (all.size + pageSize - 1) / pageSize
        return ok(
            mapOf(
                "list" to all.subList(from, to), "total" to all.size, "pageNum" to pageNum,
                "pageSize" to pageSize, "pages" to pages, "isLastPage" to (pageNum >= pages),
                "hasNextPage" to (pageNum < pages)
            )
        )
    }

    /** The user of [phone], made at the first login. */
    @Synchronized
    fun userOf(phone: String): User = users.getOrPut(phone) { User(nextId++, phone) }

    /** Logs [user] in: a new token that names them. */
    @Synchronized
    fun login(user: User): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        issued = token
        return token
    }

    /** Ends the session of [token], as when it expires. */
    @Synchronized
    fun expire(token: String) {
        tokens.remove(token)
    }

    /** Reads a seed data file beside this class (stubs/backend/seed/). */
    fun seed(name: String): JsonElement {
        val stream = Backend::class.java.getResourceAsStream("/seed/$name")
            ?: error("no seed file $name")
        return stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
    }

    private fun handle(exchange: HttpExchange) {
        val fullPath = exchange.requestURI.path
        val path = fullPath.removePrefix("/api/").trimEnd('/')
        val route = synchronized(this) {
            routes[path] ?: prefixRoutes.entries.firstOrNull { path.startsWith(it.key) }?.value
        }
        if (route == null) {
            respond(exchange, 404, "text/plain", "no such path: $fullPath".toByteArray())
            return
        }
        val params = LinkedHashMap<String, String>()
        parseQuery(exchange.requestURI.rawQuery, params)
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        var json: JsonObject? = null
        var jsonList: JsonArray? = null
        val files = HashMap<String, MutableList<ByteArray>>()
        when {
            type.startsWith("application/json") && body.isNotEmpty() ->
                JsonParser.parseString(String(body, Charsets.UTF_8)).let {
                    json = it.takeIf { it.isJsonObject }?.asJsonObject
                    jsonList = it.takeIf { it.isJsonArray }?.asJsonArray
                }
            type.startsWith("multipart/form-data") -> parseMultipart(type, body, params, files)
            body.isNotEmpty() -> parseQuery(String(body, Charsets.UTF_8), params)
        }
        val token = exchange.requestHeaders.getFirst("Token")?.takeIf { it.isNotEmpty() }
        // one request at a time: the areas' state needs no locks of its own
        val (answer, issuedToken) = synchronized(this) {
            issued = null
            val user = token?.let { tokens[it] }
            if (route.auth && user == null) {
                fail("身份验证过期", TOKEN_EXPIRED)
            } else {
                route.handler(Request(path, params, json, files, token, user, jsonList))
            } to issued
        }
        // a file's bytes go out as they are
        (answer.data as? ByteArray)?.let { return respond(exchange, 200, "application/octet-stream", it) }
        val envelope = JsonObject().apply {
            addProperty("code", answer.code)
            addProperty("message", answer.message)
            add("data", gson.toJsonTree(answer.data))
        }
        issuedToken?.let { exchange.responseHeaders.add("Token", it) }
        respond(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray())
    }

    private fun respond(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(query: String?, into: MutableMap<String, String>) {
        query?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            into[key] = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }

    private fun parseMultipart(
        type: String, body: ByteArray, params: MutableMap<String, String>, files: MutableMap<String, MutableList<ByteArray>>
    ) {
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        text.split(boundary).drop(1).forEach { part ->
            if (part.startsWith("--")) return@forEach
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@forEach
            val headers = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
            if (headers.contains("filename=")) {
                files.getOrPut(name) { ArrayList() }.add(content.toByteArray(Charsets.ISO_8859_1))
            } else {
                params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }
    }
}
