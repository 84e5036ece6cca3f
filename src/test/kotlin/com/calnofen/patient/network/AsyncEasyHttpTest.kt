/*
 * Exercises the request helpers the screens use against routes registered on the test backend.
 * Each test registers a route, sends a request hosted by a freshly opened screen, and waits until
 * a callback fires. It then checks what the server received and which callback ran. Heard and
 * HeardPages record each callback as a string such as "success <json>", and the assertions parse
 * the JSON after the first space. The cases cover success, JSON and query bodies, refused answers
 * and connections, expired tokens, kept tokens, cache then network, upload progress and paged
 * lists.
 */
package com.calnofen.patient.network

import android.app.Activity
import android.os.Looper
import com.calnofen.patient.AppTest
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncGetEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasy2Http
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.logic.network.params.AddressUpdateParam
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.UserHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.HttpParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/** The request helpers as the screens call them, against the backend replacement. */
class AsyncEasyHttpTest : AppTest() {

    /** What a screen's callback heard, in order; each callback notes whether it ran on the main thread. */
    private class Heard : AsyncEasyHttp.EasyHttpCallBack, AsyncGetEasyHttp.EasyHttpCallBack {
        /**
         * Callbacks in the order they arrived, each prefixed with its kind.
         */
        val calls = ArrayList<String>()
        /**
         * Starts true and stays true only while every callback runs on the main looper; one call
         * from another thread makes it false for good.
         */
        var onMainThread = true
        private fun note(call: String) {
            onMainThread = onMainThread && Looper.myLooper() == Looper.getMainLooper()
            calls += call
        }
        override fun success(result: String) = note("success $result")
        override fun noDataSuccess(result: String) = note("noData $result")
        override fun fail(ex: Exception) = note("fail ${ex.javaClass.simpleName}")
        override fun loginCallBack() = note("login")
    }

    /** A screen to host the requests: the login screen, which sends none of its own when it opens. */
    private fun screen(): Activity = Robolectric.buildActivity(WXLoginActivity::class.java).setup().get()

    /**
     * Takes the JSON after the first space, which is the callback's result, and returns its "data"
     * object. It throws if "data" is missing or is not an object.
     */
    private fun data(call: String): JsonObject =
        JsonParser.parseString(call.substringAfter(' ')).asJsonObject.getAsJsonObject("data")

    @Test
    fun successAnswerReachesSuccessOnTheMainThread() {
        val user = loggedIn()
        // The route echoes the id of the user behind the request's token and the "name" parameter,
        // so the answer proves both the login and the parameter were sent.
        backend.route("test/echo") { req -> backend.ok(mapOf("userId" to req.user!!.id, "name" to req.param("name"))) }
        val heard = Heard()
        AsyncEasyHttp.create(screen()).post("test/echo").params(HttpParams().apply { put("name", "王") }).execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        // Exactly one callback must fire, even though the test waited only for the first.
        assertEquals(1, heard.calls.size)
        assertTrue(heard.calls[0].startsWith("success"))
        assertEquals(user.id, data(heard.calls[0])["userId"].asInt)
        assertEquals("王", data(heard.calls[0])["name"].asString)
        assertTrue(heard.onMainThread)
    }

    @Test
    fun objectBodyIsSentAsJson() {
        // auth = false lets the route answer without a logged-in user.
        backend.route("test/address", auth = false) { req -> backend.ok(mapOf("name" to req.param("name"), "isDefault" to req.param("isDefault"))) }
        val param = AddressUpdateParam().apply { name = "李四"; isDefault = "1" }
        val heard = Heard()
        // executeBody sends the object set by requestBody as the request body. The route still
        // finds its fields through req.param.
        AsyncEasyHttp.create(screen()).post("test/address").requestBody(param).executeBody(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals("李四", data(heard.calls[0])["name"].asString)
        assertEquals("1", data(heard.calls[0])["isDefault"].asString)
    }

    @Test
    fun getObjectIsSentInTheQueryWithTheParams() {
        backend.route("test/address", auth = false) { req -> backend.ok(mapOf("name" to req.param("name"), "page" to req.param("page"))) }
        val heard = Heard()
        // GET sends both the params and the object's fields in the query, so the route sees "name"
        // from the object and "page" from the params.
        AsyncGetEasyHttp.create(screen()).get("test/address").params(HttpParams().apply { put("page", "2") })
            .requestBody(AddressUpdateParam().apply { name = "李四" }).executeBody(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals(listOf("李四", "2"), listOf("name", "page").map { data(heard.calls[0])[it].asString })
    }

    @Test
    fun failureAnswerReachesNoDataSuccess() {
        // A refused answer still reaches the app as a normal response. The helper hands it to
        // noDataSuccess with the server's message, not to fail.
        backend.route("test/refuse", auth = false) { backend.fail("库存不足") }
        val heard = Heard()
        AsyncEasyHttp.create(screen()).post("test/refuse").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals(1, heard.calls.size)
        assertTrue(heard.calls[0].startsWith("noData"))
        assertTrue(heard.calls[0].contains("库存不足"))
    }

    @Test
    fun refusedConnectionReachesFail() {
        // Port 0 gets a free port, and closing the socket at once leaves nothing listening there,
        // so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val screen = screen()
        // The base URL is changed only after the screen is built, so only this request goes to the
        // closed port.
        EasyHttp.getInstance().setBaseUrl("http://127.0.0.1:$closedPort/api/")
        val heard = Heard()
        AsyncEasyHttp.create(screen).post("test/echo").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        // The refused connection reaches fail as an ApiException, and no other callback fires.
        assertEquals(listOf("fail ${ApiException::class.java.simpleName}"), heard.calls)
    }

    @Test
    fun expiredTokenClearsTheLoginAndOpensLogin() {
        loggedIn()
        // The backend now rejects the current token. The helper must clear it, finish the screen
        // and open login.
        backend.expire(UserHelper.getToken())
        backend.route("test/echo") { backend.ok() }
        val screen = screen()
        val heard = Heard()
        AsyncEasyHttp.create(screen).post("test/echo").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals(listOf("login"), heard.calls)
        assertEquals("", UserHelper.getToken())
        assertTrue(screen.isFinishing)
        assertEquals(WXLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun tokenHandedBackAtLoginIsKept() {
        // The route logs in a new user and returns that user's token.
        backend.route("test/login", auth = false) { backend.ok(mapOf("token" to backend.login(backend.userOf("13900000000")))) }
        val heard = Heard()
        AsyncEasyHttp.create(screen()).post("test/login").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        // The helper must store the token it was handed back, so later requests carry it.
        assertEquals(data(heard.calls[0])["token"].asString, UserHelper.getToken())
    }

    @Test
    fun cachedAnswerComesFirstThenTheServersNewOne() {
        loggedIn()
        // With CACHEANDREMOTEDISTINCT, the first request has no cache and hears the server's 1.
        // After count becomes 2, the second request hears the cached 1 and then the new 2, because
        // the two differ. That makes the calls 1, then 1 and 2.
        var count = 1
        backend.route("test/count") { backend.ok(count) }
        fun ask(): Heard = Heard().also {
            AsyncEasyHttp.create(screen()).post("test/count").cacheKey("test/count")
                .cacheMode(CacheMode.CACHEANDREMOTEDISTINCT).execute(it)
        }
        val first = ask()
        waitUntil { first.calls.isNotEmpty() }
        count = 2
        val second = ask()
        // The second request must deliver two answers, so the test waits for both.
        waitUntil { second.calls.size == 2 }

        assertEquals(listOf(1, 1, 2), (first.calls + second.calls).map { JsonParser.parseString(it.substringAfter(' ')).asJsonObject["data"].asInt })
    }

    @Test
    fun filesAreUploadedWithProgress() {
        backend.route("test/upload", auth = false) { req ->
            backend.ok(mapOf("content" to req.param("content"), "size" to req.files["file"]?.first()?.size))
        }
        // 20,000 bytes, each the low byte of its index, so the route can check the size it
        // received.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        var sent = false
        val progress = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                // sent is set only on the final progress call. It requires that every byte was
                // counted and that the call ran on the main looper.
                if (done) sent = bytesRead == contentLength && Looper.myLooper() == Looper.getMainLooper()
            }
        }
        val params = HttpParams().apply { put("content", "头痛"); put("file", file, progress) }
        val heard = Heard()
        AsyncEasyHttp.create(screen()).params(params).post("test/upload").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals("头痛", data(heard.calls[0])["content"].asString)
        assertEquals(20_000, data(heard.calls[0])["size"].asInt)
        assertTrue(sent)
    }

    /** A list screen's helper, which hands on each page of a paged list. */
    private class HeardPages : AsyncListEasyHttp.EasyHttpCallBack, AsyncListEasy2Http.EasyHttpCallBack {
        val calls = ArrayList<String>()
        override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
            // Records the page number, the last and next flags and the raw list JSON in one
            // string, so one equality checks them all.
            calls += "page $page last=$isIsLastPage next=$hasNextPage $json"
        }
        override fun requestFail(message: String) { calls += "requestFail $message" }
        override fun fail(ex: Exception) { calls += "fail $ex" }
        override fun noDataSuccess(result: String) { calls += "noData" }
        override fun loginCallBack() { calls += "login" }
        override fun onCompleted() {}
    }

    /**
     * The element type the list helpers parse each item into.
     */
    private class Item(val id: Int)

    @Test
    fun listHelperPages() {
        /**
         * 25 items are paged ten at a time by the backend.
         */
        var items = (1..25).map { mapOf("id" to it) }
        backend.route("test/list", auth = false) { req -> backend.page(items, req) }
        fun page(pageNum: Int): String {
            val heard = HeardPages()
            AsyncListEasyHttp.create(screen(), Item::class.java).post("test/list")
                .params(HttpParams().apply { put("pageNum", pageNum.toString()) }).execute(heard)
            waitUntil { heard.calls.isNotEmpty() }
            return heard.calls.single()
        }
        fun ids(range: IntRange) = range.joinToString(",", "[", "]") { "{\"id\":$it}" }

        /**
         * Page 1 holds ids 1 to 10 with more after it, and page 2 holds 11 to 20. Page 3 holds the
         * last five, so last turns true and next turns false.
         */
        assertEquals("page 1 last=false next=true ${ids(1..10)}", page(1))
        assertEquals("page 2 last=false next=true ${ids(11..20)}", page(2))
        assertEquals("page 3 last=true next=false ${ids(21..25)}", page(3))
        /**
         * An empty list makes the first page reach noDataSuccess instead of success.
         */
        items = emptyList()
        assertEquals("noData", page(1))
    }

    @Test
    fun listHelpersHandOnASuccessWithoutDataAsNoData() {
        // A success without data goes to noDataSuccess in both list helpers. One recorder collects
        // both, so the test waits for two calls.
        backend.route("test/list", auth = false) { backend.ok() }
        val heard = HeardPages()
        AsyncListEasyHttp.create(screen(), Item::class.java).post("test/list").execute(heard)
        AsyncListEasy2Http.create(screen(), Item::class.java).post("test/list").execute(heard)
        waitUntil { heard.calls.size == 2 }

        assertEquals(listOf("noData", "noData"), heard.calls)
    }

    @Test
    fun listHelperHandsOnAFailureAnswer() {
        // A refused answer reaches requestFail carrying the server's message.
        backend.route("test/list", auth = false) { backend.fail("参数错误") }
        val heard = HeardPages()
        AsyncListEasyHttp.create(screen(), Item::class.java).post("test/list").execute(heard)
        waitUntil { heard.calls.isNotEmpty() }

        assertEquals(listOf("requestFail 参数错误"), heard.calls)
    }
}
