/*
 * Shows a questionnaire loaded from the server as a list of questions, collects the patient's
 * answers, and submits them, returning the new record's id and links to the caller. initView reads
 * the ids from the launching intent and starts getDetail. Its success handler fills list with the
 * questions and resultList with one answer record per question in the same order, then hands the
 * questions to the adapter built in initData. Each row's widgets write straight into resultList at
 * the row's position, so the two lists must stay index-aligned. The title bar's right button calls
 * commit only after a load has succeeded, and commit sends resultList as JSON.
 */
package com.calnofen.patient.ui.chat

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.Constants
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.params.QuestionCommitParam
import com.calnofen.patient.model.AnswerModel
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.IDResult
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.ProblemModel
import com.calnofen.patient.model.QuestionDetailModel
import com.calnofen.patient.util.picture.SinglePictureView
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

class QuestionInputActivity : BaseModelActivity() {
    /**
     * Questions from the latest successful load; cleared and refilled on each success, then handed
     * to adapter.initData.
     */
    private val list:MutableList<QuestionDetailModel> = ArrayList()
    /**
     * One answer record per question, at the same index as that question's row; rebuilt on every
     * successful load and serialised by commit, so row callbacks index into it by adapter
     * position.
     */
    var resultList:MutableList<ProblemModel> = ArrayList()
    private lateinit var adapter: BaseRecyclerAdapter<QuestionDetailModel>
    /**
     * Stays empty when the intent carries no extras, in which case getDetail returns without
     * sending a request.
     */
    private var questionnaireId:String = ""
    private lateinit var orderId:String
    private lateinit var chatId:String
    private lateinit var fromId: String
    /**
     * Set only by getDetail's success handler, and cleared at the start of each load and on every
     * failure; it gates the title bar's submit button.
     */
    private var loadSuccess:Boolean = false



    override fun initView() {
        super.initView()
        // The four extras are read only when the intent has a bundle; without one no load starts,
        // loadSuccess stays false and the submit button does nothing.
        val bundle = intent.extras;
        if (bundle != null) {
            questionnaireId = "${bundle.getString("key id")}"
            orderId = "${bundle.getString("key order id")}"
            chatId = "${bundle.getString("key chat id")}"
            fromId = "${bundle.getString("key from id")}"

            getDetail(questionnaireId)
        }

        // Taps while the questions are not loaded are ignored, so commit runs only after
        // resultList has been built for the current questions.
        findViewById<BaseTitleBar>(R.id.title_bar).setRightOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(loadSuccess){
                    commit()
                }
            }
        })

        // The page starts with the loading view's spinner off; the reload hook reissues the
        // request for the same questionnaire.
        findViewById<BaseNetView>(R.id.loading_view).setLoading(false)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getDetail(questionnaireId)
            }
        })
    }

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        // The adapter works on its own list, filled through initData()
        val dataList:MutableList<QuestionDetailModel> = ArrayList()
        // Every bind rewires the row for its question type: each known type shows one title view
        // and one answer widget, hides the rest, and attaches listeners that store answers in
        // resultList[position].
        adapter = object : BaseRecyclerAdapter<QuestionDetailModel>(this,dataList, R.layout.item_question_option_input) {
            override fun convert(holder: BaseRecyclerHolder, bean: QuestionDetailModel, position: Int, isScrolling: Boolean) {
                // The heading is the 1-based number plus the type label, e.g. the first row
                // holding an input question reads 1.填空题; an unknown or null type shows just the
                // number.
                holder.getView<TextView>(R.id.item_title_type).text = when(dataList[position].type?.toInt()){
                    Constants.QuestionType.TYPE_INPUT-> "${position+1}.填空题"
                    Constants.QuestionType.TYPE_SINGLE-> "${position+1}.单选题"
                    Constants.QuestionType.TYPE_MULTI-> "${position+1}.多选题"
                    Constants.QuestionType.TYPE_IMG-> "${position+1}.图片题"
                    else-> (position+1).toString()
                }

                when(dataList[position].type?.toInt()){
                    Constants.QuestionType.TYPE_INPUT->{
                        holder.getView<TextView>(R.id.item_title_text).visibility = View.GONE
                        holder.getView<TextView>(R.id.item_title_text2).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.single_option_recycler).visibility = View.GONE
                        holder.getView<TagFlowLayout>(R.id.multiply_option).visibility = View.GONE
                        holder.getView<SinglePictureView>(R.id.img_option).visibility = View.GONE
                        holder.getView<EditText>(R.id.input_option).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.item_title_text2).text = bean.name
                        holder.getView<EditText>(R.id.input_option).maxLines = 5
                        // Long answers wrap instead of scrolling sideways, with the box showing up
                        // to five lines.
                        holder.getView<EditText>(R.id.input_option).setHorizontallyScrolling(false)
                        // Typed text is stored as this question's completion after each change.
                        // A reused row first drops the watcher of the question it showed (kept in
                        // the box's tag) and shows this question's answer.
                        (holder.getView<EditText>(R.id.input_option).tag as? TextWatcher)?.let { holder.getView<EditText>(R.id.input_option).removeTextChangedListener(it) }
                        // The old watcher must be removed before setText, or restoring this
                        // question's text would be written into the previous question's
                        // completion; the new watcher is added only after setText, so restoring
                        // the text does not write it back.
                        holder.getView<EditText>(R.id.input_option).setText(resultList[position].completion)
                        holder.getView<EditText>(R.id.input_option).addTextChangedListener(object :TextWatcher{
                            override fun afterTextChanged(s: Editable?) {
                                // Runs after every edit, so completion holds the full current text
                                // for the position this row was bound with.
                                resultList[position].completion = s.toString()
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                            }

                        }.also { holder.getView<EditText>(R.id.input_option).tag = it })
                    }
                    Constants.QuestionType.TYPE_SINGLE->{
                        holder.getView<TextView>(R.id.item_title_text).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.item_title_text2).visibility = View.GONE
                        holder.getView<RecyclerView>(R.id.single_option_recycler).visibility = View.VISIBLE
                        holder.getView<TagFlowLayout>(R.id.multiply_option).visibility = View.GONE
                        holder.getView<SinglePictureView>(R.id.img_option).visibility = View.GONE
                        holder.getView<EditText>(R.id.input_option).visibility = View.GONE
                        holder.getView<TextView>(R.id.item_title_text).text = bean.name

                        // A new option adapter is built on every bind over this question's
                        // options; it shows each option's name and keeps its own selected row in
                        // singlePosition.
                        val optionAdapter = object :BaseRecyclerAdapter<QuestionDetailModel.QuesAnswerVOListBean>(
                            MyApplication.context,bean.quesAnswerVOList, R.layout.item_question_option) {
                            override fun convert(holder: BaseRecyclerHolder, bean2: QuestionDetailModel.QuesAnswerVOListBean, position2: Int, isScrolling: Boolean) {
                                holder.getView<TextView>(R.id.item_text).text = bean2.name
                            }
                        }
                        holder.getView<RecyclerView>(R.id.single_option_recycler).layoutManager =
                            LinearLayoutManager(MyApplication.context)
                        holder.getView<RecyclerView>(R.id.single_option_recycler).adapter = optionAdapter
                        optionAdapter.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener<QuestionDetailModel.QuesAnswerVOListBean>{
                            override fun onItemClick(parent: RecyclerView?, view: View?, bean2: QuestionDetailModel.QuesAnswerVOListBean?, position2: Int) {
                                // Records the choice in the option list, then rewrites the stored
                                // statuses: the answer whose answer_id equals the clicked option's
                                // id gets 1 and every other gets 0, e.g. tapping the second of
                                // three options with distinct ids gives 0,1,0.
                                optionAdapter.singlePosition = position2
                                for(entity in resultList[position].answer){
                                    if(bean2!!.id == entity.answer_id){
                                        entity.status = 1
                                    }else{
                                        entity.status = 0
                                    }
                                }

                            }
                        })
                    }
                    Constants.QuestionType.TYPE_MULTI->{
                        holder.getView<TextView>(R.id.item_title_text).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.item_title_text2).visibility = View.GONE
                        holder.getView<RecyclerView>(R.id.single_option_recycler).visibility = View.GONE
                        holder.getView<TagFlowLayout>(R.id.multiply_option).visibility = View.VISIBLE
                        holder.getView<SinglePictureView>(R.id.img_option).visibility = View.GONE
                        holder.getView<EditText>(R.id.input_option).visibility = View.GONE
                        holder.getView<TextView>(R.id.item_title_text).text = bean.name

                        // A question with no options gets neither tags nor a selection listener.
                        if(bean.quesAnswerVOList != null && bean.quesAnswerVOList.size > 0){
                            val inflater = LayoutInflater.from(this@QuestionInputActivity)
                            val multiFlowLayout = holder.getView<TagFlowLayout>(R.id.multiply_option)
                            multiFlowLayout.adapter = object : TagAdapter<QuestionDetailModel.QuesAnswerVOListBean>(bean.quesAnswerVOList){
                                override fun getView(parent: FlowLayout, position: Int, t: QuestionDetailModel.QuesAnswerVOListBean): View {
                                    val view = inflater.inflate(R.layout.item_question_option, parent, false) as View
                                    val text = view.findViewById<TextView>(R.id.item_text)
                                    text.text = t.name
                                    return view
                                }

                            }
                            // Rebuilds the statuses from scratch on each change: all are cleared,
                            // then each index in the layout's current selection is set to 1. The
                            // indexes line up with answer because getDetail built answer in the
                            // order of quesAnswerVOList; e.g. selecting tags 0 and 2 of three
                            // gives 1,0,1.
                            multiFlowLayout.setOnSelectListener(object : TagFlowLayout.OnSelectListener{
                                override fun onSelected(selectPosSet: Set<Int>) {
                                    for(it in resultList[position].answer){
                                        it.status = 0
                                    }
                                    for (pos in multiFlowLayout.selectedList) {
                                        resultList[position].answer[pos].status = 1
                                    }
                                }

                            })
                        }
                    }
                    Constants.QuestionType.TYPE_IMG->{
                        holder.getView<TextView>(R.id.item_title_text).visibility = View.GONE
                        holder.getView<TextView>(R.id.item_title_text2).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.single_option_recycler).visibility = View.GONE
                        holder.getView<TagFlowLayout>(R.id.multiply_option).visibility = View.GONE
                        holder.getView<SinglePictureView>(R.id.img_option).visibility = View.VISIBLE
                        holder.getView<EditText>(R.id.input_option).visibility = View.GONE
                        holder.getView<TextView>(R.id.item_title_text2).text = bean.name
                        holder.getView<SinglePictureView>(R.id.img_option).setCallback(object : SinglePictureView.Callback{
                            override fun onImgsChange(selects: MutableList<String>) {
                                // Only the first selected image is kept as the answer; clearing
                                // the selection stores an empty completion.
                                if(selects.size == 0){
                                    resultList[position].completion = ""
                                }else{
                                    resultList[position].completion = selects[0]
                                }
                            }

                            // Opens a full-screen preview of the selected images, starting at the
                            // tapped one and with the download button hidden.
                            override fun onItemPreview(selects: MutableList<String>, position: Int) {
                                ImagePreview.getInstance()
                                    .setContext(this@QuestionInputActivity)
                                    .setIndex(position)
                                    .setShowDownButton(false)
                                    .setImageList(selects).start()
                            }

                        })

                    }
                }

            }
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * Loads the questions and resets the answers. loadSuccess is cleared first, so submit stays
     * blocked while a request is pending or after it fails. The emptiness check reads the
     * questionnaireId field; both callers pass that same field as id.
     */
    private fun getDetail(id:String){
        loadSuccess = false
        if(TextUtils.isEmpty(questionnaireId)) {
            return
        }
        val params = HttpParams()
        params.put("id",id)
        // Posts the id to questionnaires/details with a loading dialog attached to the request.
        AsyncEasyHttp.create(this)
            .post("questionnaires/details")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loadSuccess = true
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    // The response wraps the question list in data; the TypeToken keeps the
                    // generic types so Gson can build the nested list.
                    val resultType = object : TypeToken<PageBaseModel<List<QuestionDetailModel>>>() {}.type
                    val detailModel: PageBaseModel<List<QuestionDetailModel>> = Gson().fromJson(result,resultType)
                    list.clear()
                    list.addAll(detailModel.data)

                    // resultList is rebuilt in step with list, one ProblemModel per question in
                    // the same order, so adapter position i finds its answers at resultList[i].
                    // The id and type pass through toInt() before being stored as text. Only
                    // single and multiple choice questions get an answer list, copied from their
                    // options with a missing status taken as 0. Every completion starts empty, so
                    // answers entered before a reload are dropped.
                    resultList.clear()
                    for(model in list){
                        val problemModel = ProblemModel()
                        problemModel.problem_id = model.id.toInt().toString()
                        problemModel.problem_name = model.name
                        problemModel.type = model.type.toInt().toString()
                        if(model.type?.toInt() == Constants.QuestionType.TYPE_MULTI || model.type?.toInt() == Constants.QuestionType.TYPE_SINGLE){
                            val answerList:MutableList<AnswerModel> = ArrayList()
                            for(entity in model.quesAnswerVOList){
                                val anModel = AnswerModel()
                                anModel.answer_id = entity.id
                                anModel.answer_name = entity.name
                                anModel.status = entity.status ?: 0
                                answerList.add(anModel)
                            }
                            problemModel.answer = answerList

                        }
                        problemModel.completion = ""
                        resultList.add(problemModel)
                    }

                    // Rows are bound only after resultList is complete, because binding reads
                    // resultList[position].
                    adapter.initData(list)

                }

                // A reply without data shows the data-error state, and a thrown error shows the
                // network-error state; both keep submit blocked until a reload succeeds.
                override fun noDataSuccess(result: String) {
                    loadSuccess = false
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loadSuccess = false
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }
                override fun loginCallBack() {

                }
            })

    }

    /**
     * Sends the answers collected in resultList together with the four ids read from the intent.
     */
    private fun commit(){
        if(TextUtils.isEmpty(questionnaireId)) {
            finish()
        }
        val params =
            QuestionCommitParam()
        params.questionnaireId = questionnaireId
        params.fromId = fromId
        params.orderId = orderId
        params.chatId = chatId
        // The whole answer list goes as one JSON string, including every answer status and every
        // completion.
        params.result = Gson().toJson(resultList)
        // Posts the parameter object as the request body to questionnaires/record/submit.
        AsyncEasyHttp.create(this)
            .loading(LoadingDialog(this))
            .post("questionnaires/record/submit")
            .requestBody(params)
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                // On success the created record's id and the doctor and patient questionnaire
                // links go back to the launching screen with result code 200, and this screen
                // closes.
                override fun success(result: String) {
                    ToastUtil.showShort("发送成功")
                    val resultType = object : TypeToken<PageBaseModel<IDResult>>() {}.type
                    val model: PageBaseModel<IDResult> = Gson().fromJson(result,resultType)
                    val id: String = model.data.id
                    val intent = Intent()
                    intent.putExtra("key id",id)
                    intent.putExtra("key doctor link",model.data.doctorQuestionnaireLink)
                    intent.putExtra("key patient link",model.data.patientQuestionnaireLink)
                    setResult(200,intent)
                    finish()
                }

                // A reply without data carries a server message, which is shown; the screen stays
                // open with the answers intact, so the user can submit again.
                override fun noDataSuccess(result: String) {
                    val baseModel: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseModel.message)
                }

                // Any request failure shows a generic network-error toast and keeps the answers
                // for another try.
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }

            })
    }


    override fun setContentView(): Int {
        return R.layout.activity_question_input
    }
}
