/*
 * Shows the about screen, filling the str_about text with the current year. Tapping the message
 * row opens the protocol page in MyWebView, after the user's token is stored as a cookie for that
 * page's URL.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.just.agentweb.AgentWebConfig
import java.util.Calendar
import com.landetia.Constant

class AboutUsActivity: BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.about_title_bar))
        // The activity itself is the listener. onMultiClick below checks for this row's id.
        findViewById<LinearLayout>(R.id.about_us_msg_layout).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val protocolTxt = findViewById<TextView>(R.id.about_protocol_txt)
        // The year comes from the device clock each time the screen opens and fills str_about's
        // format argument.
        protocolTxt.text = String.format(getString(R.string.str_about), Calendar.getInstance().get(Calendar.YEAR))
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if (v.id == R.id.about_us_msg_layout){
            val protocolUrl = "https://api.example/api/version/patient/protocol"
            // The cookie is synced before the web view starts, so the page's first request already
            // carries the token as hyys_token.
            AgentWebConfig.syncCookie(protocolUrl, "hyys_token="+ UserHelper.getToken())
            val bundle = Bundle()
            bundle.putString("key web url", protocolUrl)
            val intent = Intent(this, MyWebView::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
        }
    }
}
