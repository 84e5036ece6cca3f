/*
 * Shows a waiting notice for the next vaccine dose, using the dose number from the intent extras.
 * It fills the current-dose text and builds a hint about the minimum gap to the previous dose,
 * with the last six characters shown in green and bold. The close button just finishes the screen.
 */
package com.calnofen.patient.ui.find

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import kotlinx.android.synthetic.main.activity_vaccine_waiting.*

class VaccineWaitingActivity : BaseModelActivity() {
    // Stays 1 only when there are no extras, because getInt returns 0 for a missing key.
    private var number = 1
    override fun setContentView(): Int {
        return R.layout.activity_vaccine_waiting
    }

    override fun initData() {
        super.initData()
        val extras = intent.extras
        if (null != extras) {
            number = extras.getInt("value vaccine number")
            vaccine_times_now.text = String.format(getString(R.string.vaccine_wait_times_now), number)
            // For number 3 this reads "第3针疫苗的接种时间与第2针间隔时间不少于28天".
            val dateString = SpannableString("第" + number + "针疫苗的接种时间与第" + (number - 1) + "针间隔时间不少于28天")
            // The range length-6 to length covers the closing "不少于28天", and the next line applies
            // bold to the same range.
            dateString.setSpan(ForegroundColorSpan(Color.parseColor("#00B37C")), dateString.length - 6, dateString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            dateString.setSpan(StyleSpan(Typeface.BOLD), dateString.length - 6, dateString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            times_hint.text = dateString
        }

        close_btn.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.close_btn -> {
                finish()
            }
        }
    }
}
