/*
 * Shares a web page link to WeChat, either to a chat or to the timeline. glideShare loads the
 * cover image through GlideUtil and calls shareWeb from both the success and the failure callback,
 * so a failed image load still sends the share, only without a thumbnail. shareWeb checks that the
 * client is installed, builds a webpage message with title, description and optional thumbnail,
 * picks the scene from type and sends the request.
 */
package com.calnofen.patient.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.transition.Transition
import com.landetia.utils.BitmapUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * @Description:    微信分享
 */
object WxShareUtils {

    fun glideShare(

        context: Context?,
        webUrl: String?,
        title: String?,
        content: String?,
        imgPath: String?,
        type: Int
    ) {

        // The share is sent from this callback once loading ends, not when glideShare returns.
        GlideUtil.glideBitmap(context, imgPath, object : GlideUtil.BitmapCallBack {
            override fun success(resource: Bitmap?, glideAnimation: Transition<in Bitmap>?) {
                shareWeb(context, "YOUR_WX_APP_ID", webUrl, title, content, resource, type)
            }

            override fun fail(errorDrawable: Drawable?) {
                shareWeb(context, "YOUR_WX_APP_ID", webUrl, title, content, null, type)
            }
        })
    }

    /**
     * web页面分享。
     *
     * @param wxAppId  微信应用WXAPPID
     * @param webUrl   分享的地址
     * @param resource 分享封面图
     * @param type     0会话  1朋友圈
     */
    fun shareWeb(
        context: Context?,
        wxAppId: String?,
        webUrl: String?,
        title: String?,
        content: String?,
        resource: Bitmap?,
        type: Int
    ) {

        val api = WXAPIFactory.createWXAPI(context, wxAppId)
        //判断是否安装了微信客户端
        if (!api.isWXAppInstalled) {
            // Nothing is sent when the client is missing; the user only sees the toast.
            ToastUtil.showShort("您还没有安装微信")
            return
        }

        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content
        if (resource != null) {
            // Set only when a bitmap was loaded; a null resource sends the message without a
            // thumbnail.
            msg.thumbData = BitmapUtil.bitmap2Bytes(resource, 32768)
        }

        val req = SendMessageToWX.Req()
        // Every share uses this same fixed transaction string.
        req.transaction = "webpage"
        req.message = msg
        // Only 0 selects the chat; any other value, e.g. 1 or 5, posts to the timeline.
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        api.sendReq(req)
    }

}
