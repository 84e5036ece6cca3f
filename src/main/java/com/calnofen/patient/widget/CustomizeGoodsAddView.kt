/*
 * Holds a goods count that starts at 1 and shows it between a minus and a plus button from
 * view_goods_add. Both buttons go through change, which stores the new count, redraws the number
 * and then tells the single listener, if one is set.
 */
package com.calnofen.patient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.calnofen.patient.R

/**
 * A goods quantity stepper: "-", the number (from 1) and "+". Each change is told to the listener.
 */
class CustomizeGoodsAddView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var value = 1
    private var listener: OnValueChangeListener? = null
    private val valueText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_goods_add, this)
        valueText = findViewById(R.id.goods_num_txt)
        valueText.text = value.toString()
        // The minus press is ignored at 1, so the count never drops below 1 and the listener hears
        // no change.
        findViewById<TextView>(R.id.goods_minus_btn).setOnClickListener { if (value > 1) change(value - 1) }
        findViewById<TextView>(R.id.goods_add_btn).setOnClickListener { change(value + 1) }
    }

    private fun change(newValue: Int) {
        value = newValue
        valueText.text = value.toString()
        listener?.onValueChange(value)
    }

    fun setOnValueChangeListene(listener: OnValueChangeListener) {
        this.listener = listener
    }

    interface OnValueChangeListener {
        fun onValueChange(value: Int)
    }
}
