/*
 * Shows one doctor's profile page for the id passed under "key id" and fills it from several POST
 * requests, each sending that id as doctorInfoId. getData starts the profile, offline-time and
 * article requests. The profile reply then decides whether the page shows the doctor's team list
 * or, when that list is empty, requests and shows diseases and services instead. Every request
 * callback rewrites the shared loading view, scroll area and back button, so whichever callback
 * runs last sets what the user sees, and the loading view's reload listener reruns getData. List
 * rows and buttons open further screens with the id and name held here, and the follow buttons
 * post a follow state and swap on success.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.ExpandableTextView
import com.landetia.views.StatusBarUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.landetia.views.roundeview.RoundTextView
import com.landetia.views.roundeview.roundimage.RoundedImageView
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.adpater.ConsultTimeAdapter
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.ConsultTimeModel
import com.calnofen.patient.model.DoctorArticleModel
import com.calnofen.patient.model.DoctorDisease
import com.calnofen.patient.model.DoctorInfo
import com.calnofen.patient.model.DoctorServiceModel
import com.calnofen.patient.model.TeamStudioModel
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import java.util.ArrayList
import com.landetia.Constant

/**
 * doctorId and doctorName are fields because click handlers read them long after the callbacks or
 * extras that set them.
 */
class DoctorDetailActivity : BaseModelActivity() {
    /**
     * Each adapter is created once by its init method called from initData and afterwards only
     * refilled through initData(list) from request callbacks; touching one before its init method
     * runs throws for an uninitialized lateinit property.
     */
    private lateinit var newAdapter: BaseRecyclerAdapter<DoctorArticleModel.DataBean>
    private lateinit var teamAdapter: BaseRecyclerAdapter<TeamStudioModel>
    private lateinit var serviceAdapter: BaseRecyclerAdapter<DoctorServiceModel.DataBean>
    private lateinit var timeAdapter: ConsultTimeAdapter

    /**
     * Stays empty when the launch intent has no extras or no "key id" entry; every request sends
     * it as doctorInfoId, and the more-articles button does nothing while it is empty.
     */
    var doctorId = ""
    /**
     * Set only by the profile request's success callback, before that callback calls
     * getServiceList, so consult extras built from a service row carry the name.
     */
    var doctorName = ""

    override fun setContentView(): Int {
        return R.layout.activity_doctor_detail
    }

    /**
     * Only the team and service lists get their vertical layout managers here; the article and
     * time lists set their own managers in initNewsRecycler and initTimeRecycler.
     */
    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this)
        findViewById<RecyclerView>(R.id.team_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.service_recycler).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        super.initData()
        if (null != intent.extras) {
            // A null string from the extras falls back to the empty string, so doctorId is never
            // null.
            doctorId = intent.extras!!.getString("key id") ?: ""
        }
        if (TextUtils.isEmpty(doctorId)) finish()
        // The back, more-articles and both follow buttons take this activity as listener, and
        // their taps are handled in onMultiClick.
        findViewById<AppCompatImageView>(R.id.doctor_detail_back).setOnClickListener(this)
        findViewById<TextView>(R.id.doctor_new_more_txt).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.to_concern).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.had_concern).setOnClickListener(this)
        // The adapters must exist before getData runs, because the request callbacks call initData
        // on them.
        initNewsRecycler()
        initTeamRecycler()
        initServiceRecycler()
        initTimeRecycler()
        getData()
        // Retrying from the error state reruns the same three requests as the first load; diseases
        // and services come again only through the profile callback.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })
    }

    /**
     * Starts three requests whose callbacks each set the loading view and page visibility, so the
     * order in which the callbacks run, not the order of these calls, decides the final page
     * state.
     */
    private fun getData() {
        getInfo()
        consultTime()
        getArticleList()
    }

    private fun initNewsRecycler() {
        // Starts with an empty backing list that getArticleList fills later.
        newAdapter = object : BaseRecyclerAdapter<DoctorArticleModel.DataBean>(
            this,
            ArrayList(),
            R.layout.item_new
        ) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                bean: DoctorArticleModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                // Binds cover image, title, view count and creation time; the view count goes
                // through toInt() before it is turned into text.
                GlideUtil.glideImg(holder!!.getView(R.id.img), bean.coverImage)
                holder.setText(R.id.title, bean.title)
                holder.setText(R.id.views, "${bean.browse.toInt()}")
                holder.setText(R.id.time_txt, bean.createdAt)
            }
        }
        findViewById<RecyclerView>(R.id.detail_new_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.detail_new_recycler).adapter = newAdapter
        newAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<DoctorArticleModel.DataBean> {
            override fun onItemClick(
                recyclerView: RecyclerView?,
                itemView: View?,
                bean: DoctorArticleModel.DataBean,
                position: Int
            ) {
                val bundle = Bundle()
                // The article URL goes under "key web url" for ArticleWebView to load.
                bundle.putString("key web url", bean.url)
                // Writes a cookie holding the current user token for the article URL before the
                // web screen starts, so the page request made there can carry it.
                AgentWebConfig.syncCookie(bean.url, "hyys_token=${UserHelper.getToken()}")
                val intent = Intent(this@DoctorDetailActivity, ArticleWebView::class.java)
                intent.putExtras(bundle)
                this@DoctorDetailActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        })
    }

    private fun initServiceRecycler() {
        // Service rows show name, cycle, description, price, a free badge and a type icon, and
        // their consult button opens clinic selection.
        serviceAdapter = object : BaseRecyclerAdapter<DoctorServiceModel.DataBean>(
            this,
            ArrayList(),
            R.layout.item_team_service
        ) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                bean: DoctorServiceModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                holder!!.setText(R.id.name, bean.name)
                // The raw cycle number sits between a fixed label and a day unit, so a cycle of 30
                // is shown as 服务周期：30天.
                holder.setText(R.id.cycle_txt, "服务周期：${bean.cycle}天")
                holder.setText(R.id.content_txt, bean.content)
                holder.setText(R.id.price, PriceUtil().getPrice(bean.price, 100))
                // The free badge appears only when isFree is non-null and its string form is
                // exactly "10"; any other value, null included, hides it, and the else branch
                // matters because recycled rows keep the visibility from their last bind.
                if (null != bean.isFree && "10" == bean.isFree.toString()) {
                    holder.getView<TextView>(R.id.is_first_free).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.is_first_free).visibility = View.GONE
                }

                // Types 2, 3 and 4 choose the picture-and-text, phone and video icons and make the
                // icon visible; any other type hides it so a reused row cannot keep an earlier
                // icon.
                when (bean.type) {
                    2 -> {
                        //图文
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_pic)
                    }
                    3 -> {
                        //电话
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_tel)
                    }
                    4 -> {
                        //视频
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_vedio)
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.GONE
                    }
                }

                // The listener is set anew on every bind, so a recycled row's button always acts
                // on the bean bound to it now.
                holder.itemView.findViewById<AppCompatButton>(R.id.to_consult)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Types 2, 3 and 4 build the same extras and open ClinicPickActivity;
                            // other types do nothing on tap. Id, price and type go in as their
                            // string forms, the team type id is always "0", and the doctor name is
                            // whatever the profile callback stored.
                            when (bean.type) {
                                2 -> {
                                    //走诊所
                                    val bundle = Bundle()
                                    bundle.putString("key order doctor id", doctorId)
                                    bundle.putString("key order target name", doctorName)
                                    bundle.putString("key order type id", "${bean.id}")
                                    bundle.putString("key order team type id", "0")
                                    bundle.putString("key order price", "${bean.price}")
                                    bundle.putString("key order name", bean.name)
                                    bundle.putString("key order type", "${bean.type}")
                                    val intent = Intent(this@DoctorDetailActivity, ClinicPickActivity::class.java)
                                    intent.putExtras(bundle)
                                    this@DoctorDetailActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                                }
                                3 -> {
                                    //走诊所
                                    val bundle = Bundle()
                                    bundle.putString("key order doctor id", doctorId)
                                    bundle.putString("key order target name", doctorName)
                                    bundle.putString("key order type id", "${bean.id}")
                                    bundle.putString("key order team type id", "0")
                                    bundle.putString("key order price", "${bean.price}")
                                    bundle.putString("key order name", bean.name)
                                    bundle.putString("key order type", "${bean.type}")
                                    val intent = Intent(this@DoctorDetailActivity, ClinicPickActivity::class.java)
                                    intent.putExtras(bundle)
                                    this@DoctorDetailActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                                }
                                4 -> {
                                    //走诊所
                                    val bundle = Bundle()
                                    bundle.putString("key order doctor id", doctorId)
                                    bundle.putString("key order target name", doctorName)
                                    bundle.putString("key order type id", "${bean.id}")
                                    bundle.putString("key order team type id", "0")
                                    bundle.putString("key order price", "${bean.price}")
                                    bundle.putString("key order name", bean.name)
                                    bundle.putString("key order type", "${bean.type}")
                                    val intent = Intent(this@DoctorDetailActivity, ClinicPickActivity::class.java)
                                    intent.putExtras(bundle)
                                    this@DoctorDetailActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                                }
                                else -> {

                                }
                            }
                        }
                    })
            }
        }
        // Backing list starts empty; getServiceList fills it only for doctors without a team.
        findViewById<RecyclerView>(R.id.service_recycler).adapter = serviceAdapter
    }

    /**
     * One LayoutParams object shared by every team image, so all team rows get the same height,
     * computed once in initTeamRecycler.
     */
    lateinit var params: LinearLayout.LayoutParams

    private fun initTeamRecycler() {
        val screenWidth = DisplayUtil.getScreenWidth()
        params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Height is the screen width minus 32dp, scaled by 250/690 in integer math; on a 1080px
        // wide screen where dp2px(32f) gives 96, (1080 − 96) × 250 / 690 = 246000 / 690 = 356
        // after truncation.
        params.height = (screenWidth - DisplayUtil.dp2px(32f)) * 250 / 690
        teamAdapter = object : BaseRecyclerAdapter<TeamStudioModel>(
            this,
            ArrayList(),
            R.layout.item_doctor_team
        ) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                model: TeamStudioModel,
                position: Int,
                isScrolling: Boolean
            ) {
                // Every bind assigns the shared params again so the image height also holds in a
                // recycled row.
                holder!!.getView<RoundedImageView>(R.id.item_doctor_team_img).layoutParams = params
                GlideUtil.glideImg(
                    holder.getView(R.id.item_doctor_team_img),
                    model.imagesUrl
                )
                holder.setText(R.id.item_doctor_team_text, model.content)
            }
        }
        findViewById<RecyclerView>(R.id.team_recycler).adapter = teamAdapter
        teamAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TeamStudioModel> {
            override fun onItemClick(
                recyclerView: RecyclerView?,
                itemView: View?,
                model: TeamStudioModel,
                position: Int
            ) {
                // Rows whose id is null are ignored on tap; otherwise the id, after toInt(), is
                // passed as text under "key id" to TeamInfoActivity.
                if (null != model.id) {
                    val bundle = Bundle()
                    bundle.putString("key id", "${model.id.toInt()}")
                    val intent = Intent(this@DoctorDetailActivity, TeamInfoActivity::class.java)
                    intent.putExtras(bundle)
                    this@DoctorDetailActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }

        })
    }

    private fun initTimeRecycler() {
        // Consult times scroll sideways; the adapter starts empty and consultTime fills it.
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.consult_time_recycler).layoutManager = manager
        timeAdapter = ConsultTimeAdapter(this, ArrayList())
        findViewById<RecyclerView>(R.id.consult_time_recycler).adapter = timeAdapter
    }

    /**
     * Handles taps from the views registered in initData; the follow button sends 1 and the
     * followed button sends 2 to updateFollow.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.doctor_detail_back -> {
                finish()
            }
            R.id.doctor_new_more_txt -> {
                // Keeps the more-articles screen from opening without a doctor id.
                if (TextUtils.isEmpty(doctorId)) return
                val bundle = Bundle()
                bundle.putString("key id", doctorId)
                val intent = Intent(this, DoctorNewMoreActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
            R.id.to_concern -> {
                updateFollow(1)
            }
            R.id.had_concern -> {
                updateFollow(2)
            }
        }
    }

    /**
     * 医生个人信息
     */
    private fun getInfo() {
        // Profile request, the only one of the three started by getData that shows a LoadingDialog
        // while it runs.
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getDoctorInfo")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Hiding the loading view and showing the content happens before parsing, so
                    // the page is visible even if later fields fail to bind.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.VISIBLE
                    // The reply is parsed into DoctorInfo and the fields of data are read without
                    // null checks below.
                    val info = com.landetia.utils.JsonUtil.toObject(result, DoctorInfo::class.java)
                    GlideUtil.glideContext(
                        findViewById(R.id.doctor_avatar),
                        info.data.ossHeadimgurl
                    )
                    // Stored here before the team check below, so a later getServiceList and its
                    // consult buttons see the name.
                    doctorName = info.data.name
                    findViewById<TextView>(R.id.doctor_name).text = info.data.name
                    findViewById<TextView>(R.id.hospital).text = info.data.hospital
                    findViewById<TextView>(R.id.position_txt).text =
                        "${info.data.department}-${info.data.position}"
                    findViewById<ExpandableTextView>(R.id.expand_text_layout).text =
                        info.data.content
                    // Exactly one of the two follow buttons is visible, chosen by the server's
                    // follow flag; updateFollow swaps them the same way after a change.
                    if (info.data.isIsFollow) {
                        findViewById<RoundTextView>(R.id.had_concern).visibility = View.VISIBLE
                        findViewById<RoundTextView>(R.id.to_concern).visibility = View.GONE
                    } else {
                        findViewById<RoundTextView>(R.id.had_concern).visibility = View.GONE
                        findViewById<RoundTextView>(R.id.to_concern).visibility = View.VISIBLE
                    }
                    // An empty team list selects the single-doctor layout: team section hidden,
                    // disease and service requests started and their sections shown. A non-empty
                    // list fills and shows the team rows and hides diseases and services without
                    // requesting them.
                    if (info.data.list.isEmpty()) {
                        findViewById<TextView>(R.id.team_title).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.team_recycler).visibility = View.GONE
                        getDiseaseList()
                        getServiceList()
                        findViewById<TextView>(R.id.disease_title).visibility = View.VISIBLE
                        findViewById<TagFlowLayout>(R.id.doctor_disease_flow).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.service_title).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.service_recycler).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.team_title).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.team_recycler).visibility = View.VISIBLE
                        // Team rows get the list from the profile reply directly; no separate team
                        // request is made.
                        teamAdapter.initData(info.data.list)
                        findViewById<TextView>(R.id.disease_title).visibility = View.GONE
                        findViewById<TagFlowLayout>(R.id.doctor_disease_flow).visibility = View.GONE
                        findViewById<TextView>(R.id.service_title).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.service_recycler).visibility = View.GONE
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // A reply without data shows the data-error state and hides the scroll content
                    // and back button.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }

                override fun fail(e: java.lang.Exception) {
                    // Network failure shows the network-error state; a later success from another
                    // request can still set the loading view back to GONE.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }
            })
    }

    /**
     *获取擅长疾病列表
     */
    private fun getDiseaseList() {
        // Called only from the profile callback, when the doctor has no team.
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getDoctorDiseaseList")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Like every success callback here, it shows the page first, which can
                    // override an error state set by an earlier failed request.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.VISIBLE
                    val disease = com.landetia.utils.JsonUtil.toObject(result, DoctorDisease::class.java)
                    // Tags are inflated through the application context held by MyApplication, not
                    // the activity.
                    val inflater = LayoutInflater.from(MyApplication.context)
                    // A new TagAdapter over disease.data replaces any earlier one, and each
                    // disease name becomes one tag view.
                    findViewById<TagFlowLayout>(R.id.doctor_disease_flow).adapter =
                        object : TagAdapter<String>(disease.data) {
                            override fun getView(
                                parent: FlowLayout,
                                position: Int,
                                t: String
                            ): View {
                                // Inflated with the flow layout as parent for layout params but
                                // not attached, and returned for the adapter to hand back.
                                val view = inflater.inflate(
                                    R.layout.item_flow_text,
                                    parent,
                                    false
                                )
                                view.findViewById<RoundTextView>(R.id.item_flow_round_btn).text = t
                                return view
                            }
                        }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }

                override fun fail(e: java.lang.Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }
            })
    }

    /**
     * 医生服务列表
     */
    private fun getServiceList() {
        // Called only from the profile callback, when the doctor has no team.
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getDoctorBusinessList")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.VISIBLE
                    val model = com.landetia.utils.JsonUtil.toObject(result, DoctorServiceModel::class.java)
                    // Replaces every service row with the parsed list.
                    serviceAdapter.initData(model.data)
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }

                override fun fail(e: java.lang.Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }
            })
    }

    /**
     * 医生离线时间段
     */
    private fun consultTime() {
        // Offline consult times shown in the horizontal list.
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getDoctorOfflineTime")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.VISIBLE
                    val model =
                        com.landetia.utils.JsonUtil.toObject(result, ConsultTimeModel::class.java)
                    // A null or empty list hides the whole time section, title and list together.
                    if (null == model.data || model.data.size == 0) {
                        findViewById<TextView>(R.id.time_title).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.time).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.time_title).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.time).visibility = View.VISIBLE
                        // A built head entry goes first, with week set to 本周 and its map holding
                        // labels under the keys morning, afternoon and night, followed by the
                        // server entries; with 7 entries from the server the adapter receives 8,
                        // the head at index 0.
                        val list = ArrayList<ConsultTimeModel.DataBean>()
                        val head = ConsultTimeModel.DataBean()
                        head.week = "本周"
                        head.map["morning"] = "上午"
                        head.map["afternoon"] = "下午"
                        head.map["night"] = "晚上"
                        list.add(head)
                        list.addAll(model.data)
                        // The whole list is replaced, so a reload does not stack a second head
                        // entry.
                        timeAdapter.initData(list)
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }

                override fun fail(e: java.lang.Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }
            })
    }

    /**
     * 医生最新文章列表
     */
    private fun getArticleList() {
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        // Asks the server for 5 articles through num, and the success callback also trims to 5.
        params.put("num", "5")
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getPatientArticleList")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.VISIBLE
                    val model =
                        com.landetia.utils.JsonUtil.toObject(result, DoctorArticleModel::class.java)
                    // More than five entries are cut with subList(0, 5), a view over the first
                    // five; 8 returned articles show indices 0 to 4, while 5 or fewer, or null,
                    // are passed on unchanged.
                    if (null != model.data && model.data.size > 5) {
                        newAdapter.initData(model.data.subList(0, 5))
                    } else {
                        newAdapter.initData(model.data)
                    }
                    // The article header row is hidden when the list is null or empty and shown
                    // otherwise.
                    if (model.data.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.new_title).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.new_title).visibility = View.VISIBLE
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }

                override fun fail(e: java.lang.Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.doctor_detail_back).visibility = View.GONE
                }
            })
    }

    /**
     * 关注医生状态修改
     */
    private fun updateFollow(isFollow: Int) {
        val params = HttpParams()
        params.put("doctorInfoId", doctorId)
        // isFollow goes as text: 1 from the follow button, 2 from the followed button.
        params.put("isFollow", isFollow.toString())
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/followDoctor")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Buttons swap only after the server accepts the change; a value other than 1
                    // or 2 would change nothing.
                    when (isFollow) {
                        1 -> {
                            findViewById<RoundTextView>(R.id.had_concern).visibility = View.VISIBLE
                            findViewById<RoundTextView>(R.id.to_concern).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<RoundTextView>(R.id.had_concern).visibility = View.GONE
                            findViewById<RoundTextView>(R.id.to_concern).visibility = View.VISIBLE
                        }
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // An empty reply and a failure show the same toast and leave the buttons as
                    // they were, so the screen keeps the last confirmed follow state.
                    ToastUtil.showShort("关注操作失败，请稍后重试")
                }

                override fun fail(e: java.lang.Exception) {
                    ToastUtil.showShort("关注操作失败，请稍后重试")
                }

            })
    }
}
