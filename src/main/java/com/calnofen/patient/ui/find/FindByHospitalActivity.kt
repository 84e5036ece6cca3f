/*
 * Searches doctors by keyword, hospital and department and shows the paged results in a list.
 * initView wires the back button, both pickers, the retry action and the keyboard search key, and
 * initData builds the row adapter, pull-to-refresh, load-more and item clicks before the first
 * fetch. Every fetch goes through getList, which posts the current filters and feeds the rows into
 * the adapter. The filters live in hospitalId and departmentId, and pageNum tracks the last page
 * the server confirmed. Picking a hospital clears the department, and the department picker
 * refuses to open until a hospital is chosen.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.landetia.views.roundeview.RoundTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.DoctorSearchModel
import com.calnofen.patient.widget.AreaPopupView
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.DepartPopupView
import com.calnofen.patient.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class FindByHospitalActivity : BaseModelActivity() {
    /**
     * Both popups are built on first use and then reused, so each keeps its listener and its
     * anchor view across opens.
     */
    private var areaPopupView: AreaPopupView? = null
    private var departmentPopupView: DepartPopupView? = null
    /**
     * Assigned in initData; getList's success callback writes rows into it.
     */
    private lateinit var adapter: BaseRecyclerAdapter<DoctorSearchModel>
    override fun setContentView() = R.layout.activity_find
    private var isFromCoupon = false
    /**
     * Only the success callback moves this forward; load-more asks for pageNum + 1 without
     * changing it, and pull-to-refresh resets it to 1.
     */
    private var pageNum = 1
    /**
     * An empty string means no hospital filter, and it is still sent as an empty parameter.
     */
    private var hospitalId = ""
    /**
     * Emptied whenever a new hospital is picked, so it never outlives the hospital it was chosen
     * under.
     */
    private var departmentId = ""

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.free_bar))

        findViewById<ImageView>(R.id.free_back_img).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_doctor_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_depart_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.doctor_t).text = "选择医院"
        findViewById<TextView>(R.id.doctor_p).text = "选择科室"
        // With no extras, isFromCoupon stays false and nothing is fetched here.
        intent.extras?.let {
            isFromCoupon = it.getBoolean("isFromCoupon", false)
            if (isFromCoupon) {
                getList(pageNum)
            }
        }
        // The retry action on the error or empty view always restarts from page 1.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList(1)
            }
        })

        // Only the IME search action runs a search and returns true to consume the event; other
        // actions return false and keep their default handling.
        findViewById<AppCompatEditText>(R.id.search_content_edit).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                getList(1)
                return@OnEditorActionListener true
            }
            false
        })
    }

    override fun initData() {
        super.initData()
        val modelList = ArrayList<DoctorSearchModel>()

        adapter = object : BaseRecyclerAdapter<DoctorSearchModel>(this@FindByHospitalActivity, modelList, R.layout.item_search) {
            override fun convert(holder: BaseRecyclerHolder, item: DoctorSearchModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.free_doctor_name_txt, item.name)
                GlideUtil.glideContext(holder.getView<ImageView>(R.id.free_doctor_head_img), item.ossHeadimgurl)
                //医院
                holder.setText(R.id.free_doctor_hospital_txt, item.hospital)
                //科室
                holder.setText(R.id.free_doctor_depart_txt, item.department + "-" + item.position)

                //标签
                if (item.diseaseList != null && item.diseaseList!!.size > 0) {
                    // Tag views are rebuilt only for doctors with at least one disease entry.
                    val mInflater = LayoutInflater.from(this@FindByHospitalActivity)
                    val mFlowLayout = holder.getView<TagFlowLayout>(R.id.free_doctor_collection)
                    mFlowLayout.adapter = object : TagAdapter<String>(item.diseaseList) {
                        override fun getView(parent: FlowLayout, position: Int, t: String): View {
                            val view = mInflater.inflate(R.layout.item_flow_green, parent, false)
                            val title = view.findViewById<RoundTextView>(R.id.title)
                            title.text = t
                            return view
                        }
                    }
                } else {
                    // Holders are recycled, so without clearing, a doctor with no tags would show
                    // the tags of whichever row last used this holder.
                    holder.getView<TagFlowLayout>(R.id.free_doctor_collection).removeAllViews()
                }
            }
        }
        findViewById<RecyclerView>(R.id.free_search_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.free_search_recycler).adapter = adapter
        // Only attaches the refresh and load-more listeners; the first fetch happens at the end of
        // initData.
        refreshOrLoad()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<DoctorSearchModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, model: DoctorSearchModel, position: Int) {
                // Rows with a null id ignore taps; otherwise the id goes to DoctorDetailActivity
                // as the string of its integer value under "key id".
                if (model.id != null) {
                    val bundles = Bundle()
                    bundles.putString("key id", model.id!!.toInt().toString())
                    val intent = Intent(this@FindByHospitalActivity, DoctorDetailActivity::class.java)
                    intent.putExtras(bundles)
                    startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }

        })
        // pageNum is still 1 here unless a success callback has already moved it.
        getList(pageNum)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.selected_doctor_layout -> showAreaPopup(v)
            R.id.selected_depart_layout -> {
                // A department list depends on a hospital, so with an empty hospitalId the user
                // only sees a toast.
                if (TextUtils.isEmpty(hospitalId)) {
                    ToastUtil.showShort("请选择医院")
                    return
                }
                showDepartmentPopup(v)
                // Called after show on every open, so the popup always gets the currently selected
                // hospital.
                departmentPopupView?.setHospital(hospitalId)
            }
            R.id.free_back_img -> finish()
        }
    }

    private fun showAreaPopup(v: View) {
        // atView anchors to the view from the first tap only; later opens reuse that popup.
        if (null == areaPopupView) {
            areaPopupView = XPopup.Builder(this)
                    .atView(v)
                    .autoOpenSoftInput(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onShow() {
                        }

                        override fun onDismiss() {
                        }
                    })
                    .asCustom(AreaPopupView(this)) as AreaPopupView
            // A new hospital resets the department label and id, so a department from the previous
            // hospital is not sent with the new hospitalId. It then reloads from page 1 before
            // dismissing.
            areaPopupView?.setOnItemClick(object : AreaPopupView.OnItemClickListener {
                override fun onItemClick(id: Int, name: String) {
                    findViewById<TextView>(R.id.doctor_t).text = name
                    findViewById<TextView>(R.id.doctor_t).setTextColor(resources.getColor(R.color.colorBlue_1))
                    findViewById<TextView>(R.id.doctor_p).text = "选择科室"
                    findViewById<TextView>(R.id.doctor_p).setTextColor(resources.getColor(R.color.colorBlack_1))
                    departmentId = ""
                    hospitalId = id.toString()
                    getList(1)
                    areaPopupView?.dismiss()
                }
            })
        }
        areaPopupView?.show()
    }

    private fun showDepartmentPopup(v: View) {
        if (null == departmentPopupView) {
            departmentPopupView = XPopup.Builder(this)
                    .atView(v)
                    .autoOpenSoftInput(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onShow() {
                        }

                        override fun onDismiss() {
                        }
                    })
                    .asCustom(DepartPopupView(this)) as DepartPopupView
            // A department choice keeps the hospital and reloads from page 1.
            departmentPopupView?.setOnItemClick(object : DepartPopupView.OnItemClickListener {
                override fun onItemClick(id: Int, name: String) {
                    findViewById<TextView>(R.id.doctor_p).text = name
                    findViewById<TextView>(R.id.doctor_p).setTextColor(resources.getColor(R.color.colorBlue_1))
                    departmentId = id.toString()
                    getList(1)
                    departmentPopupView?.dismiss()
                }
            })
        }
        departmentPopupView?.show()
    }

    private fun refreshOrLoad() {
        // finishRefresh runs right after the request is started, so the refresh indicator closes
        // before the response arrives.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshLayout ->
            pageNum = 1
            getList(pageNum)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { refreshlayout ->
            getList(pageNum + 1)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }


    /**
     * Always sends pageSize 10, the current search text (which may be empty) and both filter ids,
     * so every caller searches with the filters as they are at that moment.
     */
    private fun getList(requestPage: Int) {
        val httpParams = HttpParams()
        httpParams.put("pageNum", "$requestPage")
        httpParams.put("pageSize", "10")
        httpParams.put("keyword", findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
        httpParams.put("hospitalId", hospitalId)
        httpParams.put("departmentId", departmentId)
        AsyncListEasyHttp.create(this, DoctorSearchModel::class.java)
                .post("patient/my/doctors/getDoctorList")
                .loading(LoadingDialog(this))
                .params(httpParams)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val typeToken = object : TypeToken<List<DoctorSearchModel>>() {}.type
                        val modelList = Gson().fromJson<List<DoctorSearchModel>>(json, typeToken)
                        // The returned page becomes pageNum only when the server reports a next
                        // page or the last page. For example, a success for page 3 with
                        // hasNextPage true sets pageNum to 3, so the next load-more asks for 4.
                        if (hasNextPage || isIsLastPage) {
                            pageNum = page
                        }
                        // Page 1, from refresh, retry or a filter change, goes to initData so the
                        // list starts over; any later page goes to updateData.
                        if (page == 1) {
                            adapter.initData(modelList)
                        } else {
                            adapter.updateData(modelList)
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        // The empty state appears only for page 1, so an empty later page leaves
                        // the rows already loaded on screen.
                        if (requestPage == 1) findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                    }

                    override fun requestFail(message: String) {
                        // requestFail covers a failure reported by the server, shown as a data
                        // error; fail below covers an exception, shown as a network error.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(e: Exception) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    // Left empty, so nothing on this screen reacts when the server asks for login.
                    override fun loginCallBack() {

                    }
                })
    }
}
