/*
 * Hosts a web page in an AgentWeb view inside this activity's container layout, loading the
 * address from the "key web url" extra and showing the page's title in the header. Page script
 * reaches the app through a JavaScript object registered as "android": it can open another
 * instance of this activity for a new address, or open doctor, team or team-list screens. When a
 * page opens a new address, the token cookie is synced only if that address shares its host with
 * originUrl. Each new instance receives the same originUrl, so the first address keeps deciding.
 * The web view pauses, resumes and is destroyed along with the activity, and its caches are
 * cleared on destroy.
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

/**
 * webView新页面
 */
class DztWebView : BaseModelActivity() {
    /**
     * Built once in initView; every later lifecycle and key method dereferences it, so initView
     * must run before any of them.
     */
    private lateinit var mAgentWeb: AgentWeb
    private lateinit var loadUrl: String//加载网页的url
    private var originUrl = ""//the address the app opened: only its host gets the token, on the pages opened from it too
    private lateinit var shareImg: ImageView

    /**
     * Read only when the share button is tapped; shareUrl comes from the extras, while nothing in
     * this class assigns the title, image or description, so they are sent as set from outside or
     * empty.
     */
    var shareUrl = ""//分享地址
    var shareTitle = ""//分享标题
    var shareImgPath = ""//分享图片
    var shareDesc = ""//分享描述
    override fun setContentView(): Int {
        return R.layout.activity_my_webview
    }

    /**
     * Copies each title the page reports into the header text view, so the header follows in-page
     * navigation.
     */
    private val mWebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            val textView = findViewById<TextView>(R.id.web_title_text)
            textView.text = title
        }
    }


    override fun initView() {
        super.initView()
        shareImg = findViewById(R.id.web_share_img)
        val bundle = intent.extras
        if (bundle != null) {
            loadUrl = bundle.getString("key web url", "")
            // When no origin extra is given, the loaded address itself becomes the origin, so the
            // first page in a chain sets the host that later pages are checked against.
            originUrl = bundle.getString("key origin url", loadUrl)
            shareUrl = bundle.getString("key share url", "")//分享url地址
        }
        // -1 is MATCH_PARENT for both sides, so the web view fills its container; go() starts
        // loading loadUrl once the view is built.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.web_container_layout), LinearLayout.LayoutParams(-1, -1))   //传入AgentWeb的父控件。
                .useDefaultIndicator() // 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) // 使用默认错误界面
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)// 严格模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)// 打开其他页面时，弹窗询问用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(loadUrl)
        val webCreator = mAgentWeb.webCreator
        val webView = webCreator.webView
        webView.overScrollMode = WebView.OVER_SCROLL_NEVER
        // Exposes WebInterface to page script as window.android; only its methods marked
        // @JavascriptInterface are callable from the page.
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", WebInterface())//注入对象
        findViewById<ImageView>(R.id.web_back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.web_share_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog reports the chosen share type, which is passed through with the
                // current share fields at the moment of the tap.
                showShareDialog(this@DztWebView, object : ShareCallBack {
                    override fun shareCallBack(type: Int) {
                        WxShareUtils.glideShare(this@DztWebView, shareUrl, shareTitle, shareDesc, shareImgPath, type)
                    }

                    override fun cancel() {

                    }
                })
            }

        })
    }

    /**
     * AgentWeb gets the key first, so back steps through the page history; only when it declines
     * does the activity handle it, which for back closes the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * The web view is paused before the activity's own pause runs.
     */
    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    /**
     * The cache is cleared before the AgentWeb lifecycle is destroyed, so the web view still
     * exists when clearWebCache runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        toCleanWebCache()
        mAgentWeb.webLifeCycle.onDestroy()
    }

    private fun toCleanWebCache() {
        mAgentWeb.clearWebCache()
        AgentWebConfig.clearDiskCache(this)
    }

    /**
     * Returns false when url is null or either address has no host, such as a relative path or an
     * empty originUrl, so no cookie is set then; hosts are compared case-insensitively.
     */
    private fun isSameHost(url: String?): Boolean {
        val target = Uri.parse(url ?: return false).host ?: return false
        val current = Uri.parse(originUrl).host ?: return false
        return target.equals(current, ignoreCase = true)
    }

    inner class WebInterface{
        /**
         * 供网页调用的方法要加上[@JavascriptInterface]注解
         */
        @JavascriptInterface
        fun toWeb(jsonString: String) {
            LogUtil.d("toWeb------$jsonString----")
            // An empty string is ignored; anything else is parsed into HtmlUrl.
            if (jsonString.isNotEmpty()) {//自己通过jsonString转对象，变成自己的对象
                val data = JsonUtil.toObject(jsonString, HtmlUrl::class.java)
                val bundle = Bundle()
                //网页url
                bundle.putString("key web url",data.url)
                // Forwards the current originUrl instead of the new address, so a page on host A
                // that opens host B, which then opens host A again, still gives the cookie to the
                // last page but not to B.
                bundle.putString("key origin url", originUrl)

                if (isSameHost(data.url)) {
                    // Sets the token cookie for the new address before the next instance loads it,
                    // and only for a host matching the origin.
                    AgentWebConfig.syncCookie(data.url, "hyys_token=${UserHelper.getToken()}");
                }
                // Starts the new instance and then finishes this one, so the chain keeps one web
                // page on the back stack at a time.
                this@DztWebView.startActivityForResult(Intent(this@DztWebView, DztWebView::class.java).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
                (this@DztWebView).finish()
            }
        }
        @JavascriptInterface
        fun toDoctorDetails(jsonString: String){//跳转医生详情
            if (jsonString.isNotEmpty()) {
                // The id parsed from the page is passed to the doctor detail screen under "key
                // id".
                val data = JsonUtil.toObject(jsonString, HtmlInfo::class.java)
                val bundle = Bundle()
                bundle.putString("key id", data.id)
                this@DztWebView.startActivityForResult(Intent(this@DztWebView, DoctorDetailActivity::class.java).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
        @JavascriptInterface
        fun toTeamDoctorDetails(jsonString: String){//跳转团队详情
            if (jsonString.isNotEmpty()) {
                val data = JsonUtil.toObject(jsonString, HtmlInfo::class.java)
                val bundle = Bundle()
                bundle.putString("key id", data.id)
                // Same pattern as the doctor case, opening the team detail screen with the parsed
                // id.
                this@DztWebView.startActivityForResult(Intent(this@DztWebView, TeamInfoActivity::class.java).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }

        @JavascriptInterface
        fun toFindDoctorDoctorTeamList(jsonString: String){//特定跳转 是否去往团队列表
            if (jsonString.isNotEmpty()) {
                val data = JsonUtil.toObject(jsonString, HtmlMsg::class.java)
                // Opens the team list only when msg is exactly the string "1"; any other value,
                // including null, does nothing.
                if("1" == data.msg) this@DztWebView.startActivityForResult(Intent(this@DztWebView, TeamActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
    }

}
