/*
 * A dialog showing dialog_loading in dialogLoadingStyle that a tap outside cannot close, though
 * the back key still cancels it, since a Dialog is cancelable by default.
 */
package com.calnofen.patient.widget

import android.app.Dialog
import android.content.Context
import com.calnofen.patient.R

/**
 * 网络请求时的加载框
 */
class LoadingDialog(context: Context?) : Dialog(context, R.style.dialogLoadingStyle) {
    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
