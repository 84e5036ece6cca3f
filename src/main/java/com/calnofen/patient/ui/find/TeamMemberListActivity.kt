/*
 * Lists the members of one doctor team in a three-column grid, taking the team id from the "key
 * id" intent extra. initView shows the loading state, wires retry and sets the layout manager;
 * initData then reads the id, builds the adapter and click handler and makes the first request.
 * getMemberList posts the team id and either fills the adapter or switches the loading view to a
 * no-data, data-error or network-error state. Tapping a member that has a doctorInfoId opens that
 * doctor's detail screen.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.TeamDoctorInfo
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_team_member_list.*

import java.util.ArrayList
import com.landetia.Constant

class TeamMemberListActivity : BaseModelActivity() {
    private lateinit var adapter: BaseRecyclerAdapter<TeamDoctorInfo.DataBean>
    private var id=""
    override fun setContentView(): Int {
        return R.layout.activity_team_member_list
    }

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // Retry reuses the id and adapter that initData sets up, so it depends on initData
                // having run.
                getMemberList()
            }
        })
        team_member_recycler.layoutManager = GridLayoutManager(this, 3)
    }

    override fun initData() {
        super.initData()
        val bundle = this.intent.extras
        if (bundle != null) {
            // A missing extra becomes an empty id so the check below treats it the same as a blank
            // one.
            id= if(bundle.getString("key id")==null) "" else bundle.getString("key id").toString()
        }
        if (TextUtils.isEmpty(id)) this@TeamMemberListActivity.finish()
        adapter = object : BaseRecyclerAdapter<TeamDoctorInfo.DataBean>(this@TeamMemberListActivity, ArrayList(), R.layout.item_team_member) {
            override fun convert(holder: BaseRecyclerHolder, bean: TeamDoctorInfo.DataBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glideImg(holder.getView<View>(R.id.head_icon) as ImageView?, bean.ossHeadimgurl)
                // Only the team leader (isLeader == 5) shows the leader badge
                if (bean.isLeader != null && 5 == bean.isLeader!!.toInt()) {
                    holder.getView<ImageView>(R.id.leader_icon).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.leader_icon).visibility = View.GONE
                }
                holder.setText(R.id.txt_name, bean.name)
                holder.setText(R.id.department_txt, bean.department)
                holder.setText(R.id.tag_txt, bean.position)
            }
        }
        team_member_recycler.adapter = adapter
        adapter.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener<TeamDoctorInfo.DataBean>{
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: TeamDoctorInfo.DataBean, position: Int) {
                // Members without a doctorInfoId are not clickable in effect; the tap does
                // nothing.
                if (bean.doctorInfoId != null) {
                    val bundle = Bundle()
                    // Passed as a whole-number string under "key id" for the detail screen.
                    bundle.putString("key id", bean.doctorInfoId.toInt().toString())
                    val context: BaseModelActivity = this@TeamMemberListActivity
                    val intent = Intent(context, DoctorDetailActivity::class.java)
                    intent.putExtras(bundle)
                    context.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }
        })
        getMemberList()
    }

    private fun getMemberList() {
        val params = HttpParams()
        params.put("doctorTeamId", id)
        AsyncEasyHttp.create(this).post("patient/doctor/teams/getMembersList").params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The view is hidden first and then replaced with the no-data state when the
                    // parsed result is null or has an empty data list.
                    loading_view.setStatue(BaseNetView.GONE)
                    val modelRes = JsonUtil.toObject<TeamDoctorInfo>(result,TeamDoctorInfo::class.java)
                    if (modelRes == null || modelRes.data.size == 0) {
                        loading_view.setStatue(BaseNetView.NO_DATA)
                        return
                    }
                    // initData replaces the whole list, so a retry does not duplicate members.
                    adapter.initData(modelRes.data)
                }

                override fun noDataSuccess(result: String) {
                    // Unlike the team list, an empty server answer here is shown as a data error
                    // rather than simply hiding the loading view.
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {

                }
            })
    }
}
