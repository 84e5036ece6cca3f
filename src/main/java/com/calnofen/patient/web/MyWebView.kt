/*
 * Shows a web page from the "key web url" extra in an AgentWeb view, with a header title, back
 * button, share button and lifecycle handling matching the other web activity. Page script reaches
 * the app only through rightTopShareBtn on the "android" object, which stores the share fields and
 * shows or hides the share button. Those fields are read only when the user taps share. The page
 * must therefore call the bridge before then for the share to carry its title, image and
 * description.
 */
package com.calnofen.patient.web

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
import com.calnofen.patient.model.HtmlModel
import com.calnofen.patient.widget.ShareCallBack
import com.calnofen.patient.widget.WxShareUtils
import com.calnofen.patient.widget.showShareDialog
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient

/**
 * webView
 */
class MyWebView:BaseModelActivity() {
    private lateinit var mAgentWeb: AgentWeb
    private lateinit var shareImg: ImageView
    private lateinit var loadUrl: String
    /**
     * Starts from the extra and is kept when the page sends an empty url; the other three fields
     * are set only by the bridge.
     */
    var shareUrl = ""//分享地址
    var shareTitle = ""//分享标题
    var shareImgPath = ""//分享图片
    var shareDesc = ""//分享描述
    override fun setContentView(): Int {
        return R.layout.activity_my_webview
    }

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
            shareUrl = bundle.getString("key share url", "")//分享url地址
        }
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
        // Registers the bridge as window.android; only rightTopShareBtn is callable from the page.
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", WebInterface())//注入对象
        findViewById<ImageView>(R.id.web_back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // Sends whatever the bridge last stored, or the initial values if the page never called
        // it.
        findViewById<ImageView>(R.id.web_share_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showShareDialog(this@MyWebView, object : ShareCallBack {
                    override fun shareCallBack(type: Int) {
                        WxShareUtils.glideShare(this@MyWebView, shareUrl, shareTitle, shareDesc, shareImgPath, type)
                    }

                    override fun cancel() {

                    }
                })
            }

        })
    }

    /**
     * AgentWeb handles back first to step through the page history; the activity gets the key only
     * when AgentWeb returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    /**
     * Cache is cleared while the web view still exists, then AgentWeb's lifecycle is destroyed.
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

    inner class WebInterface{
        /**
         * 供网页调用的方法要加上[@JavascriptInterface]注解
         */
        @JavascriptInterface
        fun rightTopShareBtn(jsonString: String) {
            LogUtil.d("------$jsonString----")
            if (jsonString.isNotEmpty()) {//自己通过jsonString转对象，变成自己的对象
                // Any exception while parsing or reading the share fields is caught and logged;
                // fields assigned before the failure keep their new values, and the button
                // visibility stays unchanged.
                try {
                    val data = JsonUtil.toObject(jsonString, HtmlModel::class.java)
                    // For example, a page sending url "" keeps the address from the extra, while a
                    // non-empty url replaces it.
                    shareUrl = if(data.share.url.isNotEmpty()) data.share.url else shareUrl
                    shareImgPath =  data.share.img
                    shareTitle =  data.share.title
                    shareDesc =  data.share.desc
                    // Bridge calls arrive on a WebView background thread, so the view change is
                    // posted to the main thread; false or absent isHidden shows the button.
                    if(data.isHidden){//隐藏分享，否则就是显示状态
                        runOnUiThread {//切回主线程
                            shareImg.visibility=View.GONE
                        }
                    }else{
                        runOnUiThread {//切回主线程
                            shareImg.visibility=View.VISIBLE
                        }
                    }
                }catch (e:Exception){
                    LogUtil.e("html传来的JSON字符串解析错误：${e.message}")
                }
            }
        }
    }
}
