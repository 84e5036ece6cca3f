/*
 * Asks for a contact phone number, checks it with StringUtil.phone, and sends it, with every order
 * extra received from the description screen, to TelOrderCommitActivity. The next button has three
 * outcomes: an empty field shows the enter-number prompt, a number the check accepts is sent on,
 * and anything else shows the invalid-number prompt. When the next screen returns 200, this one
 * returns 200 to its caller and finishes.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R

//手机确认
class DiseasePhoneActivity : BaseModelActivity() {

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.disease_phone_bar))
        findViewById<View>(R.id.disease_phone_next_btn).setOnClickListener(this)
        (findViewById<View>(R.id.tel_edit) as AppCompatEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done hides the keyboard and consumes the action; any other IME action returns
                // false and keeps its default handling.
                this@DiseasePhoneActivity.hideSoftInput()
                true
            } else
                false
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when {
            v.id == R.id.disease_phone_next_btn -> {
                // The empty check runs first, so an empty field gets the enter-number prompt
                // rather than the invalid-number one.
                if (TextUtils.isEmpty((findViewById<View>(R.id.tel_edit) as AppCompatEditText).text.toString())) {
                    ToastUtil.showShort("请输入您的手机号码")
                } else if (StringUtil.phone((findViewById<View>(R.id.tel_edit) as AppCompatEditText).text.toString())) {
                    var bundle = Bundle()
                    // Passes on the description text and image list from DiseaseDescribeActivity
                    // along with the order fields; without incoming extras, only the phone number
                    // is sent.
                    intent.extras?.let {
                        bundle.putString("key order team type id", it.getString("key order team type id"))//团队
                        bundle.putString("key order target name", it.getString("key order target name"))
                        bundle.putString("key order team id", it.getString("key order team id"))
                        bundle.putString("key order type id", it.getString("key order type id"))
                        bundle.putString("key order intention time", it.getString("key order intention time"))
                        bundle.putSerializable("key order question list", it.getSerializable("key order question list"))

                        bundle.putString("key order content", it.getString("key order content"))
                        bundle.putSerializable("key order img list", it.getSerializable("key order img list"))

                        bundle.putString("key order price", it.getString("key order price"))
                        bundle.putString("key order name", it.getString("key order name"))
                        bundle.putString("key order type", it.getString("key order type"))
                        bundle.putString("key order doctor id", it.getString("key order doctor id"))

                        bundle.putString("key rescue card member id", it.getString("key rescue card member id"))
                    }

                    bundle.putString("key order confirm tel", (findViewById<View>(R.id.tel_edit) as AppCompatEditText).text.toString())
                    var intent = Intent(this, TelOrderCommitActivity::class.java)
                    intent.putExtras(bundle)
                    // Request code 1 is not checked when the screen returns; only result code 200
                    // matters in onActivityResult.
                    startActivityForResult(intent, 1)
                } else {
                    ToastUtil.showShort("请输入正确的手机号码")
                }
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Same as resultCode == 200 for any request code: passes the code up to the caller and
        // closes, so the earlier screens close in turn.
        when (200) {
            resultCode -> {
                setResult(200)
                finish()
            }
        }
    }


    override fun setContentView(): Int {
        return R.layout.activity_disease_phone
    }
}
