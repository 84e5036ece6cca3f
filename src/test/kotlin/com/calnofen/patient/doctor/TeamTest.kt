/*
 * Drives the expert-team screens under Robolectric: the department tabs, one team's page and its
 * sections, a stopped team, the team lists and the article pages' JavaScript bridge. Each test
 * signs in, opens a screen, waits until the data it expects has been shown, then checks the views
 * or the intent that a tap starts. Intents are read off the activity's shadow in the order they
 * were launched, so each read consumes one launch. The reads therefore have to follow the taps one
 * for one.
 */
package com.calnofen.patient.doctor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.calnofen.patient.R
import com.calnofen.patient.home.rows
import com.calnofen.patient.home.webViewOf
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.DoctorTeamListActivity
import com.calnofen.patient.ui.find.TeamActivity
import com.calnofen.patient.ui.find.TeamCuredListActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.ui.find.TeamMemberListActivity
import com.calnofen.patient.ui.find.TeamNewMoreActivity
import com.calnofen.patient.ui.find.UrologyDepartmentActivity
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.web.DztWebView
import com.calnofen.patient.web.MyWebView
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The expert teams: departments as tabs, a team's page and its full lists; the article pages' bridge. */
class TeamTest : DoctorScreens() {
    /**
     * The id goes in as a string extra, the same form the lists are asserted to send when one of
     * their rows is tapped.
     */
    fun team(id: Int) = open<TeamInfoActivity>(Intent().putExtra("key id", "$id"))

    /**
     * nextStartedActivity hands back the oldest launch not yet read. Declaring the result as a
     * non-null Intent makes a call with nothing started fail at once instead of returning null.
     */
    fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    @Test
    fun departmentTabsListTheirTeamsAndATeamOpens() {
        loggedIn()
        val teams = open<TeamActivity>()
        val pager = teams.findViewById<ViewPager>(R.id.view_pager)
        // The adapter is only set once the departments have loaded, hence the null-safe wait for
        // both tabs.
        waitUntil { pager.adapter?.count == 2 }
        val tabs = pager.adapter as FragmentPagerItemAdapter
        // getPage gives the tab's fragment, so its recycler is read from the fragment's view.
        // Index 1 is the second tab, whose title is checked below.
        val surgery = tabs.getPage(1).requireView().findViewById<RecyclerView>(R.id.recycler)
        val medicine = tabs.getPage(0).requireView().findViewById<RecyclerView>(R.id.recycler)
        // The two tabs fill separately, so one wait covers both counts.
        waitUntil { rows(medicine) == 2 && rows(surgery) == 1 }
        assertEquals("外科", tabs.getPageTitle(1))
        assertEquals("擅长：肾结石、前列腺炎", text(surgery.getChildAt(0), R.id.content_txt))
        // Tapping the first row of the first tab launches the team page with that row's id as
        // text.
        tapRow(medicine, 0)
        val page = started(teams)
        assertEquals(TeamInfoActivity::class.java.name, page.component!!.className)
        assertEquals("201", page.getStringExtra("key id"))
    }

    @Test
    fun teamPageShowsItsSectionsAndOpensTheFullLists() {
        loggedIn()
        val page = team(201)
        val members = list(page, R.id.member_recycler)
        // the team's own answer too: its name goes with a service to the clinic picker
        waitUntil {
            // Every section arrives on its own, so the wait holds until each has its count. The
            // disease flow is a plain ViewGroup, so its children are counted instead of adapter
            // rows.
            rows(members) == 3 && rows(list(page, R.id.cured_cases_recycler)) == 5 && rows(list(page, R.id.new_recycler)) == 5 &&
                rows(list(page, R.id.video_recycler)) == 2 && page.findViewById<ViewGroup>(R.id.doctor_disease_flow).childCount == 2 &&
                text(page.window.decorView, R.id.team_name) == "糖尿病管理团队"
        }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.scroll_layout).visibility)
        // On a running team the stopped notice stays hidden, while the content is shown; the
        // stopped-team test checks the other case.
        assertEquals(View.GONE, page.findViewById<View>(R.id.close_txt).visibility)
        // Only the first member row is checked for the leader icon.
        assertEquals(View.VISIBLE, members.getChildAt(0).findViewById<View>(R.id.leader_icon).visibility)
        assertEquals("男 56岁 2型糖尿病", text(list(page, R.id.cured_cases_recycler).getChildAt(0), R.id.tip_txt))

        // a team service goes on to the clinic picker as the team's
        val services = list(page, R.id.service_recycler)
        waitUntil { rows(services) == 2 }
        // The click goes to the consult button inside the second service row, not to the row
        // itself.
        services.getChildAt(1).findViewById<View>(R.id.to_consult).performClick()
        val pick = started(page)
        assertEquals(ClinicPickActivity::class.java.name, pick.component!!.className)
        // The expected values line up by position with the key suffixes below. Each suffix is read
        // as a string extra under the prefix "key order ".
        assertEquals(listOf("201", "糖尿病管理团队", "2014", "5", "12000", "团队视频咨询", "4"),
            listOf("team id", "target name", "type id", "team type id", "price", "name", "type")
                .map { pick.getStringExtra("key order $it") })

        // a video plays in its dialog
        tapRow(list(page, R.id.video_recycler), 0)
        // The video opens in a dialog rather than a new screen, so the player is taken from the
        // latest shown dialog.
        val player = ShadowDialog.getLatestDialog()
        assertEquals("认识糖尿病", text(player.window!!.decorView, R.id.title_txt))
        player.findViewById<View>(R.id.dialog_close).performClick()
        // the back key closes it too, and the video stops (played on past the player's mobile data prompt)
        tapRow(list(page, R.id.video_recycler), 0)
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the posted work, so the player dialog is the latest one
        // again before back is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(Jzvd.CURRENT_JZVD)

        tap(page.findViewById(R.id.team_member_all))
        val all = next<TeamMemberListActivity>(page)
        // The full member list holds four, one more than the page's three. Its fourth row opens
        // that member by id.
        waitUntil { rows(list(all, R.id.team_member_recycler)) == 4 }
        tapRow(list(all, R.id.team_member_recycler), 3)
        assertEquals("112", started(all).getStringExtra("key id"))

        tap(page.findViewById(R.id.team_cured_cases))
        val cured = next<TeamCuredListActivity>(page)
        // Six cured cases in the full list against five on the page. A case row opens a web page
        // by URL extra.
        waitUntil { rows(list(cured, R.id.recycler)) == 6 }
        tapRow(list(cured, R.id.recycler), 0)
        assertEquals("https://h5.patient.example/case/401", started(cured).getStringExtra("key web url"))

        tap(page.findViewById(R.id.new_more))
        val articles = next<TeamNewMoreActivity>(page)
        waitUntil { rows(list(articles, R.id.doctor_new_more_recycler)) == 5 }
        tapRow(list(articles, R.id.doctor_new_more_recycler), 0)
        val web = started(articles)
        // An article row opens MyWebView carrying the article's URL.
        assertEquals(MyWebView::class.java.name, web.component!!.className)
        assertEquals("https://h5.patient.example/article/306", web.getStringExtra("key web url"))
    }

    @Test
    fun aStoppedTeamSaysSoAndHidesWhatItLacks() {
        loggedIn()
        val page = team(202)
        // The notice only turns visible once the team's answer is in, so it is awaited before its
        // text is read.
        waitUntil { page.findViewById<View>(R.id.close_txt).visibility == View.VISIBLE }
        assertEquals("该专家团队暂已停诊，有效期至：2030-01-31", text(page.window.decorView, R.id.close_txt))
        waitUntil {
            // Each section hides or shrinks to what this team has: no video title, one article,
            // one service, two members.
            page.findViewById<View>(R.id.video_title).visibility == View.GONE && rows(list(page, R.id.new_recycler)) == 1 &&
                rows(list(page, R.id.service_recycler)) == 1 && rows(list(page, R.id.member_recycler)) == 2
        }
        // The content stays shown beside the notice rather than being replaced by it.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.scroll_layout).visibility)
    }

    @Test
    fun teamListAndSpecialDepartmentOpenTheirTeams() {
        loggedIn()
        val studios = open<DoctorTeamListActivity>()
        waitUntil { rows(list(studios, R.id.team_recycler)) == 3 }
        tapRow(list(studios, R.id.team_recycler), 2)
        // The third row opens team 203, read back as a string id.
        assertEquals("203", started(studios).getStringExtra("key id"))

        // The department screen also takes its id as a string extra.
        val urology = open<UrologyDepartmentActivity>(Intent().putExtra("key id", "1"))
        waitUntil { rows(list(urology, R.id.recycler)) == 1 }
        assertEquals("泌尿结石团队", text(list(urology, R.id.recycler).getChildAt(0), R.id.title_txt))
        tapRow(list(urology, R.id.recycler), 0)
        assertEquals(TeamInfoActivity::class.java.name, started(urology).component!!.className)
    }

    @Test
    fun articlePagesLoadTheUrlAndTheirBridgeOpensDoctorsAndTeams() {
        loggedIn()
        val url = "https://h5.patient.example/article/301"
        // Both article screens answer the same bridge calls, so the loop runs the same checks on
        // each.
        for (type in listOf(ArticleWebView::class.java, DztWebView::class.java)) {
            // setup drives the screen through create, start and resume, so its page has been
            // loaded before the checks.
            val web = Robolectric.buildActivity(type, Intent().putExtra("key web url", url)).setup().get()
            val page = webViewOf(web)
            assertEquals(url, shadowOf(page).lastLoadedUrl)
            // The bridge is found under the name it was registered with. Its methods are called by
            // reflection with a JSON string, since its class isn't referenced here.
            val bridge = shadowOf(page).getJavascriptInterface("android")
            fun call(name: String, json: String) = bridge.javaClass.getMethod(name, String::class.java).invoke(bridge, json)
            call("toDoctorDetails", """{"id":"101"}""")
            assertEquals("101", started(web).also {
                assertEquals(DoctorDetailActivity::class.java.name, it.component!!.className)
            }.getStringExtra("key id"))
            call("toTeamDoctorDetails", """{"id":"201"}""")
            assertEquals(TeamInfoActivity::class.java.name, started(web).component!!.className)
            // With msg "0" the bridge starts nothing; with "1" it opens the team tabs.
            call("toFindDoctorDoctorTeamList", """{"msg":"0"}""")
            // Read straight off the shadow rather than through started, because null is the
            // expected answer here.
            assertNull(shadowOf(web).nextStartedActivity)
            call("toFindDoctorDoctorTeamList", """{"msg":"1"}""")
            assertEquals(TeamActivity::class.java.name, started(web).component!!.className)
        }
    }
}
