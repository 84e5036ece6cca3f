/*
 * Shows one medical record fetched by the id in the starting intent: its name, an optional rescue
 * name row, and its images in a three-column grid. initView reads the id, builds the grid and then
 * sends the request, which shows a loading dialog. If the reply is a no-data answer or the request
 * fails, the screen shows a toast and closes.
 */
package com.calnofen.patient.ui.mine

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.CaseDetail
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.util.picture.FullyGridLayoutManager
import com.calnofen.patient.util.picture.GridImageShowAdapter
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

class CaseDetailActivity: BaseModelActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_case_detail
    }

    private lateinit var adapter: GridImageShowAdapter
    /**
     * Keeps its initial value unless the starting intent carries extras.
     */
    private var id = ""

    override fun initView() {
        super.initView()
        val bundle = intent.extras
        if (bundle != null){
            id = bundle.getString("key id").toString()
        }
        findViewById<RecyclerView>(R.id.img_recycler).setOnClickListener(this)
        // initWidget must run before getInfo because the success callback writes into adapter.
        initWidget()
        getInfo()
    }
    private fun initWidget(){
        // The grid has three columns and scrolls vertically.
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.img_recycler).layoutManager = manager
        adapter = GridImageShowAdapter(this)
        findViewById<RecyclerView>(R.id.img_recycler).adapter = adapter
    }
    private fun getInfo() {
        val params = HttpParams()
        params.put("medicalId", id)
        AsyncEasyHttp.create(this)
            .params(params)
            .post("patient/medicals/getPatientMedicalInfo")
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The body is parsed as a PageBaseModel wrapping a CaseDetail. Its name,
                    // rescueName and list of image entries feed the views below.
                    val pageModel = Gson().fromJson<PageBaseModel<CaseDetail>>(result, object : TypeToken<PageBaseModel<CaseDetail>>() {}.type).data
                    val name = pageModel.name
                    findViewById<TextView>(R.id.name_txt).text = name
                    // An empty or null rescueName hides both the row container and its text.
                    if (TextUtils.isEmpty(pageModel.rescueName)){
                        findViewById<LinearLayout>(R.id.ll_patient).visibility = View.GONE
                        findViewById<TextView>(R.id.patient_txt).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_patient).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.patient_txt).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.patient_txt).text = pageModel.rescueName
                    }
                    val imgList = ArrayList<String>()
                    // Only each entry's url is kept, in the order the server sent them.
                    for (i in pageModel.list){
                        imgList.add(i.url)
                    }
                    adapter.setList(imgList)
                    // The grid is redrawn as a whole after the list is replaced.
                    adapter.notifyDataSetChanged()
                }

                override fun noDataSuccess(result: String) {
                    // The body is read as a BaseModel just for its message. The screen then closes
                    // because there is nothing to show.
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java)!!.message)
                    finish()
                }

                override fun fail(ex: java.lang.Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                    // Failure also closes the screen, so this screen has no retry.
                    finish()
                }

                override fun loginCallBack() {
                }
            })
    }
}
