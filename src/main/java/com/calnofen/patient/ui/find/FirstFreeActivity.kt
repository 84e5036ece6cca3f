/*
 * Shows a searchable, paged list of doctors that can be narrowed by hospital, by department and by
 * a typed keyword, and opens a doctor's detail screen when a row is tapped. initView wires the
 * back button, the two filter headers, the retry view and the keyboard search action. initData
 * builds the row adapter, installs the pull-to-refresh and load-more listeners, and issues the
 * first request. Every trigger ends in getList, which reads the shared fields pageNum, hospitalId
 * and departmentId plus the search text when it is called. A department can only be picked after a
 * hospital, because the department popup is loaded from hospitalId.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams

import java.lang.reflect.Type
import com.landetia.Constant

class FirstFreeActivity: BaseModelActivity() {

    /**
     * Page last accepted from the server. Pull-to-refresh resets it to 1, load-more asks for
     * pageNum + 1, and only the success callback writes it, when the server reports hasNextPage or
     * isLastPage.
     */
    private var pageNum = 1
    /**
     * An empty value means no hospital is chosen. It blocks the department popup and is sent
     * unchanged as a request parameter.
     */
    private var hospitalId = ""
    private lateinit var adapter: BaseRecyclerAdapter<DoctorSearchModel>
    /**
     * Both popups are built on first use and then reused, so their item listeners are attached
     * only once.
     */
    private var areaPopupView: AreaPopupView? = null
    /**
     * Cleared whenever a new hospital is picked, so a department from the old hospital is never
     * sent with the new hospitalId.
     */
    private var departmentId = ""
    private var departmentPopupView: DepartPopupView? = null

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.free_bar))
        findViewById<ImageView>(R.id.free_back_img).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_doctor_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_depart_layout).setOnClickListener(this)

        // The header labels start as placeholder prompts. Picking a hospital later restores the
        // department prompt and its colour.
        findViewById<TextView>(R.id.doctor_t).text = "选择医院"
        findViewById<TextView>(R.id.doctor_p).text = "选择科室"


        // Retry from the error or empty view hides that view and reloads page 1. It does not touch
        // the pageNum field, which changes only when the request succeeds.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                getList(1)
            }
        })

        findViewById<AppCompatEditText>(R.id.search_content_edit).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action starts a new query from page 1 and returns true to
                // consume the event. Other actions return false so the editor keeps its default
                // handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput()
                    getList(1)
                    true
                } else {
                    false
                }
            }
        })

    }


    override fun initData() {
        super.initData()

        // Binds one doctor per row using item_search. Disease names become tags in a flow layout.
        adapter = object : BaseRecyclerAdapter<DoctorSearchModel>(this, ArrayList(), R.layout.item_search) {
            override fun convert(holder: BaseRecyclerHolder, bean: DoctorSearchModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.doctor_name_tv, bean.name)
                GlideUtil.glideContext(holder.getView<ImageView>(R.id.header_img), bean.ossHeadimgurl)
                holder.setText(R.id.org_name_tv, bean.hospital)
                // Department and position are joined with a hyphen, e.g. "Cardiology" and "Chief"
                // give "Cardiology-Chief".
                holder.setText(R.id.dee_name_tv, "${bean.department}-${bean.position}")
                if (!bean.diseaseList.isNullOrEmpty() && bean.diseaseList.size > 0) {
                    val mInflater = LayoutInflater.from(this@FirstFreeActivity)
                    val tagFlowLayout = holder.getView<TagFlowLayout>(R.id.flow_tag_layout)
                    // A new TagAdapter is set on every bind because the holder may be recycled
                    // from another doctor.
                    val adapter = object : TagAdapter<String>(bean.diseaseList) {
                        override fun getView(parent: FlowLayout, position: Int, t: String): View {
                            val tv = mInflater.inflate(R.layout.item_flow_green, parent, false)

                            val textView = tv.findViewById<RoundTextView>(R.id.title)
                            textView.text = t

                            return tv
                        }

                    }
                    tagFlowLayout.setAdapter(adapter)
                } else {
                    // Clears tags left behind by a recycled row whose previous doctor had
                    // diseases.
                    holder.getView<TagFlowLayout>(R.id.flow_tag_layout).removeAllViews()
                }

            }

        }

        findViewById<RecyclerView>(R.id.free_search_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.free_search_recycler).adapter = adapter

        // The refresh listeners are installed before the first request is sent.
        refreshOrLoad()

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<DoctorSearchModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, item: DoctorSearchModel, position: Int) {
                // Rows whose id is null ignore taps. Otherwise the id is passed as a string under
                // the extra key "key id", and the detail screen is started for a result with
                // REQUEST_CODE_NEW.
                item.id?.let {
                    val bundle = Bundle()
                    bundle.putString("key id", item.id.toString())
                    startActivityForResult(Intent(this@FirstFreeActivity, DoctorDetailActivity::class.java).apply {
                        putExtras(bundle)
                    } , Constant.RequestCode.REQUEST_CODE_NEW)
                }

            }

        })

        // pageNum is still 1 here, so this is the first-page load.
        getList(pageNum)
    }


    override fun setContentView(): Int {
        return R.layout.activity_find
    }


    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.free_back_img -> finish()
            R.id.selected_doctor_layout -> {
                showAreaPopup(v)
            }
            R.id.selected_depart_layout -> {
                // The department list depends on the chosen hospital. Without one, a toast is
                // shown and no popup opens.
                if (TextUtils.isEmpty(hospitalId)) {
                    ToastUtil.showShort("请选择医院")
                    return
                }
                showDepartmentPopup(v)
                // The hospital is passed after show on every open, so a reused popup follows the
                // latest hospitalId.
                if (departmentPopupView != null) {
                    departmentPopupView?.setHospital(hospitalId)
                }
            }
        }
    }


    private fun showAreaPopup(v: View) {
        if (areaPopupView == null) {
            areaPopupView = XPopup.Builder(this)
                .atView(v)
                .autoOpenSoftInput(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {}
                    override fun onDismiss() {}
                })
                .asCustom(AreaPopupView(this)) as AreaPopupView

            areaPopupView?.setOnItemClick(object : AreaPopupView.OnItemClickListener{
                // Choosing a hospital highlights its name, resets the department label and id,
                // then reloads page 1 with the new filter.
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
        if (departmentPopupView == null) {
            departmentPopupView = XPopup.Builder(this)
                .atView(v)
                .autoOpenSoftInput(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {}
                    override fun onDismiss() {}
                })
                .asCustom(DepartPopupView(this)) as DepartPopupView

            departmentPopupView!!.setOnItemClick(object : DepartPopupView.OnItemClickListener{
                // Choosing a department keeps the current hospitalId and reloads page 1 with both
                // ids.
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
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // Refresh resets the field first, so a later load-more counts from page 1 again.
                pageNum = 1
                getList(pageNum)
                // The indicator is stopped as soon as the request is issued. Progress is then
                // shown by the LoadingDialog that getList attaches.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }

        })

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Asks for the next page without advancing pageNum. If this request fails or
                // returns nothing, the next load-more requests the same page again.
                getList(pageNum + 1)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }

        })
    }



    /**
     * Each call posts a fresh parameter set built from the current fields and search text. The
     * page size is fixed at 10, so for example page 3 covers items 21 to 30.
     */
    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "10")
        // The keyword is the raw edit text, which is an empty string when nothing is typed.
        params.put("keyword", findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
        params.put("isFirstFree", "0")
        params.put("hospitalId", hospitalId)
        params.put("departmentId", departmentId)
        AsyncListEasyHttp.create(this, DoctorSearchModel::class.java)
            .post("patient/my/doctors/getDoctorList")
            .loading(LoadingDialog(this))
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack{
                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // The empty-state view is shown only for page 1. An empty later page leaves
                    // the rows already shown in place.
                    if (requestPage == 1) findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                }

                override fun requestFail(message: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun success(
                    isLastPage: Boolean,
                    pageNum: Int,
                    hasNextPage: Boolean,
                    data: String
                ) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)

                    // A TypeToken keeps the element type of the generic list, so Gson builds
                    // DoctorSearchModel objects rather than maps.
                    val itemType: Type = object : TypeToken<MutableList<DoctorSearchModel?>?>() {}.type
                    val gson = Gson()
                    val list = gson.fromJson<MutableList<DoctorSearchModel>>(data, itemType)

                    // This pageNum is the page reported by the server and shadows the field, which
                    // is why the field is written through this@FirstFreeActivity.
                    if (hasNextPage || isLastPage) {
                        this@FirstFreeActivity.pageNum = pageNum
                    }

                    // The server's page number, not requestPage, picks the adapter call. Page 1
                    // goes through initData, and later pages go through updateData.
                    if (pageNum == 1){
                        adapter.initData(list)
                    } else {
                        adapter.updateData(list)
                    }
                }

            })

    }

}
