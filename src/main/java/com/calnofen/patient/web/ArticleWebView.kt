/*
 * Shows a web page in an embedded AgentWeb view with a title bar, back button and share button,
 * and lets the page's script call native code through an object registered as "android". initView
 * reads the start address from the intent extras, builds the web view and loads it, and the chrome
 * client copies each page title into the title bar. Script calls to rightTopShareBtn fill the
 * share fields and show or hide the share button, and a later tap on that button reads those
 * fields. toWeb replaces this screen with a new one, passing the origin on and setting the token
 * cookie only for same-origin targets; the other script calls open native doctor or team screens.
 * Lifecycle callbacks are forwarded to AgentWeb, and onDestroy clears the web caches.
 */
package com.calnofen.patient.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landetia.utils.JsonUtil
import com.landetia.utils.LogUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.HtmlInfo
import com.calnofen.patient.model.HtmlModel
import com.calnofen.patient.model.HtmlMsg
import com.calnofen.patient.model.HtmlUrl
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.TeamActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.widget.ShareCallBack
import com.calnofen.patient.widget.WxShareUtils
import com.calnofen.patient.widget.showShareDialog
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.landetia.Constant

class ArticleWebView : BaseModelActivity() {
    /**
     * Assigned only inside the intent extras block in initView, which must run before the builder
     * reads it in go(loadUrl).
     */
    private lateinit var loadUrl: String
    private var originUrl = ""//the address the app opened: only its origin gets the token, on the pages opened from it too
    private lateinit var mAgentWeb: AgentWeb
    lateinit var shareImg: ImageView
    /**
     * Can come from the launching intent and later be replaced by rightTopShareBtn; it is read
     * only when the share button is tapped.
     */
    var shareUrl: String = ""
    var shareTitle: String = ""
    var shareImgPath: String = ""
    var shareDesc: String = ""
    /**
     * Puts each title the page reports into the title bar, so the bar follows the page as it
     * navigates.
     */
    private val mWebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            val webTitle = findViewById<TextView>(R.id.web_title_text)
            webTitle.text = title
        }
    }
    override fun initView() {
        super.initView()
        shareImg = findViewById<ImageView>(R.id.web_share_img)
        intent.extras?.run {
            loadUrl = getString("key web url", "")
            // Defaults to loadUrl, so the first screen treats its own start page as the origin;
            // screens opened by toWeb receive the earlier origin, so it stays the same along the
            // whole chain.
            originUrl = getString("key origin url", loadUrl)
            shareUrl = getString("key share url", "")
        }
        // The web view exists only after createAgentWeb, so the scroll setting and the script
        // object below must come after this chain.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(findViewById<LinearLayout>(R.id.web_container_layout), LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl()//拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(loadUrl)
        mAgentWeb.webCreator.webView.overScrollMode = View.OVER_SCROLL_NEVER
       // Page script reaches the WebInterface methods through the name "android"; these methods
       // run on a WebView background thread, not the main thread.
       mAgentWeb.jsInterfaceHolder.addJavaObject("android",WebInterface());
        findViewById<ImageView>(R.id.web_back_img).setOnClickListener{finish() }
        findViewById<ImageView>(R.id.web_share_img).setOnClickListener{
            showShareDialog(this,object: ShareCallBack {
                override fun shareCallBack(type: Int) {
                    // Uses whatever the share fields hold at tap time, so the latest values sent
                    // by the page apply.
                    WxShareUtils.glideShare(this@ArticleWebView,shareUrl, shareTitle, shareDesc, shareImgPath, type)
                }
                override fun cancel() {
                }
            })
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // If AgentWeb consumes the key, for example to step back in page history, the event ends
        // here; otherwise the activity's default handling runs.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) true else super.onKeyDown(keyCode, event)
    }
    inner class WebInterface {
        @JavascriptInterface
        fun rightTopShareBtn(jsonString :String){
            LogUtil.d("------"+jsonString+"----")
            // An empty string changes nothing, and a parse error is caught and logged before any
            // field is touched.
            if (jsonString.isNotEmpty()) {
                try {
                    JsonUtil.toObject(jsonString, HtmlModel::class.java)?.apply {
                        // An empty share.url keeps the previous shareUrl, while img, title and
                        // desc always overwrite, even with empty values.
                        shareUrl = if (share.url.isNotEmpty()) share.url else shareUrl
                        shareImgPath =share.img
                        shareTitle = share.title
                        shareDesc = share.desc
                        // Visibility changes are posted to the UI thread because this method is
                        // called from a background thread.
                        if (isHidden) {
                            runOnUiThread{
                                shareImg.visibility= View.GONE
                            }
                        }else{
                            runOnUiThread{
                                shareImg.visibility= View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e("html传来的JSON字符串解析错误：${e.message}")
                }
            }
        }
        @JavascriptInterface
        fun toWeb(jsonString :String){
            LogUtil.d("toWeb------"+jsonString+"----")
            if (jsonString.isNotEmpty()) {
                JsonUtil.toObject(jsonString, HtmlUrl::class.java)?.apply {
                    val bd: Bundle = Bundle()
                    bd.putString("key web url", url)
                    bd.putString("key origin url", originUrl)
                    // The cookie is set only when the target matches originUrl on scheme and host,
                    // ignoring case; a target with the same host but a different scheme, or a
                    // different host, loads without it.
                    if (isSameOrigin(url)) {
                        AgentWebConfig.syncCookie(
                            url,
                            "hyys_token="+UserHelper.getToken()
                        )
                    }
                    // The new page keeps this screen's origin for its own checks. This screen then
                    // closes and is replaced rather than stacked.
                    this@ArticleWebView.startActivityForResult(Intent(this@ArticleWebView, ArticleWebView::class.java).apply { putExtras(bd) }, Constant.RequestCode.REQUEST_CODE_NEW)
                    this@ArticleWebView.finish()
                }
            }
        }
        @JavascriptInterface
        fun toDoctorDetails(jsonString :String){
            if (jsonString.isNotEmpty()) {
                JsonUtil.toObject(jsonString, HtmlInfo::class.java)?.apply {
                    val bd: Bundle = Bundle()
                    // The id from the page JSON is passed on as "key id"; unlike toWeb, this
                    // screen stays open underneath.
                    bd.putString("key id", this@apply.id)
                    this@ArticleWebView.startActivityForResult(Intent(this@ArticleWebView, DoctorDetailActivity::class.java).apply { putExtras(bd) }, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }
        }
        @JavascriptInterface
        fun toTeamDoctorDetails(jsonString :String){
            if (jsonString.isNotEmpty()) {
                JsonUtil.toObject(jsonString, HtmlInfo::class.java)?.apply {
                    val bd: Bundle = Bundle()
                    bd.putString("key id", this@apply.id)
                    this@ArticleWebView.startActivityForResult(Intent(this@ArticleWebView, TeamInfoActivity::class.java).apply { putExtras(bd) }, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }
        }
        @JavascriptInterface
        fun toFindDoctorDoctorTeamList(jsonString :String){
            if (jsonString.isNotEmpty()) {
                JsonUtil.toObject(jsonString, HtmlMsg::class.java)?.apply {
                   // Only a msg of "1" opens the team list; any other value is ignored.
                   if ("1"==this@apply.msg){
                       this@ArticleWebView.startActivityForResult(Intent(this@ArticleWebView, TeamActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
                   }
                }
            }

        }
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }
    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }
    override fun onDestroy() {
        // The caches are cleared before AgentWeb's own destroy step runs.
        super.onDestroy()
        toCleanWebCache();
        mAgentWeb.webLifeCycle.onDestroy()
    }

    private fun isSameOrigin(url: String?): Boolean {
        // Null or empty input, or a target with no host, gives false; ports and paths are never
        // compared.
        if (url.isNullOrEmpty()) return false
        val target = Uri.parse(url)
        val current = Uri.parse(originUrl)
        val host = target.host ?: return false
        // If originUrl has no host, current.host is null and the comparison is false for every
        // target.
        return host.equals(current.host, true) && target.scheme.equals(current.scheme, true)
    }

    private fun toCleanWebCache(){
        // Clears both the AgentWeb cache and the disk cache, so the next screen starts without the
        // stored page data.
        mAgentWeb.clearWebCache()
        AgentWebConfig.clearDiskCache(this)
    }
    override fun setContentView(): Int {
        // This layout must contain every view id that initView and the chrome client look up.
        return R.layout.activity_my_webview
    }
}
