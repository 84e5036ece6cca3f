/*
 * Shows the submitted answers of one questionnaire record as a numbered list, with the question
 * text above each answer. initView reads the record id from the intent extras, and initData builds
 * the adapter and then calls getInfo. getInfo posts the id, decodes the returned list and hands it
 * to the adapter. The loading view shows the data or network error states, and its reload action
 * calls getInfo again. Because adapter is lateinit, getInfo's success handler needs initData to
 * have assigned it first.
 */
package com.calnofen.patient.ui.chat

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.Constants
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.QuestionInvestDetail
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams

class QuestionInvestDetailActivity : BaseModelActivity() {

    private var questionnaireId = ""
    private val list = mutableListOf<QuestionInvestDetail.DataBean>()
    private lateinit var adapter:BaseRecyclerAdapter<QuestionInvestDetail.DataBean>

    override fun initView() {
        super.initView()
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getInfo()
            }
        })
        val bundle = intent.extras
        if (bundle != null) {
            questionnaireId = bundle.getString("key id")+""
        }
        // finish() does not return from this method, so the rest of initView still runs after it.
        if (TextUtils.isEmpty(questionnaireId)){
            finish()
        }
    }

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter = object : BaseRecyclerAdapter<QuestionInvestDetail.DataBean>(baseContext, list, R.layout.item_question_invest_detail){
            override fun convert(
                holder: BaseRecyclerHolder,
                item: QuestionInvestDetail.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                // The number comes from the row position, so position 0 gives "1.". A type that
                // matches no branch below keeps only this number as the title.
                var content = "${position + 1}."
                //问题类型，5填空题，10单选题，15多选题，20图片题
                when(item.type){
                    Constants.QuestionType.TYPE_INPUT -> {content += "填空题 ${item.problem_name}"}
                    Constants.QuestionType.TYPE_SINGLE -> {content += "单选题 ${item.problem_name}"}
                    Constants.QuestionType.TYPE_MULTI -> {content += "多选题 ${item.problem_name}"}
                    Constants.QuestionType.TYPE_IMG -> {content += "图片题 ${item.problem_name}"}
                }
                holder.setText(R.id.title_txt, content)
                when(item.type){
                    Constants.QuestionType.TYPE_INPUT -> { //填空题
                        // Each branch sets the visibility of both views, because recycled rows
                        // keep whatever state the previous question left. An image row reused for
                        // a text question would otherwise keep its answer hidden.
                        holder.getView<TextView>(R.id.answer_txt).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.img).visibility = View.GONE
                        // completion holds the typed text here, while image questions use the same
                        // field as the picture address. The trailing newline matches the option
                        // answers, which end each name with one.
                        holder.setText(R.id.answer_txt,"${item.completion}\n")
                    }
                    Constants.QuestionType.TYPE_SINGLE, Constants.QuestionType.TYPE_MULTI -> { //单选题，多选题
                        holder.getView<TextView>(R.id.answer_txt).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.img).visibility = View.GONE
                        var answer = ""
                        // Only options whose status is "1" count as chosen. For example, A(1),
                        // B(0), C(1) gives "A\nC\n". An empty option list leaves the answer blank.
                        item.answer.forEach {
                            if ("1" == it.status){
                                answer += "${it.answer_name}\n"
                            }
                        }
                        holder.setText(R.id.answer_txt, answer)
                    }
                    Constants.QuestionType.TYPE_IMG -> {//图片题
                        holder.getView<TextView>(R.id.answer_txt).visibility = View.GONE
                        holder.getView<ImageView>(R.id.img).visibility = View.VISIBLE
                        GlideUtil.glideImg(holder.getView(R.id.img), item.completion)
                        if (!TextUtils.isEmpty(item.completion)){
                            holder.getView<ImageView>(R.id.img).setOnClickListener {
                                // Opens a full-screen preview of this single picture with the
                                // download button hidden.
                                ImagePreview.getInstance()
                                    .setContext(this@QuestionInvestDetailActivity)
                                    .setShowDownButton(false)
                                    .setImage(item.completion)
                                    .start()
                            }
                        } else holder.getView<ImageView>(R.id.img).setOnClickListener(null) // a reused row drops another question's preview
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        getInfo()
    }

    private fun getInfo(){
        val params = HttpParams()
        params.put("id", questionnaireId)
        // The same callback covers the first load and every reload from the loading view.
        AsyncEasyHttp.create(this).post("questionnaires/record/details").params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack{
            override fun success(result: String) {
                // The overlay is hidden before parsing, so it also stays hidden when data is empty
                // and the list is left unchanged.
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                val detail = JsonUtil.toObject(result, QuestionInvestDetail::class.java)
                // data is itself a JSON string inside the response, so it is parsed a second time.
                // The TypeToken keeps the element type, which a plain class literal for List would
                // lose.
                if (detail.data != null && !TextUtils.isEmpty(detail.data)){
                    val type = object : TypeToken<List<QuestionInvestDetail.DataBean>>(){}.type
                    val list = Gson().fromJson<MutableList<QuestionInvestDetail.DataBean>>(detail.data, type)
                    adapter.initData(list)
                }
            }

            // A reply without usable data shows the data-error state, whose reload action calls
            // getInfo again.
            override fun noDataSuccess(result: String) {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
            }

            // Any request exception shows the network-error state instead.
            override fun fail(ex: Exception) {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
            }

            override fun loginCallBack() {}
        })
    }

    /**
     * Gives the base class the layout for this screen.
     */
    override fun setContentView(): Int {
        return R.layout.activity_question_invest_detail
    }
}
