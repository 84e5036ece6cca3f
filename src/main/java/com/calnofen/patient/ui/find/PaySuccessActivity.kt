/*
 * Confirms a payment and sends the user to the matching order list. initView reads an id and a
 * payment type from the intent extras, then sets the commodity text's visibility by type. The view
 * button's click opens the list for that same type and closes this screen.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.CommodityOrderListActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.landetia.Constant

class PaySuccessActivity : BaseModelActivity() {
    private var orderId= ""
    private var type= ""

    override fun setContentView(): Int {
        return R.layout.activity_pay_success
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatButton>(R.id.btn_view).setOnClickListener(this)

        intent.extras?.let {
            // The string templates turn a missing extra into the text "null", so neither field is
            // ever null, and such a type matches no branch below.
            orderId = "${it.getString("key id")}"
            type = "${it.getString("key pay type")}"
        }

        // Types "2", "3" and "4" hide the commodity text and "key pay commodity order" shows it.
        // Any other type leaves the layout's own visibility.
        when(type){
            "2" ->{
                findViewById<TextView>(R.id.commodity_txt).visibility = View.GONE
            }
            "3" ->{
                findViewById<TextView>(R.id.commodity_txt).visibility = View.GONE
            }
            "4" ->{
                findViewById<TextView>(R.id.commodity_txt).visibility = View.GONE
            }
            "key pay commodity order" ->{
                findViewById<TextView>(R.id.commodity_txt).visibility = View.VISIBLE
            }
        }

    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id){
            R.id.btn_view ->{

                // The three numeric types open OrderListActivity and the commodity type opens
                // CommodityOrderListActivity, both with REQUEST_CODE_NEW. Any other type opens
                // nothing.
                when(type){
                    "2" ->{
                        startActivityForResult(Intent(this,OrderListActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                    "3" ->{
                        startActivityForResult(Intent(this,OrderListActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                    "4" ->{
                        startActivityForResult(Intent(this,OrderListActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                    "key pay commodity order" ->{
                        startActivityForResult(Intent(this,CommodityOrderListActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                }

                // This runs for every type, so the screen closes whether or not a list was opened.
                finish()

            }
        }
    }
}
