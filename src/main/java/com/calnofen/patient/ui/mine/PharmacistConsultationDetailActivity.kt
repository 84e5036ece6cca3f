/*
 * Shows one earlier consultation: the question text, an optional picture that opens full screen
 * when tapped, and the pharmacist's reply rendered as HTML in a WebView. initView reads the
 * question, reply and image URL from the extras the list screen writes under "key title", "key
 * content" and "key img url", then sets visibility. initData fills in the question text and loads
 * the reply into the WebView.
 */
package com.calnofen.patient.ui.mine

import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cc.shinichi.library.ImagePreview
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R

class PharmacistConsultationDetailActivity : BaseModelActivity() {

    private var question: String? = null
    private var img = ""
    private var reply: String? = null
    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById<View>(R.id.bar))
        val bundle = intent.extras
        if (bundle != null) {
            question = bundle.getString("key title")
            // a question not yet answered has no reply: it stays null and the reply title hides
            reply = bundle.getString("key content")
            // orEmpty turns a missing URL into an empty string, so the picture view is hidden
            // below.
            img = bundle.getString("key img url").orEmpty()
            if (TextUtils.isEmpty(img)){
                findViewById<ImageView>(R.id.question_img).visibility = View.GONE
            } else{
                findViewById<ImageView>(R.id.question_img).visibility = View.VISIBLE
                GlideUtil.glideImg(findViewById<ImageView>(R.id.question_img), img)
                findViewById<ImageView>(R.id.question_img).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        ImagePreview.getInstance()
                                .setContext(this@PharmacistConsultationDetailActivity)
                                .setShowDownButton(false)
                                .setImage(img)
                                .start()
                    }

                })
            }
            // The reply heading is hidden when the reply is null or empty.
            if (reply == null || TextUtils.isEmpty(reply)) {
                findViewById<TextView>(R.id.reply_title).visibility = View.GONE
            } else findViewById<TextView>(R.id.reply_title).visibility = View.VISIBLE
        }
        if (question == null || TextUtils.isEmpty(question)) {
            // finish only schedules the close; the rest of initView still runs after it.
            finish()
        }
        initWebView()
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.question_txt).text = "您的问题：\n$question"
        // A missing reply becomes an empty body, so a blank page is loaded.
        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, getHtmlData(reply.orEmpty()), "text/html", "utf-8", null)
    }


    /**
     * 将文本转换成html代码
     */
    private fun getHtmlData(bodyHTML: String): String {
        // Wraps the reply in a page that fits the device width, scales images to full width and
        // removes default margins. For example, "Take with food" becomes the fixed head followed
        // by <body>Take with food</body>.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>$bodyHTML</body></html>"
    }


    private fun initWebView() {
        val settings: WebSettings = findViewById<WebView>(R.id.webview).settings
        // 设置js可调用
        settings.javaScriptEnabled = true
        //允许加载网络图片
        settings.blockNetworkImage = false
        //设置允许https里面加载http资源
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        //设置不允许缩放
        settings.setSupportZoom(false)
        // Gesture zoom and both kinds of zoom controls are off, so the page stays at the scale set
        // by the viewport in getHtmlData.
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
    }

    override fun setContentView(): Int = R.layout.activity_pharmacist_consultation_detail
}
