/*
 * Base activity that, in initView, injects routed parameters and sets a white status bar, and adds
 * reified helpers that start an activity from its type alone. Every helper calls
 * startActivityForResult, so each launched screen reports back to this activity's
 * onActivityResult, under RequestCode.REQUEST_CODE_NEW unless a code is given. The web helpers
 * first set a hyys_token cookie from UserHelper.getToken() for the URL, so the page loads already
 * carrying the user's token.
 */
package com.calnofen.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.landetia.Constant.RequestCode
import com.landetia.baseui.BaseActivity
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.util.UserHelper
import com.just.agentweb.AgentWebConfig

abstract class BaseModelActivity : BaseActivity() {
    /**
     * 注入路由参数并设置状态栏颜色
     */
    override fun initView() {
        ARouter.getInstance().inject(this)
        StatusBarUtil.setColor(this, resources.getColor(R.color.colorWhite))
    }

    /**
     * Because T is reified, T::class.java is resolved at each call site, so callers write
     * startActivity<X>() with no Class argument.
     */
    inline fun <reified T : Activity>startActivity() = this.startActivityForResult(Intent(this, T::class.java),RequestCode.REQUEST_CODE_NEW)

    inline fun <reified T : Activity>startActivity(bundle: Bundle) = this.startActivityForResult(Intent(this, T::class.java).putExtras(bundle),RequestCode.REQUEST_CODE_NEW)
    inline fun <reified T : Activity>startActivityResult(requestCode:Int) = this.startActivityForResult(Intent(this, T::class.java),requestCode)

    inline fun <reified T : Activity>startActivityResult(bundle: Bundle, requestCode:Int) = this.startActivityForResult(Intent(this, T::class.java).putExtras(bundle),requestCode)

    inline fun <reified T : Activity>startWebActivity(url: String){
        AgentWebConfig.syncCookie(url,"hyys_token=${UserHelper.getToken()}")
        val bundle = Bundle()
        bundle.putString(Constants.IntentKey.KEY_WEB_URL,url)
        this.startActivityForResult(Intent(this, T::class.java).putExtras(bundle),RequestCode.REQUEST_CODE_NEW)
    }

    /**
     * Here url only chooses where the cookie is set; the launched activity receives just the
     * caller's bundle, which must already hold KEY_WEB_URL if the page needs it.
     */
    inline fun <reified T : Activity>startWebActivity(url: String,bundle: Bundle){
        AgentWebConfig.syncCookie(url,"hyys_token=${UserHelper.getToken()}")
        this.startActivityForResult(Intent(this, T::class.java).putExtras(bundle),RequestCode.REQUEST_CODE_NEW)
    }

    inline fun <reified T : Activity>startWebActivity(url: String,id: Int){
        AgentWebConfig.syncCookie(url,"hyys_token=${UserHelper.getToken()}")
        val bundle = Bundle()
        // The id is appended after the cookie was set for the bare URL, and this local shadows the
        // parameter; for example, url page and id 7 give page?id=7.
        val url = "$url?id=$id"
        bundle.putString(Constants.IntentKey.KEY_WEB_URL,url)
        this.startActivityForResult(Intent(this, T::class.java).putExtras(bundle),RequestCode.REQUEST_CODE_NEW)
    }

    /**
     * Empty bodies let subclasses skip these hooks.
     */
    override fun initData() {
    }

    override fun onMultiClick(v: View) {
    }
}
