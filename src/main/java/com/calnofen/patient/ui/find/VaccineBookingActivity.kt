/*
 * Shows a fixed booking screen whose close button just finishes the activity.
 */
package com.calnofen.patient.ui.find

import android.view.View

import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import kotlinx.android.synthetic.main.activity_vaccine_booking.*

class VaccineBookingActivity : BaseModelActivity() {


    override fun initData() {
        super.initData()

        // Clicks go to onMultiClick below, which ends the screen for close_btn.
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

    override fun setContentView() = R.layout.activity_vaccine_booking
}
