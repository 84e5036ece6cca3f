/*
 * Small view helpers: a 300 ms alpha fade set alongside a visibility change, and a routine that
 * focuses an EditText and keeps the soft keyboard shown.
 */
package com.calnofen.patient.util

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.EditText

/**
 *显示隐藏该View
 */
fun setVisible(view: View, visible: Int) {
    // Any value other than VISIBLE, such as GONE or INVISIBLE, gets the fade-out.
    val aa = when (visible) {
        View.VISIBLE -> {
            AlphaAnimation(0f, 1f)
        }
        else -> {
            AlphaAnimation(1f, 0f)
        }
    }
    aa.duration = 300
    view.animation = aa
    view.visibility = visible
}
/**
 *打开输入法键盘 并 显示光标
 */
fun showSoftInputFromWindow(editText: EditText, activity: Activity) {
    val edit: EditText = editText
    edit.isFocusable = true
    edit.isFocusableInTouchMode = true
    edit.requestFocus()
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
}
/**
 * The extension compiles to the same static signature as the function above, so the JvmName keeps
 * them apart.
 */
@JvmName("showSoftInputFromWindowExt") fun EditText.showSoftInputFromWindow(activity: Activity) = showSoftInputFromWindow(this, activity)
