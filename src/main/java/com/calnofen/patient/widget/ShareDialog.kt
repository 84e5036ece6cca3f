/*
 * Builds and shows a bottom sheet with two share targets and a cancel button, and reports the
 * choice to the callback. The window is stretched to full width, wraps its content height and sits
 * at the bottom. One listener serves all three views.
 */
package com.calnofen.patient.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.calnofen.patient.R

/**
 * @Description:    分享dialog
 */
fun showShareDialog(context: Context, callBack: ShareCallBack) {
    val mView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null)
    //Dialog样式
    val mDialog = Dialog(context, R.style.BottomDialog)
    mDialog.setContentView(mView)
    mDialog.setCanceledOnTouchOutside(true)

    val dialogWindow = mDialog.window
    // Clearing the decor padding lets the full-width sheet reach the screen edges.
    dialogWindow!!.decorView.setPadding(0, 0, 0, 0)
    val params = dialogWindow.attributes
    params.width = WindowManager.LayoutParams.MATCH_PARENT
    params.height = WindowManager.LayoutParams.WRAP_CONTENT
    params.gravity = Gravity.BOTTOM
    dialogWindow.attributes = params

    val viewWx = mView.findViewById<RelativeLayout>(R.id.item_wx_layout)
    val viewWxFriend = mView.findViewById<RelativeLayout>(R.id.item_wx_friend_layout)
    val viewCancel = mView.findViewById<TextView>(R.id.item_share_cancel_txt)

    // Sends 0 for the chat target and 1 for the timeline target, the type values
    // WxShareUtils.shareWeb distinguishes.
    val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.item_wx_layout -> {
                callBack.shareCallBack(0)
            }
            R.id.item_wx_friend_layout -> {
                callBack.shareCallBack(1)
            }
            R.id.item_share_cancel_txt -> {
                callBack.cancel()
            }
        }
        // Runs after every click, so the sheet closes once the callback has been told.
        mDialog.dismiss()
    }

    viewWx.setOnClickListener(clickListener)
    viewWxFriend.setOnClickListener(clickListener)
    viewCancel.setOnClickListener(clickListener)

    mDialog.show()

}
