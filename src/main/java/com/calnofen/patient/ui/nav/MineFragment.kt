/*
 * Drives the "mine" tab. It shows the patient's avatar and name from "patient/info/queryByUserId",
 * shows a red dot when "notices/getPatientIsSee" reports unseen notices, and lays out a
 * four-column grid of nine shortcuts. The grid adapter pairs funcStrs and funcImgs by index, and
 * onItemClick maps each index to an activity, so all three must keep the same order. Every screen
 * opened from here is started for a result. onActivityResult reloads the notice dot when the
 * result code is 201 and the profile when it is 200. The notice dot is also reloaded each time the
 * fragment becomes visible.
 */
package com.calnofen.patient.ui.nav

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.landetia.Constant
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.adpater.MineSectionAdapter
import com.calnofen.patient.logic.network.AsyncEasy2Http
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.PatientInfo
import com.calnofen.patient.ui.find.FindDoctorActivity
import com.calnofen.patient.ui.find.MessageListActivity
import com.calnofen.patient.ui.mine.CaseListActivity
import com.calnofen.patient.ui.mine.ClinicCardManageActivity
import com.calnofen.patient.ui.mine.CommodityListActivity
import com.calnofen.patient.ui.mine.CommodityOrderListActivity
import com.calnofen.patient.ui.mine.ContactServiceActivity
import com.calnofen.patient.ui.mine.CouponListActivity
import com.calnofen.patient.ui.mine.EditUserActivity
import com.calnofen.patient.ui.mine.GluRecordActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.calnofen.patient.ui.mine.PharmacistConsultationActivity
import com.calnofen.patient.ui.mine.SystemSettingActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.SpaceItemDec
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseModelFragment() {

    // Lazy because the context only exists once the fragment is attached. Reading it while
    // detached throws through the !! operator.
    private val funcStrs: Array<String> by lazy {
        context!!.resources.getStringArray(R.array.mine_section_func_str)
    }
    // Nine icons. Entry i pairs with funcStrs[i] and with branch i in onItemClick.
    private val funcImgs: Array<Int> = arrayOf(
        R.mipmap.mine_icon_doctor,
        R.mipmap.mine_icon_case,
        R.mipmap.mine_icon_pharmacist,
        R.mipmap.mine_icon_product,
        R.mipmap.mine_icon_coupon,
        R.mipmap.mine_icon_service,
        R.mipmap.mine_icon_glu,
        R.mipmap.mine_icon_jzk,
        R.mipmap.mine_icon_setup
    )

    override fun setContentView(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        super.initView()
        func_recycler.setHasFixedSize(false)
        // With nested scrolling off, the grid does not run a scroll of its own inside the page's
        // scrolling layout.
        func_recycler.isNestedScrollingEnabled = false
        about_us_email.setOnClickListener(this)
        user_avatar_img.setOnClickListener(this)
        consult_layout.setOnClickListener(this)
        commodity_layout.setOnClickListener(this)
    }

    // Both requests start before the grid is set up. Their results arrive later through callbacks
    // and only touch the header views and red_dot.
    override fun initData() {
        super.initData()
        userInfo()
        getNotice()

        func_recycler.layoutManager = GridLayoutManager(context, 4)
        func_recycler.addItemDecoration(SpaceItemDec(60))
        val sectionAdapter = MineSectionAdapter(context!!, funcStrs, funcImgs)
        func_recycler.adapter = sectionAdapter
        sectionAdapter.setOnItemClick(object : MineSectionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions 0 to 8 follow the order of funcImgs, and any other position does
                // nothing. Every branch uses REQUEST_CODE_NEW, but onActivityResult ignores the
                // request code, so only the result code each screen returns decides what is
                // reloaded.
                when (position) {
                    0 -> startActivityForResult(
                        Intent(
                            context,
                            FindDoctorActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    1 -> startActivityForResult(Intent(context, CaseListActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
                    2 -> startActivityForResult(
                        Intent(
                            context,
                            PharmacistConsultationActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    3 -> startActivityForResult(
                        Intent(
                            context,
                            CommodityListActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    4 -> startActivityForResult(
                        Intent(
                            context,
                            CouponListActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    5 -> startActivityForResult(
                        Intent(
                            context,
                            ContactServiceActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    6 -> startActivityForResult(
                        Intent(
                            context,
                            GluRecordActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    7 -> startActivityForResult(
                        Intent(
                            context,
                            ClinicCardManageActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    8 -> startActivityForResult(
                        Intent(
                            context,
                            SystemSettingActivity::class.java
                        ), Constant.RequestCode.REQUEST_CODE_NEW
                    )
                }
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.user_avatar_img -> {
                // The request code 1 differs from the others but has no effect here. The profile
                // reloads only if the edit screen returns result code 200.
                startActivityForResult(Intent(context, EditUserActivity::class.java), 1)
            }
            R.id.commodity_layout -> {
                startActivityForResult(
                    Intent(
                        context,
                        CommodityOrderListActivity::class.java
                    ), Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
            R.id.consult_layout -> {
                startActivityForResult(Intent(context, OrderListActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
            R.id.about_us_email -> {
                startActivityForResult(Intent(context, MessageListActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
    }

    // On success it hides the loading view, shows the page and parses PatientInfo. It then loads
    // the avatar and name and stores the phone in PreferenceManager under "user phone". An empty
    // response shows the no-data state, and a failed request shows the network-error state.
    private fun userInfo() {
        AsyncEasyHttp.create(context as Activity)
            .post("patient/info/queryByUserId")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    scroll_view.visibility = View.VISIBLE
                    val patientInfo = JsonUtil.toObject(result, PatientInfo::class.java)
                    GlideUtil.glideAvatar(
                        user_avatar_img,
                        patientInfo.data.ossHeadimgurl
                    )
                    user_name_txt.text = patientInfo.data.name
                    PreferenceManager.commitString("user phone", patientInfo.data.phone)
                }

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                    scroll_view.visibility = View.GONE
                }

                override fun fail(ex: Exception) {
                    // The synthetic view lookups return null when the fragment's view no longer
                    // exists by the time the callback runs. In that case the failure is dropped.
                    if (loading_view == null || scroll_view == null) {
                        return
                    }
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    scroll_view.visibility = View.GONE
                }

                override fun loginCallBack() {
                }

            })
    }

    private fun getNotice() {
        AsyncEasy2Http.create(context as Activity)
            .post("notices/getPatientIsSee")
            .execute(object : AsyncEasy2Http.EasyHttpCallBack {
                override fun success(result: String) {
                    // A TypeToken is needed because generic type arguments are erased at runtime.
                    // Without it Gson could not know what type data holds.
                    val type = object : TypeToken<PageBaseModel<Int?>?>() {}.getType();
                    val pageBaseModel = Gson().fromJson<PageBaseModel<Int>>(result, type)
                    // 设置显示值
                    if (pageBaseModel != null && pageBaseModel.data > 0) {
                        red_dot.visibility = View.VISIBLE
                    } else {
                        red_dot.visibility = View.GONE
                    }
                }

                // Errors and empty responses are ignored here, so red_dot keeps whatever state it
                // already had.
                override fun onCompleted() {

                }

                override fun fail(ex: Exception) {

                }

                override fun loginCallBack() {
                }

                override fun noDataSuccess(result: String) {
                }

            })

    }

    // Only the result code is checked: 201 refreshes the notice dot and 200 refreshes the profile.
    // Any other code, including a cancel, changes nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (201 == resultCode) {
            getNotice()
        }
        if (200 == resultCode) {
            userInfo()
        }
    }

    // Rechecks unseen notices every time the tab becomes visible, so the dot reflects notices read
    // on other screens.
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            getNotice()
        }
    }
}
