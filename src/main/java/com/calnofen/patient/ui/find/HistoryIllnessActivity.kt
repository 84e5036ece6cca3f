/*
 * Asks whether the patient has a past illness history, as one step of an order questionnaire, and
 * passes the answer on to DiseaseDescribeActivity. initView wires the Next button, the hint and
 * the character counter. initData builds a two-option grid, and each tap sets isChoose, hadHistory
 * and whether the description box is visible. onMultiClick checks that state, copies the incoming
 * order extras, appends this step's OrderQuestion (id "4") to the accumulated question list and
 * starts the next screen for a result. When that screen returns result code 200, this activity
 * passes 200 back and finishes, so the chain closes together.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.OrderQuestion

import java.io.Serializable
import java.util.ArrayList

class HistoryIllnessActivity : BaseModelActivity() {
    //0有，1没有
    private var hadHistory: Boolean = false
    /**
     * Stays false until any option is tapped, so Next is refused before a choice is made.
     */
    private var isChoose: Boolean = false
    /**
     * Holds this screen's single answer. It is replaced in initData, filled on Next, or cleared
     * when the second option is picked.
     */
    private var question: OrderQuestion=OrderQuestion()

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById<View>(R.id.history_illness_bar))
        // The activity itself is the click listener, and onMultiClick picks out this button by its
        // id.
        findViewById<View>(R.id.history_illness_next_btn).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.content_edit).hint = "请描述是否有过手术、放化疗、重大疾病（恶性肿瘤等）、慢性病（糖尿病、高血压等）过往经历及病史。"
        findViewById<AppCompatEditText>(R.id.content_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                // Only refreshes the counter with the current length over 200, so 37 typed
                // characters show 37/200. This listener does not cut the text.
                findViewById<AppCompatTextView>(R.id.limit_txt).text = "${p0.length}/200"
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    override fun initData() {
        super.initData()
        // Two columns, so both options sit side by side in one row.
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            GridLayoutManager(this, 2)
        // Order matters: position 0 means yes and position 1 means no, as onItemClick tests.
        val mutableList: MutableList<String> = ArrayList()
        mutableList.add("有")
        mutableList.add("没有")
        val adapter = object : BaseRecyclerAdapter<String>(
            this,
            mutableList,
            R.layout.item_service
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: String,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.time, bean)

            }

        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        question= OrderQuestion()
        // Id 4 marks this step's entry in the question list. The screen before it adds id 3.
        question.questionId="4"
        adapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(
                viewGroup: RecyclerView,
                view: View,
                o: String,
                position: Int
            ) {
                adapter.singlePosition = position
                isChoose = true
                if (0 == position) {
                    hadHistory = true
                    findViewById<LinearLayout>(R.id.disease_record).visibility = View.VISIBLE
                } else {
                    hadHistory = false
                    // Choosing no wipes any answer saved by an earlier Next. A later Next then
                    // sends the cleared answer even if the box still holds text, because the box
                    // is only read when hadHistory is true.
                    question.answer=""
                    findViewById<LinearLayout>(R.id.disease_record).visibility = View.GONE
                }
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if (R.id.history_illness_next_btn == v.id) {
            if (!isChoose) {
                ToastUtil.showShort("请选择一个选项")
                return
            }
            // With yes chosen, an empty box blocks navigation. Otherwise the box text at this
            // moment becomes the answer.
            if (hadHistory) {
                if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.content_edit).text.toString())) {
                    ToastUtil.showShort("请描述是否有过手术、放化疗、重大疾病（恶性肿瘤等）、慢性病（糖尿病、高血压等）过往经历及病史。")
                    return
                }
                question.answer=findViewById<AppCompatEditText>(R.id.content_edit).text.toString()
            }
            val bundle=Bundle()
            // The list is rebuilt from the incoming extras on every tap, so going back and
            // pressing Next again does not add this question twice.
            val questionList= mutableListOf<OrderQuestion>()
            // Order extras are copied key by key. Without incoming extras, none of these keys are
            // forwarded and the list holds only this step's question.
            if(null!=intent.extras) {
                bundle.putString("key order team type id",intent.extras!!.getString("key order team type id"))
                bundle.putString("key order target name",intent.extras!!.getString("key order target name"))
                bundle.putString("key order team id",intent.extras!!.getString("key order team id"))
                bundle.putString("key order type id",intent.extras!!.getString("key order type id"))
                bundle.putString("key order intention time",intent.extras!!.getString("key order intention time"))
                bundle.putString("key order price",intent.extras!!.getString("key order price"))
                bundle.putString("key order name",intent.extras!!.getString("key order name"))
                bundle.putString("key order type",intent.extras!!.getString("key order type"))
                bundle.putString("key order doctor id",intent.extras!!.getString("key order doctor id"))
                questionList.addAll(intent.extras!!.getSerializable("key order question list") as List<OrderQuestion>)
                bundle.putString("key rescue card member id",intent.extras!!.getString("key rescue card member id"))
            }
            questionList.add(question)
            bundle.putSerializable("key order question list", questionList as Serializable)
            // This local intent shadows the activity's own intent, which was already read above.
            val intent= Intent(this, DiseaseDescribeActivity::class.java)
            intent.putExtras(bundle)
            // Request code 1 is sent, but onActivityResult checks only the result code.
            startActivityForResult(intent,1)
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_history_illness
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result of 200 means the later steps finished. Passing it up makes each earlier step
        // close too, while any other result leaves this screen open for edits.
        if (200==resultCode) {
            setResult(200)
            finish()
        }
    }
}
