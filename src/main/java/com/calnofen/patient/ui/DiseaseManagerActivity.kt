/*
 * Lets the patient pick conditions from a list of popular diseases and save them. initData wires
 * the two buttons and requests the list; a successful response is parsed into TagModel items,
 * which initFlowLayout stores in diseaseList and binds to the tag layout. On save, commit turns
 * the selected positions back into DiseaseModel entries through diseaseList and posts them.
 * Skipping or a successful save opens MainActivity and closes this screen. diseaseList must stay
 * in the same order as the adapter data, because selections are read as positions.
 */
package com.calnofen.patient.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.landetia.Constant
import com.landetia.utils.ToastUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.DiseaseModel
import com.calnofen.patient.model.TagModel
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

//疾病标签管理
class DiseaseManagerActivity : BaseModelActivity() {

    /**
     * Holds the same items, in the same order, as the adapter's data, so a selected position from
     * the layout indexes straight into it.
     */
    private val diseaseList = mutableListOf<TagModel>()

    override fun setContentView(): Int {
        return R.layout.activity_disease_manager
    }

    override fun initData() {
        super.initData()
        findViewById<AppCompatButton>(R.id.skip).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.save).setOnClickListener(this)

        // The request starts at once, and the tag layout stays empty until its success callback
        // runs.
        getHotDisease()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.skip -> {
                val intent = Intent(this, MainActivity::class.java)
                // Skip leaves without saving and goes through the same navigation as a successful
                // save.
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                finish()
            }
            R.id.save -> {
                val flowLayout: TagFlowLayout = findViewById(R.id.flow_layout)
                // Saving needs at least one selected tag; otherwise a toast asks the user to
                // choose first and nothing is posted.
                if (flowLayout.selectedList.isNotEmpty()) {
                    commit()
                } else {
                    ToastUtil.showShort("请先选择病症")
                }
            }
        }
    }

    //获取热门疾病
    private fun getHotDisease() {
        val params = HttpParams()
        // Only the first page of up to 50 items is requested, and the paging values passed to
        // success are not used.
        params.put("pageNum", "1")
        params.put("pageSize", "50")
        AsyncListEasyHttp.create(this, TagModel::class.java)
            .post("patient/diseases/getHotDiseasesList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    // The TypeToken carries the generic List<TagModel> type to Gson, which plain
                    // List::class cannot express.
                    val type = object : TypeToken<List<TagModel>>() {}.type
                    val list = Gson().fromJson<List<TagModel>>(json, type)
                    initFlowLayout(list)
                }

                override fun noDataSuccess(result: String) {}
                override fun requestFail(message: String) {}
                override fun loginCallBack() {}
                override fun fail(ex: Exception) {}
            })
    }

    //初始化流式布局
    private fun initFlowLayout(data: List<TagModel>) {
        // Clearing before adding replaces the list on a repeat load instead of appending, which
        // keeps it aligned with the new adapter.
        diseaseList.clear()
        diseaseList.addAll(data)
        val inflater = LayoutInflater.from(MyApplication.context)
        val flowLayout: TagFlowLayout = findViewById(R.id.flow_layout)
        flowLayout.adapter = object : TagAdapter<TagModel>(data) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                model: TagModel
            ): View {
                // attachToRoot is false, so the inflated view is returned for the flow layout to
                // add itself.
                val view = inflater.inflate(R.layout.item_flow_hot_disease, parent, false)
                val title: TextView = view.findViewById(R.id.title)
                title.text = model.name
                return view
            }
        }
    }

    //提交
    private fun commit() {
        val list = mutableListOf<DiseaseModel>()
        val flowLayout: TagFlowLayout = findViewById(R.id.flow_layout)
        // Positions map onto diseaseList: selecting tags 0 and 3 sends diseaseList[0] and
        // diseaseList[3] as two DiseaseModel entries.
        val set = flowLayout.selectedList
        for (position in set) {
            val disease = DiseaseModel()
            disease.diseaseId = diseaseList[position].id
            disease.diseaseName = diseaseList[position].name
            list.add(disease)
        }
        // The list goes out as the request body, and the LoadingDialog is passed in for the
        // duration of the call.
        AsyncEasyHttp.create(this)
            .post("patient/diseases/savePatientDiseases")
            .requestBody(list)
            .loading(LoadingDialog(this))
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {}
                override fun success(result: String) {
                    // this@DiseaseManagerActivity is needed because a bare this here refers to the
                    // callback object.
                    val intent = Intent(this@DiseaseManagerActivity, MainActivity::class.java)
                    startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                    finish()
                }

                // A reply with no data gets the same save-failed toast as an exception, and the
                // screen stays open.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("信息保存失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("信息保存失败，请稍后重试")
                }
            })
    }
}
