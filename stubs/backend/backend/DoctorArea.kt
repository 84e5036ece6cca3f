package backend

import com.google.gson.JsonObject

/**
 * The doctors and teams of the backend replacement (seed data in doctors.json): areas, hospitals and
 * their departments, the subjects (department labels), the hot diseases, doctors with their
 * diseases, services, consult times and articles, and the expert teams (by first-level and special
 * department) with their members, diseases, services, videos, articles and typical cases. Each user's
 * followed doctors are kept here. Lists filter by the request's fields and page as the app asks.
 */
class DoctorArea(private val b: Backend) {
    private val seed = b.seed("doctors.json").asJsonObject
    private val hospitals = list("hospitals")
    private val departments = list("departments")
    private val doctors = list("doctors")
    private val teams = list("teams")
    private val articles = list("articles")
    private val hotDiseases = list("hotDiseases")
    /** the ids of the doctors each user follows (by user id), in the order followed */
    private val follows = HashMap<Int, LinkedHashSet<Int>>()
    /** where the next batch of hot diseases starts: each request gives the next ones */
    private var hotFrom = 0

    init {
        val d = "patient/my/doctors/"
        b.route(d + "getAreaList") { req -> b.page(list("areas"), req) }
        b.route(d + "getHospitalList") { req -> b.page(hospitals.filter { req.matches(it, "areaId") }.map(::tag), req) }
        b.route(d + "getDepartmentList") { req ->
            b.page(departments.filter { req.matches(it, "hospitalId") }.map(::tag), req)
        }
        b.route(d + "getDepartmentLabelList") { b.ok(seed["subjects"]) }
        b.route(d + "getHotDiseaseList") { req ->
            val num = req.int("num", 6).coerceAtMost(hotDiseases.size)
            b.ok(List(num) { hotDiseases[(hotFrom + it) % hotDiseases.size] }.also { hotFrom += num })
        }
        b.route(d + "getDoctorList") { req -> b.page(searchDoctors(req).map(::doctorItem), req) }
        b.route(d + "getMyDoctorsList") { req ->
            b.ok(follows[req.user!!.id].orEmpty().map { id -> doctorItem(doctors.first { it.int("id") == id }) })
        }
        b.route(d + "followDoctor") { req -> follow(req) }
        b.route(d + "getDoctorInfo") { req -> withDoctor(req) { b.ok(doctorInfo(it, req)) } }
        b.route(d + "getDoctorDiseaseList") { req -> withDoctor(req) { b.ok(it["diseases"]) } }
        b.route(d + "getDoctorBusinessList") { req -> withDoctor(req) { b.ok(it["services"] ?: emptyList<Any>()) } }
        b.route(d + "getDoctorOfflineTime") { req -> withDoctor(req) { b.ok(it["times"] ?: emptyList<Any>()) } }
        b.route(d + "getPatientArticleList") { req -> b.ok(articlesOf(req, "doctorInfoId")) }

        val t = "patient/doctor/teams/"
        b.route(t + "listFirstLevelDepartment") { b.ok(seed["teamDepartments"]) }
        b.route(t + "list") { req -> b.page(teams.filter { it.int("departmentId").toString() == req.param("id") }.map(::teamItem), req) }
        b.route("patient/special/department/queryDoctorTeamBySpecialDepartmentId") { req ->
            b.page(teams.filter { it.int("specialDepartmentId").toString() == req.param("specialDepartmentId") }.map(::teamItem), req)
        }
        b.route(t + "getList") { req -> b.page(teams.map(::studio), req) }
        b.route(t + "getInfo") { req ->
            withTeam(req) {
                val stop = it["stop"] ?: JsonObject().apply { addProperty("isStop", 0); addProperty("toTime", "") }
                b.ok(mapOf("name" to it.str("name"), "content" to it.str("content"), "stopDiagnoses" to stop))
            }
        }
        b.route(t + "getDiseasesList") { req ->
            withTeam(req) { team ->
                b.ok(team.getAsJsonArray("diseases").map { name ->
                    mapOf("diseaseId" to hotDiseases.first { it["name"] == name }.int("id"), "diseaseName" to name.asString)
                })
            }
        }
        b.route(t + "getMembersList") { req -> withTeam(req) { b.ok(members(it)) } }
        b.route(t + "query/business") { req -> withTeam(req) { b.ok(it["services"]) } }
        b.route(t + "getCasesList") { req -> b.page(ofTeam("cases", req), req) }
        b.route(t + "getPatientArticlesList") { req -> b.ok(articlesOf(req, "doctorTeamId")) }
        b.route("doctor/live/videos/list") { req -> b.ok(ofTeam("videos", req)) }
    }

    private fun list(name: String): List<JsonObject> = seed.getAsJsonArray(name).map { it.asJsonObject }

    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun JsonObject.str(name: String): String = get(name).asString

    /** Whether [item]'s [field] is the request's, or the request gives none. */
    private fun Backend.Request.matches(item: JsonObject, field: String): Boolean =
        param(field).isNullOrEmpty() || item.int(field).toString() == param(field)

    private fun tag(item: JsonObject) = mapOf("id" to item.int("id"), "name" to item.str("name"))

    private fun department(doctor: JsonObject) = departments.first { it.int("id") == doctor.int("departmentId") }

    private fun hospital(doctor: JsonObject) = hospitals.first { it.int("id") == department(doctor).int("hospitalId") }

    /**
     * The doctors that the keyword (in the name, hospital, department or diseases), the hospital,
     * department, subject and area, and the first-free filter (a service free at the first consult)
     * let through.
     */
    private fun searchDoctors(req: Backend.Request): List<JsonObject> {
        val keyword = req.param("keyword").orEmpty()
        return doctors.filter { doctor ->
            val department = department(doctor)
            val hospital = hospital(doctor)
            val text = listOf(doctor.str("name"), hospital.str("name"), department.str("name")) +
                doctor.getAsJsonArray("diseases").map { it.asString }
            (keyword.isEmpty() || text.any { it.contains(keyword) }) &&
                req.matches(department, "hospitalId") && req.matches(doctor, "departmentId") &&
                (req.param("departmentLabelId").isNullOrEmpty() || department.int("labelId").toString() == req.param("departmentLabelId")) &&
                req.matches(hospital, "areaId") &&
                (req.param("isFirstFree") == null || doctor.getAsJsonArray("services")?.any { it.asJsonObject.int("isFree") == 10 } == true)
        }
    }

    private fun doctorItem(doctor: JsonObject) = mapOf(
        "id" to doctor.int("id"), "name" to doctor.str("name"), "ossHeadimgurl" to "",
        "hospital" to hospital(doctor).str("name"), "department" to department(doctor).str("name"),
        "position" to doctor.str("position"), "diseaseList" to doctor["diseases"]
    )

    private fun doctorInfo(doctor: JsonObject, req: Backend.Request) = doctorItem(doctor) + mapOf(
        "content" to doctor.str("content"),
        "isFollow" to (doctor.int("id") in follows[req.user!!.id].orEmpty()),
        "list" to teams.filter { team -> team.getAsJsonArray("members").any { it.asJsonObject.int("doctorInfoId") == doctor.int("id") } }
            .map(::studio)
    )

    /** isFollow 1 follows the doctor, 2 unfollows. */
    private fun follow(req: Backend.Request): Backend.Answer = withDoctor(req) { doctor ->
        val followed = follows.getOrPut(req.user!!.id) { LinkedHashSet() }
        when (req.param("isFollow")) {
            "1" -> followed += doctor.int("id")
            "2" -> followed -= doctor.int("id")
            else -> return@withDoctor b.fail("参数错误")
        }
        b.ok()
    }

    private fun withDoctor(req: Backend.Request, answer: (JsonObject) -> Backend.Answer): Backend.Answer =
        doctors.firstOrNull { it.int("id").toString() == req.param("doctorInfoId") }?.let(answer) ?: b.fail("医生不存在")

    private fun withTeam(req: Backend.Request, answer: (JsonObject) -> Backend.Answer): Backend.Answer =
        teams.firstOrNull { it.int("id").toString() == req.param("doctorTeamId") }?.let(answer) ?: b.fail("团队不存在")

    private fun teamItem(team: JsonObject) = mapOf(
        "id" to team.int("id"), "name" to team.str("name"), "imagesUrl" to "",
        "diseaseNames" to team.getAsJsonArray("diseases").joinToString("、") { it.asString }
    )

    private fun studio(team: JsonObject) = mapOf("id" to team.int("id"), "imagesUrl" to "", "content" to team.str("name"))

    private fun members(team: JsonObject) = team.getAsJsonArray("members").map { it.asJsonObject }.map { member ->
        val doctor = doctors.first { it.int("id") == member.int("doctorInfoId") }
        mapOf(
            "doctorInfoId" to doctor.int("id"), "isLeader" to member.int("isLeader"), "name" to doctor.str("name"),
            "ossHeadimgurl" to "", "department" to department(doctor).str("name"), "position" to doctor.str("position")
        )
    }

    /** The items of seed list [name] that belong to the request's team. */
    private fun ofTeam(name: String, req: Backend.Request) = list(name).filter { it.int("doctorTeamId").toString() == req.param("doctorTeamId") }

    /** The articles of the request's doctor or team ([field]), newest first, at most num of them. */
    private fun articlesOf(req: Backend.Request, field: String) = articles
        .filter { it.int(field).toString() == req.param(field) }
        .sortedByDescending { it.str("createdAt") }
        .take(req.int("num", Int.MAX_VALUE))
        .map { mapOf("title" to it.str("title"), "coverImage" to it.str("coverImage"), "browse" to it.int("browse"),
            "createdAt" to it.str("createdAt"), "url" to it.str("url")) }
}
