/*
 * Asks how long the patient has been ill and passes the answer on as one step of an ordering flow.
 * initView reads the order parameters from the incoming extras. initData builds a two-column grid
 * of four fixed duration choices, and a tap stores the chosen text as the answer of a question
 * with id "1". The next button requires an answer, then copies the earlier parameters plus a
 * one-item question list into a Bundle for DiseaseNameActivity. A result code of 200 from that
 * screen closes this one with 200 too, so the chain of screens unwinds together.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.OrderQuestion

/**
 * @Description：描述疾病的时间的界面
 */
class DiseaseTimeActivity : BaseModelActivity() {
    /**
     * 用于保存请求参数
     */
    private var teamTypeId = ""
    private var targetName = ""
    private var teamId = ""
    private var typeId = ""
    private var intentionTime = ""
    /**
     * Assigned only in initData with questionId "1". Its answer stays empty until a grid item is
     * tapped, which the next button checks.
     */
    private lateinit var question: OrderQuestion

    override fun setContentView(): Int {
        return R.layout.activity_disease_time
    }

    override fun initView() {
        super.initView()
        intent.extras?.let {
            // Each key defaults to an empty string, so absent extras leave these fields empty
            // rather than null. This page only forwards them unchanged.
            teamTypeId = it.getString("key order team type id", "")
            targetName = it.getString("key order target name", "")
            teamId = it.getString("key order team id", "")
            typeId = it.getString("key order type id", "")
            intentionTime = it.getString("key order intention time", "")
        }

        StatusBarUtil.setFakeBar(this, findViewById(R.id.disease_time_bar))

        findViewById<AppCompatButton>(R.id.disease_next_btn).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()

        findViewById<RecyclerView>(R.id.recycler).apply {
            // With two columns, the four choices lay out as a 2x2 grid.
            layoutManager = GridLayoutManager(this@DiseaseTimeActivity, 2)
        }

        val initList = ArrayList<String>()
        initList.add("1周内")
        initList.add("1月内")
        initList.add("半年内")
        initList.add("大于半年")
        val adapter =
            object : BaseRecyclerAdapter<String>(this, initList, R.layout.item_service) {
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

        question = OrderQuestion()
        question.questionId = "1"
        // A tap marks that row as the single selection and overwrites the answer, so only the last
        // tap counts. For example, tapping "半年内" and then "1月内" leaves "1月内".
        adapter.setOnItemClickListener { view, view1, s, position ->
            adapter.setSinglePosition(position)

            question.answer = s
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.disease_next_btn -> {
                // Navigation is blocked until an item has been tapped, since the answer is set
                // only by the grid listener.
                if (TextUtils.isEmpty(question?.answer)) {
                    ToastUtil.showShort("请选择本次患病多久了")
                    return
                }

                //组装传给下一页的参数
                val bd = Bundle()

                //用于循环传本页参数
                bd.putString("key order team type id", teamTypeId)
                bd.putString("key order target name", targetName)
                bd.putString("key order team id", teamId)
                bd.putString("key order type id", typeId)
                bd.putString("key order intention time", intentionTime)

                //添加本页参数
                bd.putSerializable("key order question list", ArrayList<OrderQuestion>().apply {
                    // The list holds exactly this page's one question, sent under the
                    // question-list key.
                    question?.let { add(it) }
                })

                /**
                 * 取出之前接收过的参数
                 */
                intent.extras?.let {
                    // This page never reads these extras and copies them through so later screens
                    // still receive them. A key that is missing is copied as a null string.
                    bd.putString("key order price", it.getString("key order price"))
                    bd.putString("key order name", it.getString("key order name"))
                    bd.putString("key order type", it.getString("key order type"))
                    bd.putString("key order doctor id", it.getString("key order doctor id"))
                    bd.putString(
                        "key rescue card member id",
                        it.getString("key rescue card member id")
                    )
                }

                //跳转页面
                val i = Intent(this@DiseaseTimeActivity, DiseaseNameActivity::class.java)
                i.putExtras(bd)
                // Started with request code 1, but only the result code is checked on return.
                startActivityForResult(i, 1)
            }
        }
    }

    /**
     * 下一页以200返回时，本页也以200结束
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as coming back without finishing, keeps this page open so
        // the choice can be changed.
        if (200 == resultCode) {
            setResult(200)
            finish()
        }
    }
}
