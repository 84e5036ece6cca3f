/*
 * Asks for the disease name or symptom and stores it as the answer of an OrderQuestion whose id is
 * "2". It appends that question to the list received from the previous screen and sends it, with
 * the other order extras, to MedicinalUseActivity. The question object is a field reused on every
 * click, while the outgoing list is built anew each time. A result code of 200 from the next
 * screen makes this one return 200 and finish.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.OrderQuestion

//疾病名称
class DiseaseNameActivity : BaseModelActivity() {

    /**
     * The same instance is added on each click, but it appears only once, because the list is
     * rebuilt from the incoming extras every time: an incoming [a] gives [a, question] on every
     * press.
     */
    private var question = OrderQuestion()
    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, findViewById(R.id.disease_name_bar))

        findViewById<View>(R.id.disease_name_next_btn).setOnClickListener(this)

        question.questionId="2"

        (findViewById<View>(R.id.disease_describe) as AppCompatEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done hides the keyboard and consumes the action; any other IME action returns
                // false and keeps its default handling.
                this@DiseaseNameActivity.hideSoftInput()
                true
            } else
                false
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when{
            v.id == R.id.disease_name_next_btn -> {
                // Only a zero-length entry is rejected here; text made only of spaces is accepted
                // as the answer.
                if (TextUtils.isEmpty((findViewById<View>(R.id.disease_describe) as AppCompatEditText).text.toString())) {
                    ToastUtil.showShort("请输入本次咨询的疾病名称或症状")
                }else {
                    question.answer=(findViewById<View>(R.id.disease_describe) as AppCompatEditText).text.toString()
                    var list = arrayListOf<OrderQuestion>()

                    var bundle = Bundle()
                    intent.extras?.let {
                        bundle.putString("key order team type id",it.getString("key order team type id"))//团队
                        bundle.putString("key order target name", it.getString("key order target name"))
                        bundle.putString("key order team id",it.getString("key order team id"))
                        bundle.putString("key order type id",it.getString("key order type id"))
                        bundle.putString("key order intention time",it.getString("key order intention time"))

                        bundle.putString("key order price", it.getString("key order price"))
                        bundle.putString("key order name", it.getString("key order name"))
                        bundle.putString("key order type", it.getString("key order type"))
                        bundle.putString("key order doctor id", it.getString("key order doctor id"))
                        // Precondition: the incoming extras must hold a question list under this
                        // key, since the result is cast to a non-null List. Earlier answers keep
                        // their order, and this screen's answer is added last.
                        list.addAll(it.getSerializable("key order question list") as List<OrderQuestion>)

                        bundle.putString("key rescue card member id",it.getString("key rescue card member id"))
                    }
                    list.add(question)


                    bundle.putSerializable("key order question list",list)
                    var intent=Intent(this,MedicinalUseActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent,1)
                }
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Same as resultCode == 200 for any request code: passes the code up to the caller and
        // closes this screen.
        when (200) {
            resultCode -> {
                setResult(200)
                finish()
            }
        }
    }
    override fun setContentView(): Int {
        return R.layout.activity_disease_name
    }
}
