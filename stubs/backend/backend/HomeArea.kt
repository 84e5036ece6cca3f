package backend

import com.google.gson.JsonObject

/**
 * The home tab of the backend replacement (seed data in home.json): the banners (by type), the
 * articles (those of home.json with the doctors' and teams' of doctors.json, newest first, found by a
 * keyword in the title) and the notices to patients, newest first. A user has seen the notices once
 * they have read the notice list; the notice count is of the ones they have not seen.
 */
class HomeArea(private val b: Backend) {
    private val seed = b.seed("home.json").asJsonObject
    private val banners = list(seed, "banners")
    private val articles = (list(seed, "articles") + list(b.seed("doctors.json").asJsonObject, "articles"))
        .sortedByDescending { it["createdAt"].asString }
        .map { article -> JsonObject().apply { for (key in FIELDS) add(key, article[key]) } }
    private val notices = list(seed, "notices").sortedByDescending { it["createdAt"].asString }
    /** the ids of the notices each user has seen, by user id */
    private val seen = HashMap<Int, MutableSet<Int>>()

    init {
        b.route("common/banner/list") { req -> b.ok(banners.filter { it["type"].asString == req.param("type") }) }
        b.route("patient/articles/patientGetPatientArticleList") { req ->
            val keyword = req.param("keyword").orEmpty()
            b.page(articles.filter { it["title"].asString.contains(keyword) }, req)
        }
        b.route("notices/getPatientNoticesList") { req ->
            seenBy(req).addAll(notices.map { it["id"].asInt })
            b.page(notices, req)
        }
        b.route("notices/getPatientIsSee") { req -> b.ok(notices.count { it["id"].asInt !in seenBy(req) }) }
    }

    private fun seenBy(req: Backend.Request) = seen.getOrPut(req.user!!.id) { HashSet() }

    private fun list(json: JsonObject, name: String): List<JsonObject> = json.getAsJsonArray(name).map { it.asJsonObject }

    private companion object {
        /** what the article lists give of an article */
        val FIELDS = listOf("id", "title", "coverImage", "browse", "createdAt", "url")
    }
}
