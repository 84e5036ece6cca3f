/*
 * Searches a paged list of doctors, filtered by keyword, subject label id and region id, and shows
 * the results in a recycler list. Filters come from several places: the launching intent, the
 * subject screen's returned result, the region popup and the keyboard search action. Each filter
 * change calls getList(1), which posts the current filters with a page number. Its callback
 * replaces the adapter data for page 1, appends for later pages, and records the server's page in
 * pageNum. pageNum, departmentLabelId and areaId are shared state read by every request;
 * pull-to-refresh restarts at page 1 and load-more asks for pageNum + 1.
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
import com.calnofen.patient.ui.login.SubjectActivity
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.calnofen.patient.widget.RegionPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams

import java.lang.reflect.Type
import com.landetia.Constant

class FindSubjectActivity : BaseModelActivity() {
    /**
     * Assigned in initData; getList's success callback writes to it, so it must exist before any
     * response arrives.
     */
    private lateinit var adapter: BaseRecyclerAdapter<DoctorSearchModel>
    /**
     * Built on the first tap of the region layout and reused for every later tap.
     */
    private var regionPopupView: RegionPopupView?=null
    /**
     * Last page number taken from a successful response; load-more requests one past it.
     */
    private var pageNum = 1
    /**
     * Subject filter, sent unchanged with every request; empty until the launching bundle or the
     * subject screen supplies an id.
     */
    private var departmentLabelId=""
    /**
     * Region filter: the popup's selected index as text, cleared whenever a new subject comes
     * back.
     */
    private var areaId=""
    override fun setContentView(): Int {
        return R.layout.activity_find_subject
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.free_bar))
        findViewById<ImageView>(R.id.free_back_img).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_doctor_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.selected_depart_layout).setOnClickListener(this)
        // Retry from the status view hides it and always reloads the first page, whatever page
        // failed.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object:BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                getList(1)
            }
        })

        findViewById<TextView>(R.id.doctor_t).setText("选择学科")
        findViewById<TextView>(R.id.doctor_p).setText("选择地区")
        val bundle = getIntent().getExtras()
        // With a subject name in the bundle the label shows it in blue; otherwise the default
        // prompt stays in black.
        if(bundle!=null){
            val text = bundle.getString("key subject name")
            if(TextUtils.isEmpty(text)){
                findViewById<TextView>(R.id.doctor_t).setText("选择学科")
                findViewById<TextView>(R.id.doctor_t).setTextColor(resources.getColor(R.color.colorBlack_1))
            }else{
                findViewById<TextView>(R.id.doctor_t).setText(bundle.getString("key subject name"))
                findViewById<TextView>(R.id.doctor_t).setTextColor(resources.getColor(R.color.colorBlue_1))
            }
            // A missing id becomes an empty string, so the request still sends the field.
            departmentLabelId = bundle.getString("key subject id")?:""
            findViewById<AppCompatEditText>(R.id.search_content_edit).setText(bundle.getString("key search word"))
        }

        findViewById<AppCompatEditText>(R.id.search_content_edit).setOnEditorActionListener(object:TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard search action triggers a reload; other actions return false so
                // the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideSoftInput()
                    getList(1)
                    return true
                }
                return false
            }
        })
    }

    override fun initData() {
        super.initData()
        adapter = object :BaseRecyclerAdapter<DoctorSearchModel>(this,ArrayList(),R.layout.item_search){
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: DoctorSearchModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.doctor_name_text,bean.name)
                GlideUtil.glideContext(holder.getView(R.id.user_head_img) as ImageView, bean.ossHeadimgurl)
                holder.setText(R.id.hospital_name_text,bean.hospital)
                // Joins the two fields with a hyphen, e.g. department "Cardiology" and position
                // "Chief" give "Cardiology-Chief"; a null field appears as the text "null".
                val text="${bean.department}-${bean.position}"
                holder.setText(R.id.special_doctor_name_text,text)
                // Rows with diseases get one inflated tag view per entry; the else branch clears
                // the tags so a recycled row never keeps the previous doctor's tags.
                if(bean.diseaseList!=null&&bean.diseaseList!!.size>0){
                    val mLayoutInflater = LayoutInflater.from(this@FindSubjectActivity)
                    val tagLayout: TagFlowLayout = holder.getView(R.id.info_layout_t) as TagFlowLayout
                    tagLayout.setAdapter(object : TagAdapter<String>(bean.diseaseList) {
                        override fun getView(parent: FlowLayout, position: Int, s: String): View {

                            val view: View = mLayoutInflater.inflate(
                                R.layout.item_flow_green,
                                parent,
                                false
                            )
                            val tv = view.findViewById<RoundTextView>(R.id.title)
                            tv.setText(s)
                            return view
                        }

                    })


                }else{
                    (holder.getView(R.id.info_layout_t) as TagFlowLayout).removeAllViews()
                }

            }

        }
        findViewById<RecyclerView>(R.id.free_search_recycler).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.free_search_recycler).adapter =  adapter
        // pageNum is still 1 here, so the first load fetches page 1 before the refresh listeners
        // are attached.
        getList(pageNum)
        refreshOrLoad()

        adapter.setOnItemClickListener(object:BaseRecyclerAdapter.OnItemClickListener<DoctorSearchModel>{
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                bean: DoctorSearchModel,
                position: Int
            ) {
                // Rows without an id do nothing; otherwise the id goes through toInt() and back to
                // text before the detail screen is opened.
                if(bean.id!=null){
                    val bundle = Bundle()
                    bundle.putString("key id", bean.id!!.toInt().toString())
                    val intent = Intent(this@FindSubjectActivity, DoctorDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        // The subject screen receives the current keyword and uses request code 1; its answer is
        // handled in onActivityResult.
        when (v.id) {
            R.id.free_back_img -> {
                finish()
            }
            R.id.selected_doctor_layout -> {
                val bundle = Bundle()
                bundle.putString("key search word", findViewById<AppCompatEditText>(R.id.search_content_edit).getText().toString())
                val intent = Intent(this, SubjectActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 1)
            }
            R.id.selected_depart_layout -> {
                showDepartmentPopup(v)
            }
            else -> {}
        }

    }

    private fun showDepartmentPopup(v: View) {
        // The popup is anchored to the view passed on the first call only, since later calls reuse
        // the same instance.
        if (regionPopupView == null) {
            regionPopupView = XPopup.Builder(this)
                .atView(v)
                .autoOpenSoftInput(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onShow() {
                    }

                    override fun onDismiss() {
                    }
                })
                .asCustom(RegionPopupView(this)) as RegionPopupView
            regionPopupView?.setOnItemClick(object: RegionPopupView.OnItemClickListener{
                // A pick shows the region name in blue and stores the index as text (index 3 gives
                // "3"), then reloads page 1 and closes the popup.
                override fun onItemClick(index: Int, name: String) {
                    findViewById<TextView>(R.id.doctor_p).setText(name)
                    findViewById<TextView>(R.id.doctor_p).setTextColor(resources.getColor(R.color.colorBlue_1))
                    areaId = index.toString()
                    getList(1)
                    regionPopupView?.dismiss()
                }

            })
        }
        regionPopupView?.show()

    }

    private fun refreshOrLoad(){
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                pageNum=1
                getList(pageNum)
                // The refresh indicator is finished right after the request is started, not when
                // its response arrives.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object: OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Asks for the page after the last recorded one, e.g. pageNum 2 requests 3.
                // pageNum only moves once the response sets it.
                getList(pageNum+1)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
    }

    private fun getList(requestPage:Int){
        // Keyword is read from the edit text at call time, page size is fixed at 10, and both
        // filters are sent even when empty.
        val params = HttpParams()
        params.put("pageNum",requestPage.toString())
        params.put("pageSize","10")
        params.put("keyword",findViewById<AppCompatEditText>(R.id.search_content_edit).getText().toString())
        params.put("departmentLabelId",departmentLabelId)
        params.put("areaId",areaId)

        AsyncListEasyHttp.create(this, DoctorSearchModel::class.java)
            .post("patient/my/doctors/getDoctorList")
            .loading(LoadingDialog(this))
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    // The response body is parsed as a list of models through a Gson TypeToken,
                    // because a generic List type cannot be given as a plain class.
                    val type: Type = object : TypeToken<List<DoctorSearchModel?>?>() {}.type
                    val list = Gson().fromJson<List<DoctorSearchModel>>(json, type)
                    // pageNum takes the server's page only when either flag is true; if both are
                    // false it keeps its old value.
                    if (hasNextPage||isIsLastPage){
                        pageNum=page
                    }
                    // Uses the page reported by the server, not requestPage. Page 1 replaces the
                    // whole list, and any other page goes through updateData.
                    if(page==1){
                        adapter.initData(list)
                    }else {
                        adapter.updateData(list)
                    }

                }

                override fun noDataSuccess(result: String) {
                    // An empty result shows the no-data state only for the first page; an empty
                    // later page leaves the current list as it is.
                    if (requestPage == 1) findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)

                }

                override fun requestFail(message: String) {
                    // A failure reported by the server shows the data-error state, while an
                    // exception in fail shows the network-error state; both offer the page-1
                    // retry.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun loginCallBack() {
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any screen started from here that returns 200 takes
        // this path, whatever its request code.
        if(200==resultCode){
            findViewById<TextView>(R.id.doctor_t).setText(data?.getStringExtra("key subject name"))
            findViewById<TextView>(R.id.doctor_t).setTextColor(resources.getColor(R.color.colorBlue_1))
            // A missing subject id becomes an empty string, which clears the subject filter.
            departmentLabelId = data?.getStringExtra("key subject id")?.toString()?:""
            findViewById<AppCompatEditText>(R.id.search_content_edit).setText(data?.getStringExtra("key search word"))

            // A new subject resets the region prompt and clears areaId before page 1 is reloaded
            // with the new filters.
            findViewById<TextView>(R.id.doctor_p).setText("选择地区")
            findViewById<TextView>(R.id.doctor_p).setTextColor(resources.getColor(R.color.colorBlack_1))
            areaId=""
            getList(1)

        }
    }

}
