/*
 * Shows an HTML fragment from the extras in a WebView under a title, wrapped into a full page so
 * that it fits the screen width.
 */
package com.calnofen.patient.web

import android.webkit.WebView
import com.landetia.views.BaseTitleBar
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R

/**
 * 富文本页：标题栏显示 "key title"，正文显示 "key content" 中的富文本（HTML）
 */
class RichTextActivity : BaseModelActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_rich_text
    }

    override fun initView() {
        super.initView()
        findViewById<BaseTitleBar>(R.id.title_bar).setTitleText(intent.getStringExtra("key title") ?: "")
        // A missing content extra gives an empty page body.
        val content = intent.getStringExtra("key content") ?: ""
        // 图片按屏宽缩放
        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
                "<style>img{max-width:100%;height:auto}</style></head><body>$content</body></html>"
        // The page is loaded with no base URL, as HTML encoded in UTF-8.
        findViewById<WebView>(R.id.rich_text_web).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
