/*
 * Wraps a Dialog whose views exist only after builder() runs. Every other call uses fields that
 * builder() sets, and before it they throw as uninitialized lateinit properties. Each setter
 * returns this so calls chain, and show() displays whatever is visible at that point.
 */
package com.calnofen.patient.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.calnofen.patient.R

/**
 * A message dialog built step by step: AlertDialog(context).builder().setGone().setMsg(..)
 * .setPositiveButton(..).show(). setGone hides every part, and each set call shows its part again.
 */
class AlertDialog(private val context: Context) {
    private lateinit var dialog: Dialog
    private lateinit var msgText: TextView
    private lateinit var positiveButton: Button

    /**
     * Each call makes a new Dialog from dialog_alert with no title bar and rebinds the fields to
     * it.
     */
    fun builder(): AlertDialog {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_alert)
        msgText = dialog.findViewById(R.id.alert_msg_txt)
        positiveButton = dialog.findViewById(R.id.alert_positive_btn)
        return this
    }

    fun setGone(): AlertDialog {
        msgText.visibility = View.GONE
        positiveButton.visibility = View.GONE
        return this
    }

    fun setMsg(msg: String): AlertDialog {
        msgText.visibility = View.VISIBLE
        msgText.text = msg
        return this
    }

    /** The button closes the dialog, after calling [listener] when there is one. */
    fun setPositiveButton(text: String, listener: View.OnClickListener?): AlertDialog {
        positiveButton.visibility = View.VISIBLE
        positiveButton.text = text
        positiveButton.setOnClickListener {
            // With a null listener the button only closes the dialog.
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun show() {
        dialog.show()
    }
}
