package backend

/**
 * Paths of several areas of the app: the feedback that the contact screens send
 * (common/feedback/add: a type, the text and any pictures, under "file"), kept per user.
 */
class CommonArea(private val b: Backend) {
    class Feedback(val type: String?, val content: String, val pictures: List<ByteArray>)

    /** by user id */
    private val feedback = HashMap<Int, MutableList<Feedback>>()

    init {
        b.route("common/feedback/add") { req ->
            val content = req.param("content")
            if (content.isNullOrBlank()) {
                b.fail("请输入反馈内容")
            } else {
                feedback.getOrPut(req.user!!.id) { ArrayList() } += Feedback(req.param("type"), content, req.files["file"] ?: emptyList())
                b.ok()
            }
        }
    }

    /** What [user] has sent, oldest first. */
    fun feedbackOf(user: Backend.User): List<Feedback> = feedback[user.id] ?: emptyList()
}
