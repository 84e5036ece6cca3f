/*
 * Main screen with a two-tab bar. Each tab's fragment is created the first time the tab is
 * selected and added to the container; after that it is only shown or hidden, so its state
 * survives tab switches. After the tabs are set up, initView starts the IM login, sets the push
 * alias and asks for notification permission.
 */
package com.calnofen.patient.ui

import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.ui.nav.MineFragment
import com.calnofen.patient.ui.nav.PopularFragment
import com.calnofen.patient.util.IMHelper
import com.calnofen.patient.util.UserHelper

/**
 * 主页：首页、我的 两个标签
 */
class MainActivity : BaseModelActivity() {
    /**
     * Index 0 is home and 1 is mine; each slot is null until that tab is first shown.
     */
    private val fragments = arrayOfNulls<Fragment>(2)
    /**
     * Starts at -1 so the first showTab(0) is not skipped by the same-tab check.
     */
    private var current = -1

    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        super.initView()
        // Any checked id other than tab_mine maps to tab 0.
        findViewById<RadioGroup>(R.id.main_tab_group).setOnCheckedChangeListener { _, checkedId ->
            showTab(if (checkedId == R.id.tab_mine) 1 else 0)
        }
        // Shows the first page directly, because setting the listener does not fire for the tab
        // already checked.
        showTab(0)
        // 已登录（保存的登录或刚登录）：登录 IM，推送别名设为 IM 账号
        UserHelper.loginIM()
        UserHelper.setAlias()
        IMHelper.getInstance().showNotificationPermissionDialog()
    }

    /**
     * Returns null for an index outside 0 and 1, and showTab then adds nothing.
     */
    private fun createFragment(index: Int): Fragment? = when (index) {
        1 -> MineFragment()
        0 -> PopularFragment()
        else -> null
    }

    /**
     * 显示第 index 个标签的页面，隐藏其它页面
     */
    private fun showTab(index: Int) {
        // Skipping reselection keeps the same fragment from being added twice.
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i != index && fragment != null) transaction.hide(fragment)
        }
        var fragment = fragments[index]
        if (fragment == null) {
            fragment = createFragment(index)
            fragments[index] = fragment
            if (fragment != null) transaction.add(R.id.main_container, fragment)
        } else {
            transaction.show(fragment)
        }
        // commit is asynchronous, so the change takes effect once the main thread runs the pending
        // transaction.
        transaction.commit()
        current = index
    }
}
