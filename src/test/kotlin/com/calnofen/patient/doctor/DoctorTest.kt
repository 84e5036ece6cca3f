/*
 * Tests the doctor-finding screens. DoctorScreens opens activities as the app would and reads
 * lists, rows and drop-downs. DoctorTest drives following a doctor, a doctor's profile, finding
 * doctors by hospital and by subject, and search. A screen started by a tap is checked for its
 * target class and opened from the started intent with next; requests for a result are peeked
 * first, so their intents can be answered later with receiveResult. Lists load asynchronously, so
 * every count or name is awaited with waitUntil before it is asserted.
 */
package com.calnofen.patient.doctor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.home.pullUp
import com.calnofen.patient.home.rows
import com.calnofen.patient.home.webViewOf
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.DoctorNewMoreActivity
import com.calnofen.patient.ui.find.FindByHospitalActivity
import com.calnofen.patient.ui.find.FindDoctorActivity
import com.calnofen.patient.ui.find.FindSubjectActivity
import com.calnofen.patient.ui.find.SearchActivity
import com.calnofen.patient.ui.find.SearchListActivity
import com.calnofen.patient.ui.find.SubjectListActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.ui.login.SubjectActivity
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The doctor and team screens' tests: screens opened as the app opens them, their lists and drop-downs. */
abstract class DoctorScreens : AppTest() {
    /**
     * Builds, creates, starts and resumes the screen; with a null intent Robolectric supplies a
     * default one.
     */
    inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The screen [from] started last, opened as the app opens it. */
    inline fun <reified T : Activity> next(from: Activity): T {
        // nextStartedActivity removes the intent it returns, so each call moves on to the
        // following start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return open(intent)
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun list(a: Activity, id: Int): RecyclerView = a.findViewById(id)

    /** The texts of view [id] in the rows of [list]. */
    fun names(list: RecyclerView, id: Int) = (0 until list.childCount).map { text(list.getChildAt(it), id) }

    /** The list of the drop-down on screen. */
    fun popupList(id: Int): RecyclerView =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)

    /** Taps row [i] of [list], once the list is laid out (as it is before a user can tap it). */
    fun tapRow(list: RecyclerView, i: Int) {
        // getChildAt gives null before layout, and null never equals i. The wait ends once child i
        // is bound to adapter position i, that is, once the list starts at its top.
        waitUntil { list.getChildAt(i)?.let { list.getChildAdapterPosition(it) } == i }
        tap(list.getChildAt(i))
    }

    fun search(edit: EditText, word: String) {
        edit.setText(word)
        // Fires the keyboard's search action, so the screen's editor-action listener runs as if
        // the search key were pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }
}

/** Finding doctors (mine, by hospital, by subject, by search) and the doctor's profile. */
class DoctorTest : DoctorScreens() {
    @Test
    fun myDoctorsListTheFollowedOnesAndTheProfileFollowsThenUnfollows() {
        loggedIn()
        val mine = open<FindDoctorActivity>()
        // Before any follow, the list comes back empty and the loading view shows its no-data
        // state.
        waitUntil { mine.findViewById<BaseNetView>(R.id.loading_view).statue == BaseNetView.NO_DATA }

        // follow from the profile: shown at once and kept by the server
        val first = open<DoctorDetailActivity>(Intent().putExtra("key id", "101"))
        waitUntil { text(first.window.decorView, R.id.doctor_name) == "张明" }
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.to_concern).visibility)
        tap(first.findViewById(R.id.to_concern))
        // The followed state shows only after the server answers, hence the wait.
        waitUntil { first.findViewById<View>(R.id.had_concern).visibility == View.VISIBLE }
        assertEquals(View.GONE, first.findViewById<View>(R.id.to_concern).visibility)

        val again = open<FindDoctorActivity>()
        val doctors = list(again, R.id.my_doctor_recycler)
        // A freshly opened list asks the server again, so 张明 listed here proves the follow was
        // kept.
        waitUntil { rows(doctors) == 1 }
        assertEquals(listOf("张明"), names(doctors, R.id.base_search_name_tv))
        assertEquals("北京协和医院", text(doctors.getChildAt(0), R.id.my_patient_ward_room_tv))
        tapRow(doctors, 0)
        // The profile is started for a result with request code 1; peeking leaves the intent in
        // place for next to open.
        val request = shadowOf(again).peekNextStartedActivityForResult()
        assertEquals(1, request.requestCode)
        val profile = next<DoctorDetailActivity>(again)
        waitUntil { profile.findViewById<View>(R.id.had_concern).visibility == View.VISIBLE }

        // unfollow; back on the list the server lists nobody
        tap(profile.findViewById(R.id.had_concern))
        waitUntil { profile.findViewById<View>(R.id.to_concern).visibility == View.VISIBLE }
        // Even a cancelled result with no data makes the list reload, and now it is empty again.
        shadowOf(again).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitUntil { again.findViewById<BaseNetView>(R.id.loading_view).statue == BaseNetView.NO_DATA }
    }

    @Test
    fun profileOfATeamDoctorShowsTeamsTimesAndArticles() {
        loggedIn()
        val doctor = open<DoctorDetailActivity>(Intent().putExtra("key id", "101"))
        val articles = list(doctor, R.id.detail_new_recycler)
        // Articles, consult times and teams arrive separately, so all three counts (5, 4 and 1)
        // are awaited together.
        waitUntil { rows(articles) == 5 && rows(list(doctor, R.id.consult_time_recycler)) == 4 && rows(list(doctor, R.id.team_recycler)) == 1 }
        assertEquals("内分泌科-主任医师", text(doctor.window.decorView, R.id.position_txt))
        // a doctor of a team: the teams, not the diseases and services
        assertEquals(View.VISIBLE, list(doctor, R.id.team_recycler).visibility)
        assertEquals(View.GONE, list(doctor, R.id.service_recycler).visibility)
        assertEquals("低血糖的识别与处理", text(articles.getChildAt(0), R.id.title))
        tapRow(list(doctor, R.id.team_recycler), 0)
        // The team row opens the team's screen with the team's id.
        assertEquals("201", shadowOf(doctor).nextStartedActivity.getStringExtra("key id"))

        // an article opens in the article page; "more" lists all of them
        tapRow(articles, 0)
        val page = shadowOf(doctor).nextStartedActivity
        // The profile opens articles in ArticleWebView, while the full list below opens the same
        // address in MyWebView.
        assertEquals(ArticleWebView::class.java.name, page.component!!.className)
        assertEquals("https://h5.patient.example/article/306", page.getStringExtra("key web url"))
        tap(doctor.findViewById(R.id.doctor_new_more_txt))
        val more = next<DoctorNewMoreActivity>(doctor)
        waitUntil { rows(list(more, R.id.doctor_new_more_recycler)) == 6 }
        tapRow(list(more, R.id.doctor_new_more_recycler), 0)
        val web = shadowOf(more).nextStartedActivity
        assertEquals(MyWebView::class.java.name, web.component!!.className)
        assertEquals("https://h5.patient.example/article/306", web.getStringExtra("key web url"))
    }

    @Test
    fun profileWithoutTeamsShowsDiseasesAndServicesThatGoOnToTheClinicPicker() {
        loggedIn()
        val doctor = open<DoctorDetailActivity>(Intent().putExtra("key id", "107"))
        val services = list(doctor, R.id.service_recycler)
        // the articles come in their own answer: none, so no title
        waitUntil {
            // Doctor 107 has two services and two disease tags.
            rows(services) == 2 && doctor.findViewById<ViewGroup>(R.id.doctor_disease_flow).childCount == 2 &&
                doctor.findViewById<View>(R.id.new_title).visibility == View.GONE
        }
        assertEquals(View.GONE, list(doctor, R.id.team_recycler).visibility)
        // the first service is free at the first consult, the second is not
        assertEquals(View.VISIBLE, services.getChildAt(0).findViewById<View>(R.id.is_first_free).visibility)
        assertEquals(View.GONE, services.getChildAt(1).findViewById<View>(R.id.is_first_free).visibility)
        // performClick on the second service's button, without tapRow, because the wait above has
        // already laid the list out.
        services.getChildAt(1).findViewById<View>(R.id.to_consult).performClick()
        val pick = shadowOf(doctor).nextStartedActivity
        assertEquals(ClinicPickActivity::class.java.name, pick.component!!.className)
        // The extras are read as "key order" plus each name, and all seven are strings, including
        // the price and the type.
        assertEquals(listOf("107", "杨帆", "1073", "0", "8000", "电话咨询", "3"),
            listOf("doctor id", "target name", "type id", "team type id", "price", "name", "type")
                .map { pick.getStringExtra("key order $it") })
    }

    @Test
    fun findByHospitalFiltersByHospitalThenDepartmentAndPages() {
        loggedIn()
        val find = open<FindByHospitalActivity>()
        val doctors = list(find, R.id.free_search_recycler)
        // The first page holds 10 doctors, and pulling up adds the remaining 5.
        waitUntil { rows(doctors) == 10 }
        pullUp(find.findViewById(R.id.refresh_layout))
        waitUntil { rows(doctors) == 15 }

        tap(find.findViewById(R.id.selected_depart_layout))
        // With no hospital chosen, the department drop-down is refused with a toast and never
        // opens.
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)

        tap(find.findViewById(R.id.selected_doctor_layout))
        // The hospital drop-down has two levels: three areas, then the first area's two hospitals
        // in department_recycler.
        val areas = popupList(R.id.area_recycler)
        waitUntil { rows(areas) == 3 }
        tapRow(areas, 0)
        val hospitals = popupList(R.id.department_recycler)
        waitUntil { rows(hospitals) == 2 }
        tapRow(hospitals, 0)
        waitUntil { rows(doctors) == 6 }
        assertEquals("北京协和医院", text(find.window.decorView, R.id.doctor_t))
        // Choosing 北京协和医院 reloads the list with its 6 doctors, all from that hospital.
        assertTrue(names(doctors, R.id.free_doctor_hospital_txt).all { it == "北京协和医院" })

        tap(find.findViewById(R.id.selected_depart_layout))
        val departments = popupList(R.id.department_recycler)
        waitUntil { rows(departments) == 3 }
        // The third of three departments narrows the list to 王芳 and 徐丽.
        tapRow(departments, 2)
        waitUntil { rows(doctors) == 2 }
        assertEquals(listOf("王芳", "徐丽"), names(doctors, R.id.free_doctor_name_txt))

        // another hospital drops the department
        tap(find.findViewById(R.id.selected_doctor_layout))
        tapRow(popupList(R.id.department_recycler), 1)
        // as many rows as before: the new names tell the new answer
        waitUntil { names(doctors, R.id.free_doctor_name_txt) == listOf("赵强", "孙涛") }
        assertEquals("选择科室", text(find.window.decorView, R.id.doctor_p))
        tapRow(doctors, 0)
        // The first row opens the doctor with id 104.
        assertEquals("104", shadowOf(find).nextStartedActivity.getStringExtra("key id"))
        // a word typed but not searched goes with the next page: no doctor matches, the ones shown stay
        noMoreFor(find, "无此医生")
    }

    /** Types [word] without searching and pulls for more: the empty view does not cover the doctors shown. */
    fun noMoreFor(find: Activity, word: String) {
        // The word is only typed, yet the pull-up still sends it with the request for the next
        // page.
        find.findViewById<EditText>(R.id.search_content_edit).setText(word)
        pullUp(find.findViewById(R.id.refresh_layout))
        // Waits for the loading dialog to close. The loading view then stays hidden, so an answer
        // matching nobody does not cover the rows already shown.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.GONE, find.findViewById<View>(R.id.loading_view).visibility)
    }

    @Test
    fun findBySubjectThenAreaThenAnotherSubject() {
        loggedIn()
        // With this extra, the picked subject starts FindSubjectActivity directly.
        val subjects = open<SubjectActivity>(Intent().putExtra("key first select subject", true))
        val groups = list(subjects, R.id.subject_recycler)
        // Two subject groups; each group row holds its own inner list of subjects.
        waitUntil { groups.adapter?.itemCount == 2 }
        tapRow(groups.getChildAt(0).findViewById(R.id.item_subject_recycler), 0)
        val find = next<FindSubjectActivity>(subjects)
        val doctors = list(find, R.id.free_search_recycler)
        waitUntil { rows(doctors) == 7 }
        assertEquals("内分泌科", text(find.window.decorView, R.id.doctor_t))
        // to the end: the rows scrolled past are reused for the next answer
        doctors.scrollToPosition(6)

        tap(find.findViewById(R.id.selected_depart_layout))
        val areas = popupList(R.id.department_recycler)
        waitUntil { rows(areas) == 3 }
        // The area drop-down also uses department_recycler; the second of its three areas leaves 3
        // doctors.
        tapRow(areas, 1)
        waitUntil { rows(doctors) == 3 }
        // the last has no diseases: his row, a reused one, shows no tags
        doctors.scrollToPosition(2)
        waitUntil { names(doctors, R.id.doctor_name_text).last() == "钱勇" }
        // The last row, reused from the earlier list, shows no disease tags for 钱勇.
        assertEquals(0, doctors.getChildAt(doctors.childCount - 1).findViewById<ViewGroup>(R.id.info_layout_t).childCount)
        doctors.scrollToPosition(0)
        waitUntil { names(doctors, R.id.doctor_name_text).first() == "刘洋" }
        assertEquals(listOf("上海瑞金医院", "上海瑞金医院"), names(doctors, R.id.hospital_name_text))

        // another subject, through the full list of a group, clears the area
        tap(find.findViewById(R.id.selected_doctor_layout))
        // Peeked so that the subject picker's result can be answered to this request later.
        val request = shadowOf(find).peekNextStartedActivityForResult()
        val pickAgain = next<SubjectActivity>(find)
        val again = list(pickAgain, R.id.subject_recycler)
        waitUntil { again.adapter?.itemCount == 2 }
        // Row 7 of the first group opens the full subject list, SubjectListActivity, for a result.
        tapRow(again.getChildAt(0).findViewById(R.id.item_subject_recycler), 7)
        val listRequest = shadowOf(pickAgain).peekNextStartedActivityForResult()
        val all = next<SubjectListActivity>(pickAgain)
        // The nine subjects are counted without waiting, so the list is filled as soon as the
        // screen opens.
        assertEquals(9, rows(list(all, R.id.subject_list_recycler)))
        tapRow(list(all, R.id.subject_list_recycler), 1)
        val allResult = shadowOf(all)
        // The full list's result goes back to the picker, which passes the choice on by finishing;
        // the picker's result then goes to the finding screen.
        shadowOf(pickAgain).receiveResult(listRequest.intent, allResult.resultCode, allResult.resultIntent)
        assertTrue(pickAgain.isFinishing)
        shadowOf(find).receiveResult(request.intent, shadowOf(pickAgain).resultCode, shadowOf(pickAgain).resultIntent)
        // The new subject 心内科 reloads 4 doctors and resets the area title to 选择地区.
        waitUntil { rows(doctors) == 4 }
        assertEquals(listOf("李华", "陈静"), names(doctors, R.id.doctor_name_text).take(2))
        assertEquals(listOf("心内科", "选择地区"), listOf(R.id.doctor_t, R.id.doctor_p).map { text(find.window.decorView, it) })
        noMoreFor(find, "无此医生")
    }

    @Test
    fun searchRefusesAnEmptyWordKeepsHistoryAndListsMatchingDoctors() {
        loggedIn()
        val search = open<SearchActivity>()
        val edit = search.findViewById<EditText>(R.id.search_content_edit)
        val hot = search.findViewById<ViewGroup>(R.id.hot_search_flow_layout)
        // Six hot tags; with no history yet, the history section is hidden.
        waitUntil { hot.childCount == 6 }
        assertEquals(View.GONE, search.findViewById<View>(R.id.history).visibility)
        // An empty word shows a toast and starts no screen.
        search(edit, "")
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).nextStartedActivity)

        search(edit, "痛风")
        // Searching 痛风 opens the result list, here 6 doctors, the first of them with id 101.
        val found = next<SearchListActivity>(search)
        val doctors = list(found, R.id.search_recycler)
        waitUntil { rows(doctors) == 6 }
        tapRow(doctors, 0)
        assertEquals("101", shadowOf(found).nextStartedActivity.getStringExtra("key id"))
        // the last of all doctors has no diseases: his row, a reused one, shows no tags
        val hospitals = open<SearchListActivity>(Intent().putExtra("key search word", "医院"))
        val all = list(hospitals, R.id.search_recycler)
        waitUntil { rows(all) == 10 }
        pullUp(hospitals.findViewById(R.id.refresh_layout))
        waitUntil { rows(all) == 15 }
        all.scrollToPosition(14)
        waitUntil { names(all, R.id.item_search_name).last() == "钱勇" }
        assertEquals(0, all.getChildAt(all.childCount - 1).findViewById<ViewGroup>(R.id.search_tag).childCount)

        // the next hot diseases; a tapped one goes first in the history
        val firstHot = text(hot.getChildAt(0), R.id.title)
        // Tapping change shows the next hot diseases; waiting until the first tag changes confirms
        // the new set.
        tap(search.findViewById(R.id.change_hot_search))
        waitUntil { text(hot.getChildAt(0), R.id.title) != firstHot }
        val tag = text(hot.getChildAt(0), R.id.title)
        tap(hot.getChildAt(0))
        val history = search.findViewById<ViewGroup>(R.id.history_search_flow_layout)
        // The tapped tag goes first in the history, ahead of the earlier 痛风, and starts a search
        // for it.
        assertEquals(listOf(tag, "痛风"), (0 until history.childCount).map { text(history.getChildAt(it), R.id.title) })
        assertEquals(tag, shadowOf(search).nextStartedActivity.getStringExtra("key search word"))
        // Clearing the history hides its section.
        tap(search.findViewById(R.id.clear_search_cache))
        assertEquals(View.GONE, search.findViewById<View>(R.id.history).visibility)
    }

    @Test
    fun aHospitalWithoutDepartmentsDropsThePreviousHospitalsDepartments() {
        loggedIn()
        val find = open<FindByHospitalActivity>()
        tap(find.findViewById(R.id.selected_doctor_layout))
        // The third area's first hospital has departments, which show once the drop-down is
        // opened.
        tapRow(popupList(R.id.area_recycler), 2)
        tapRow(popupList(R.id.department_recycler), 0)
        tap(find.findViewById(R.id.selected_depart_layout))
        val departments = popupList(R.id.department_recycler)
        waitUntil { rows(departments) > 0 }
        tap(find.findViewById(R.id.selected_doctor_layout))
        val hospitals = popupList(R.id.department_recycler)
        waitUntil { rows(hospitals) == 2 }
        // The second hospital has none, so reopening the department drop-down shows its no-data
        // view and empties the same list.
        tapRow(hospitals, 1)
        tap(find.findViewById(R.id.selected_depart_layout))
        // The list's grandparent holds the no-data view.
        waitUntil { (departments.parent.parent as View).findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
        assertEquals(0, rows(departments))
    }
}
