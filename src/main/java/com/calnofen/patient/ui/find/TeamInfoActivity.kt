/*
 * Shows the detail page of one expert team, whose id arrives in the launching intent under "key
 * id". initView reads that id and wires the click targets, initData builds five RecyclerView
 * adapters, and getData then starts seven POST requests that each fill one section of the page
 * from their own callback. Requests one to six each own an error flag that is cleared when the
 * request starts and set when it fails. After every response checkError either shows the whole
 * content or puts the loading view into its error state, and that view's reload action reruns
 * getData. Item clicks open other screens with startActivityForResult, and videos play in a dialog
 * whose players are released on close, on cancel and when the activity pauses.
 */
package com.calnofen.patient.ui.find

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.ExpandableTextView
import com.landetia.views.StatusBarUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.landetia.views.roundeview.RoundTextView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.DiseaseModel
import com.calnofen.patient.model.DoctorArticleModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.TeamCuredInfo
import com.calnofen.patient.model.TeamDisease
import com.calnofen.patient.model.TeamDoctorInfo
import com.calnofen.patient.model.TeamServiceModel
import com.calnofen.patient.model.TeamStudioInfo
import com.calnofen.patient.model.VideoModel
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class TeamInfoActivity : BaseModelActivity() {

    /**
     * Each of error1 to error6 is cleared when its request starts and again on success, and is set
     * by noDataSuccess or fail; error4 is the one exception, since an empty case list clears it.
     * checkError reads all six together.
     */
    private var error1: Boolean = false//专家团队详情
    private var error2: Boolean = false//擅长疾病
    private var error3: Boolean = false//团队成员列表
    private var error4: Boolean = false//典型病例列表
    private var error5: Boolean = false//团队服务列表
    private var error6: Boolean = false//医生文章列表

    /**
     * Outcome flag of getVideoData. It is cleared when that request starts and on success, and set
     * when the response is empty or fails.
     */
    private var error7 = false

    /**
     * The adapters are lateinit because they are built in initData. Every request callback
     * replaces their data through initData, so they must exist before getData runs.
     */
    private lateinit var memberAdapter: BaseRecyclerAdapter<TeamDoctorInfo.DataBean>
    private lateinit var serviceAdapter: BaseRecyclerAdapter<TeamServiceModel.DataBean>
    private lateinit var curedAdapter: BaseRecyclerAdapter<TeamCuredInfo>
    private lateinit var newAdapter: BaseRecyclerAdapter<DoctorArticleModel.DataBean>
    private lateinit var videoAdapter: BaseRecyclerAdapter<VideoModel>
    /**
     * Stays empty until initView reads the "key id" extra. Every request sends it as doctorTeamId,
     * and every "more" button forwards it.
     */
    private var teamId = ""
    /**
     * Filled only by a successful getInfo and forwarded to ClinicPickActivity by the consult
     * button. It stays empty until that response arrives.
     */
    private var teamName = ""

    override fun setContentView(): Int {
        return R.layout.activity_team_detail
    }

    override fun initView() {
        super.initView()

        StatusBarUtil.setNoStatusBar(this)
        findViewById<TextView>(R.id.team_member_all).setOnClickListener(this)
        findViewById<TextView>(R.id.team_cured_cases).setOnClickListener(this)
        findViewById<TextView>(R.id.new_more).setOnClickListener(this)
        // The service list is a plain vertical list. Its adapter is attached later, in
        // initServiceRecycler.
        findViewById<RecyclerView>(R.id.service_recycler).layoutManager =
            LinearLayoutManager(this)

        val extra = intent.extras
        if (extra != null) {
            // The team id comes only from the "key id" extra, so without extras it keeps its empty
            // default.
            teamId = extra.getString("key id", "")
        }
        // An empty id ends the activity, because no request or list screen can work without it.
        if (TextUtils.isEmpty(teamId)) {
            finish()
        }
        // Reloading from the error view reruns all seven requests. Each request clears its own
        // flag first, so an earlier failure does not stick once the retry succeeds.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })
    }

    /**
     * The adapters are created before getData so that no callback reaches a lateinit adapter that
     * is not yet initialised, which would throw.
     */
    override fun initData() {
        super.initData()
        initMemberRecycler()
        initCuredRecycler()
        initServiceRecycler()
        initNewsRecycler()
        initVideoRecycler()
        getData()
    }


    /**
     * Builds the member grid with three columns, which matches the at most three members that
     * getMemberList keeps. A tap opens that doctor's page.
     */
    private fun initMemberRecycler() {
        memberAdapter = object : BaseRecyclerAdapter<TeamDoctorInfo.DataBean>(
            this, ArrayList(), R.layout.item_team_member
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TeamDoctorInfo.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                GlideUtil.glideImg(holder.getView(R.id.avatar_img), bean.ossHeadimgurl)
                // Only an isLeader value of exactly 5 shows the leader badge; any other value
                // hides it, so a recycled row never keeps a stale badge.
                if (bean.isLeader == 5) {
                    holder.getView<ImageView>(R.id.leader_icon).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.leader_icon).visibility = View.GONE
                }
                holder.setText(R.id.name_txt, bean.name)
                holder.setText(R.id.department_txt, bean.department)
                holder.setText(R.id.title_txt, bean.position)
            }
        }
        findViewById<RecyclerView>(R.id.member_recycler).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.member_recycler).adapter = memberAdapter
        memberAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<TeamDoctorInfo.DataBean> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: TeamDoctorInfo.DataBean,
                position: Int
            ) {
                // Members without a doctorInfoId ignore the tap. Otherwise the id is passed to
                // DoctorDetailActivity as a string under "key id".
                bean.doctorInfoId ?: return
                val bundle = Bundle().apply {
                    putString("key id", bean.doctorInfoId.toString())
                }
                startActivityForResult(
                    Intent(this@TeamInfoActivity, DoctorDetailActivity::class.java).apply {
                        putExtras(bundle)
                    }, Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
        })
    }


    /**
     * Builds a horizontal list of typical cases. A tap opens the case's url in MyWebView.
     */
    private fun initCuredRecycler() {
        curedAdapter = object : BaseRecyclerAdapter<TeamCuredInfo>(
            this, ArrayList(), R.layout.item_team_cured_case
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TeamCuredInfo,
                position: Int,
                isScrolling: Boolean
            ) {
                // Sex id 1 and 2 map to the two sex labels and any other value maps to the unknown
                // label. For example, id 2, age 30 and disease X give the female label, then 30
                // with the age suffix, then X.
                val sex = when (bean.patientSexId) {
                    1 -> "男"
                    2 -> "女"
                    else -> "未知"
                }
                holder.setText(
                    R.id.tip_txt,
                    "$sex ${bean.patientAge}岁 ${bean.patientDisease}"
                )
                holder.setText(R.id.content_txt, bean.describe)
            }
        }
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.cured_cases_recycler).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.cured_cases_recycler).adapter = curedAdapter
        curedAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<TeamCuredInfo> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: TeamCuredInfo,
                position: Int
            ) {
                // The case url goes to MyWebView under "key web url". Before the screen opens, the
                // current token is written as an hyys_token cookie for that url, so the page
                // loaded there carries it.
                val bundle = Bundle().apply {
                    putString("key web url", bean.url)
                }
                //同步cookie
                AgentWebConfig.syncCookie(
                    bean.url,
                    "hyys_token=" + UserHelper.getToken()
                )
                startActivityForResult(Intent(
                    this@TeamInfoActivity, MyWebView::class.java
                ).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    /**
     * Builds a horizontal video list. Tapping an item passes its url and title to toPlay, which
     * plays it in a dialog.
     */
    private fun initVideoRecycler() {
        videoAdapter = object : BaseRecyclerAdapter<VideoModel>(
            this, ArrayList(), R.layout.item_live_video
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: VideoModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.title_txt, bean.title)
                holder.setText(R.id.title_des, bean.describe)
                GlideUtil.glideImg(holder.getView(R.id.cover_img), bean.coverImage)
                // The model's browse value is what fills the view named video_length.
                holder.setText(R.id.video_length, bean.browse)
            }
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.video_recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.video_recycler).adapter = videoAdapter
        videoAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<VideoModel> {
            override fun onItemClick(parent: RecyclerView?, itemView: View?, model: VideoModel, position: Int) {
                toPlay(model.url, model.title)
            }
        })
    }

    /**
     * Builds the team's service list. Each row shows name, cycle, content and price, an optional
     * first-free badge, a type icon and a consult button.
     */
    private fun initServiceRecycler() {
        serviceAdapter = object : BaseRecyclerAdapter<TeamServiceModel.DataBean>(
            this@TeamInfoActivity, ArrayList(), R.layout.item_team_service
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TeamServiceModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.name, bean.name)
                // The cycle is wrapped in a label and a day suffix; for example, 30 gives
                // "服务周期：30天".
                holder.setText(R.id.cycle_txt, "服务周期：" + bean.cycle + "天")
                holder.setText(R.id.content_txt, bean.content)
                // The raw price and the number 100 are both handed to PriceUtil.getPrice, and its
                // result is shown as returned.
                holder.setText(R.id.price, PriceUtil().getPrice(bean.price, 100))
                // Only an isFree value of exactly 10 shows the first-free badge; every other value
                // hides it.
                if (bean.isFree == 10) {
                    holder.getView<TextView>(R.id.is_first_free).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.is_first_free).visibility = View.GONE
                }
                // Types 2, 3 and 4 each show their own icon, and any other type hides the icon.
                // These three types are also the only ones the consult button acts on.
                when (bean.type) {
                    2 -> {
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_pic)
                    }
                    3 -> {
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_tel)
                    }
                    4 -> {
                        holder.getView<ImageView>(R.id.iv_order_type)
                            .setImageResource(R.mipmap.ysxq_icon_vedio)
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_order_type).visibility = View.GONE
                    }
                }

                //领取/立即试诊
                with(holder.itemView.findViewById<AppCompatButton>(R.id.to_consult)) {
                    // The listener is set again on every bind. It therefore captures the bean of
                    // the row being bound, not the bean of an earlier row that used this recycled
                    // view.
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Only a row of type 2, 3 or 4 with a non-null id starts
                            // ClinicPickActivity; other rows ignore the tap.
                            if (bean.type == 2 || bean.type == 3 || bean.type == 4) {
                                if (bean.id != null) {
                                    val bundle = Bundle().apply {
                                        // teamName holds whatever getInfo has stored so far and is
                                        // still empty if that request has not succeeded. The team
                                        // type id is always the literal "5", and price, id and
                                        // type are sent as strings.
                                        putString("key order team id", teamId)
                                        putString("key order target name", teamName)
                                        putString("key order type id", bean.id.toString())
                                        putString("key order team type id", "5")
                                        putString("key order price", bean.price.toString())
                                        putString("key order name", bean.name)
                                        putString("key order type", bean.type.toString())
                                    }
                                    startActivityForResult(
                                        Intent(
                                            this@TeamInfoActivity, ClinicPickActivity::class.java
                                        ).apply {
                                            putExtras(bundle)
                                        }, Constant.RequestCode.REQUEST_CODE_NEW
                                    )
                                }
                            }
                        }
                    })
                }
            }
        }
        findViewById<RecyclerView>(R.id.service_recycler).adapter = serviceAdapter
    }


    /**
     * Builds the vertical article list. A tap opens the article url in MyWebView after the same
     * token cookie sync used for cases.
     */
    private fun initNewsRecycler() {
        newAdapter = object : BaseRecyclerAdapter<DoctorArticleModel.DataBean>(
            this, ArrayList(), R.layout.item_new
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: DoctorArticleModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                GlideUtil.glideImg(holder.getView(R.id.cover_img), bean.coverImage)
                holder.setText(R.id.title, bean.title)
                // browse is converted with toString because it is shown as text.
                holder.setText(R.id.views, bean.browse.toString())
                holder.setText(R.id.time_txt, bean.createdAt)
            }
        }
        findViewById<RecyclerView>(R.id.new_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.new_recycler).adapter = newAdapter
        newAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<DoctorArticleModel.DataBean> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: DoctorArticleModel.DataBean,
                position: Int
            ) {
                // Same flow as the case list: the article url is passed under "key web url", and
                // the cookie is synced before MyWebView starts.
                val bundle = Bundle().apply {
                    putString("key web url", bean.url)
                }
                //同步cookie
                AgentWebConfig.syncCookie(
                    bean.url,
                    "hyys_token=" + UserHelper.getToken()
                )
                startActivityForResult(
                    Intent(this@TeamInfoActivity, MyWebView::class.java)
                        .apply { putExtras(bundle) },
                    Constant.RequestCode.REQUEST_CODE_NEW
                )
            }

        })
    }


    /**
     * The three buttons registered in initView each open their list screen with teamId under "key
     * id". Each checks the id again, so an empty id opens nothing.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.team_member_all -> {//团队成员
                if (TextUtils.isEmpty(teamId)) return
                val bundle = Bundle().apply {
                    putString("key id", teamId)
                }
                startActivityForResult(Intent(this@TeamInfoActivity, TeamMemberListActivity::class.java).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
            }

            R.id.team_cured_cases -> {//典型病例
                if (TextUtils.isEmpty(teamId)) return
                val bundle = Bundle().apply {
                    putString("key id", teamId)
                }
                startActivityForResult(Intent(this@TeamInfoActivity, TeamCuredListActivity::class.java).apply{putExtras(bundle)},
                    Constant.RequestCode.REQUEST_CODE_NEW)
            }
            R.id.new_more -> {  //医生最新文章
                if (TextUtils.isEmpty(teamId)) return
                val bundle = Bundle().apply {
                    putString("key id", teamId)
                }
                startActivityForResult(Intent(this@TeamInfoActivity, TeamNewMoreActivity::class.java).apply { putExtras(bundle) }, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        }
    }

    /**
     * The seven requests are started one after another without waiting for each other, so their
     * callbacks can arrive in any order. Each callback touches only its own section and flag.
     */
    private fun getData() {
        getInfo()
        getDiseaseList()
        getMemberList()
        getCuredList()
        getServiceList()
        getArticleList()
        getVideoData()
    }

    /**
     * Loads the team header: name, expandable description and the suspension notice. Of the seven
     * requests, only this one shows a LoadingDialog.
     */
    private fun getInfo() {
        error1 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
        }
        AsyncEasyHttp.create(this).post("patient/doctor/teams/getInfo").params(param)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error1 = false
                    // checkError runs before parsing, so the content is already shown when the
                    // header fields are filled.
                    checkError()
                    val bean = JsonUtil.toObject(json, TeamStudioInfo::class.java)
                    findViewById<TextView>(R.id.team_name).text = bean.data.name
                    // The name is kept so that the consult button can forward it as the order
                    // target name.
                    teamName = bean.data.name!!
                    findViewById<ExpandableTextView>(R.id.team_expand_text_layout).text =
                        bean.data.content
                    // An isStop value of exactly 1 shows the closed icon and a notice that ends
                    // with toTime; any other value hides both.
                    if (bean.data.stopDiagnoses.isStop == 1) {
                        findViewById<ImageView>(R.id.icon_close).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.close_txt).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.close_txt).text =
                            "该专家团队暂已停诊，有效期至：${bean.data.stopDiagnoses.toTime}"
                    } else {
                        findViewById<ImageView>(R.id.icon_close).visibility = View.GONE
                        findViewById<TextView>(R.id.close_txt).visibility = View.GONE
                    }

                }

                override fun noDataSuccess(json: String) {
                    error1 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error1 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })

    }

    /**
     * Loads the diseases the team treats into a tag flow layout.
     */
    private fun getDiseaseList() {
        error2 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
        }
        AsyncEasyHttp.create(this).post("patient/doctor/teams/getDiseasesList").params(param)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error2 = false
                    checkError()
                    val bean = JsonUtil.toObject(json, TeamDisease::class.java)
                    val mInflater = LayoutInflater.from(MyApplication.context)
                    // The tag adapter is replaced on every success. Each disease is inflated from
                    // item_flow_disease with an inflater taken from the application context, and
                    // its diseaseName goes into the round text view.
                    findViewById<TagFlowLayout>(R.id.doctor_disease_flow).adapter =
                        object : TagAdapter<DiseaseModel>(bean.data) {
                            override fun getView(
                                parent: FlowLayout?,
                                position: Int,
                                t: DiseaseModel
                            ): View {
                                val item = mInflater.inflate(
                                    R.layout.item_flow_disease,
                                    parent, false
                                )
                                item.findViewById<RoundTextView>(R.id.item_flow_round_btn).text =
                                    t.diseaseName
                                return item
                            }
                        }
                }

                override fun noDataSuccess(json: String) {
                    error2 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error2 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })
    }

    /**
     * Loads the team members for the three-column grid.
     */
    private fun getMemberList() {
        error3 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
        }
        AsyncEasyHttp.create(this).post("patient/doctor/teams/getMembersList").params(param)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error3 = false
                    checkError()
                    val bean = JsonUtil.toObject(json, TeamDoctorInfo::class.java)
                    // At most three members are shown; for example, seven returned members show
                    // the first three, and the full list is on TeamMemberListActivity. A null list
                    // is passed through unchanged.
                    if (bean.data != null && bean.data.size > 3) {
                        memberAdapter.initData(bean.data.subList(0, 3))
                    } else {
                        memberAdapter.initData(bean.data)
                    }
                }

                override fun noDataSuccess(json: String) {
                    error3 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error3 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })
    }

    /**
     * Asks for page 1 with a page size of 5. This request goes through AsyncListEasyHttp, whose
     * success hands over the items as a JSON array string along with paging values that are not
     * used here.
     */
    private fun getCuredList() {
        error4 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
            put("pageNum", "1")
            put("pageSize", "5")
        }

        AsyncListEasyHttp.create(
            this, TeamCuredInfo::class.java
        ).post("patient/doctor/teams/getCasesList").params(param).execute(object : AsyncListEasyHttp.EasyHttpCallBack {


            override fun success(
                isLastPage: Boolean,
                page: Int,
                hasNextPage: Boolean,
                jsonArray: String
            ) {
                error4 = false
                checkError()
                // The TypeToken keeps the generic element type, so Gson builds TeamCuredInfo
                // objects rather than generic maps.
                val type = object : TypeToken<List<TeamCuredInfo>>() {}.type
                val curedList = Gson().fromJson<List<TeamCuredInfo>>(jsonArray, type)
                curedAdapter.initData(curedList)
                // The case title row is shown only when at least one case came back.
                if (curedList.isEmpty()) {
                    findViewById<LinearLayout>(R.id.cure_title).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.cure_title).visibility = View.VISIBLE
                }
            }


            // Unlike the other requests, an empty case list clears error4 instead of setting it,
            // so a team without cases does not put the page into the error state.
            override fun noDataSuccess(json: String) {
                error4 = false
                checkError()
            }

            // Both requestFail and fail set error4, and either one switches the page to the error
            // view.
            override fun requestFail(message: String) {
                error4 = true
                checkError()
            }

            override fun fail(e: Exception) {
                error4 = true
                checkError()
            }

            override fun loginCallBack() {}

        })
    }

    /**
     * Loads the team's services. The whole returned list is shown with no trimming.
     */
    private fun getServiceList() {
        error5 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
        }
        AsyncEasyHttp.create(this).post("patient/doctor/teams/query/business").params(param)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error5 = false
                    checkError()
                    val bean = JsonUtil.toObject(json, TeamServiceModel::class.java)
                    serviceAdapter.initData(bean.data)
                }

                override fun noDataSuccess(json: String) {
                    error5 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error5 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })
    }

    /**
     * Loads the latest articles for the team, asking the server for five.
     */
    private fun getArticleList() {
        error6 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
            put("num", "5")
        }

        AsyncEasyHttp.create(this).post("patient/doctor/teams/getPatientArticlesList").params(param)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error6 = false
                    checkError()
                    val bean = JsonUtil.toObject(json, DoctorArticleModel::class.java)
                    // The list is trimmed to five even though five were asked for; for example,
                    // eight returned articles show the first five. The title row appears only when
                    // at least one article came back.
                    if (bean.data != null && bean.data.size > 5) {
                        newAdapter.initData(bean.data.subList(0, 5))
                    } else {
                        newAdapter.initData(bean.data)
                    }
                    if (bean.data != null && bean.data.size != 0) {
                        findViewById<LinearLayout>(R.id.new_title).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.new_title).visibility = View.GONE
                    }
                }

                override fun noDataSuccess(json: String) {
                    error6 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error6 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })
    }

    /**
     * Loads the team's videos. This list is parsed with Gson into PageBaseModel rather than
     * through JsonUtil.
     */
    private fun getVideoData() {
        error7 = false
        val param = HttpParams().apply {
            put("doctorTeamId", teamId)
        }
        AsyncEasyHttp.create(this).post("doctor/live/videos/list").params(param)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(json: String) {
                    error7 = false
                    checkError()
                    val type = object : TypeToken<PageBaseModel<List<VideoModel>>>() {}.type
                    val result = Gson().fromJson<PageBaseModel<List<VideoModel>>>(json, type)
                    // A null or empty data list hides both the video title and the list. Adapter
                    // data is replaced only when videos exist, so an empty reply leaves the old
                    // items in the hidden list.
                    if (result.data != null && result.data.isNotEmpty()) {
                        findViewById<TextView>(R.id.video_title).visibility =
                            View.VISIBLE
                        findViewById<RecyclerView>(R.id.video_recycler).visibility =
                            View.VISIBLE
                        videoAdapter.initData(result.data)
                    } else {
                        findViewById<TextView>(R.id.video_title).visibility =
                            View.GONE
                        findViewById<RecyclerView>(R.id.video_recycler).visibility =
                            View.GONE
                    }
                }

                override fun noDataSuccess(json: String) {
                    error7 = true
                    checkError()
                }

                override fun fail(e: Exception) {
                    error7 = true
                    checkError()
                }

                override fun loginCallBack() {}

            })
    }

    /**
     * If any of the six flags is set, the scroll content and the app bar are hidden and the
     * loading view shows its error state. Only when all six are clear is the content shown and the
     * loading view hidden. For example, a failed member request alongside five successes keeps the
     * error view until a reload clears error3.
     */
    private fun checkError() {
        if (error1 || error2 || error3 || error4 || error5 || error6) {
            findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.GONE
            findViewById<AppBarLayout>(R.id.appBar).visibility = View.GONE
            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
        } else {
            findViewById<NestedScrollView>(R.id.scroll_layout).visibility = View.VISIBLE
            findViewById<AppBarLayout>(R.id.appBar).visibility = View.VISIBLE
            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
        }
    }

    override fun onBackPressed() {
        if (Jzvd.backPress()) { //调用Jzvd.backPress方法  判断是否全屏   全屏则退出全屏  否则正常返回
            return
        }
        super.onBackPressed()
    }

    /**
     * Pausing stops and releases every player, including one playing inside an open play dialog.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    /**
     * Opens a full-size dialog anchored at the bottom that starts playback at once by clicking the
     * player's start button. The fullscreen button is hidden, so playback stays inside the dialog.
     */
    private fun toPlay(url: String, title: String) {
        val playDialog = Dialog(this, R.style.DialogTheme)
        playDialog.setContentView(View.inflate(this, R.layout.video_play_dialog, null))
        val dialogWindow = playDialog.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.right_menu_animStyle)
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        playDialog.setCanceledOnTouchOutside(false)
        playDialog.findViewById<TextView>(R.id.title_txt).text = title
        val videoPlayer = playDialog.findViewById<JzvdStd>(R.id.jz_video)
        videoPlayer.setUp(url, "")
        videoPlayer.fullscreenButton.visibility = View.GONE
        videoPlayer.startButton.performClick()
        // Both the close icon and a cancel, such as the back key, release the players. A touch
        // outside the dialog does not cancel it.
        playDialog.findViewById<ImageView>(R.id.dialog_close).setOnClickListener {
            playDialog.dismiss()
            JzvdStd.releaseAllVideos()

        }
        playDialog.setOnCancelListener { JzvdStd.releaseAllVideos() }
        playDialog.show()
    }
}
