/*
 * Lists a patient's past chat orders with one doctor, or with one team when the team type is 5,
 * and opens ChatRecordActivity for the order that is tapped. initView reads the doctor id, team id
 * and team type from the launching Intent and starts getList, while initData builds the adapter.
 * Because getList's success handler fills that adapter, initData must have run before the response
 * arrives. loading_view shows the outcome of each request, and its reload callback repeats getList
 * with the same ids. The detail screen receives every value as a string, the team type included.
 */
package com.calnofen.patient.ui.chat

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.IMChatOrderRecord
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

import kotlinx.android.synthetic.main.activity_chat_order_record_list.*

import java.lang.reflect.Type
import com.landetia.Constant

class ChatOrderRecordActivity : BaseModelActivity() {
    /**
     * Created in initData and filled only from the success callback in getList.
     */
    private lateinit var adapter: BaseRecyclerAdapter<IMChatOrderRecord>
    private var doctorId = ""
    private var teamId = ""
    /**
     * Bundle.getInt returns 0 when the extra is missing, so a missing value sends the query down
     * the doctor path in getList.
     */
    private var teamTypeId = 0

    override fun setContentView(): Int {
        return R.layout.activity_chat_order_record_list
    }


    override fun initView() {
        super.initView()
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // Re-sends with the ids already read, so a retry after a network error queries the
                // same doctor or team.
                getList()
            }
        })

        // Without extras, no request is made until the reload callback fires.
        intent.extras?.apply {
            doctorId = getString("key order doctor id").toString()
            teamId = getString("key order team id").toString()
            teamTypeId = getInt("key order team type id")
            getList()
        }
    }

    override fun initData() {
        super.initData()
        val list = mutableListOf<IMChatOrderRecord>()
        recycler.layoutManager = LinearLayoutManager(baseContext)
        adapter = object : BaseRecyclerAdapter<IMChatOrderRecord>(
            this,
            list,
            R.layout.item_chat_order_record
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                item: IMChatOrderRecord,
                position: Int,
                isScrolling: Boolean
            ) {
                // Empty or null content shows a fixed placeholder title, so the row is never
                // blank.
                if (TextUtils.isEmpty(item.content)) {
                    holder.setText(R.id.title_txt, "无病情描述")
                } else {
                    holder.setText(R.id.title_txt, item.content)
                }
                holder.setText(R.id.time_txt, item.takeTime)
            }
        }
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<IMChatOrderRecord> {
            override fun onItemClick(
                parent: RecyclerView,
                itemView: View,
                data: IMChatOrderRecord,
                position: Int
            ) {
                val bundle = Bundle()
                bundle.putString("key order id", data.id)
                bundle.putString("key order type name", data.typeName)
                // Converted to a string here, so the receiving screen must read it with getString
                // rather than getInt.
                bundle.putString("key order team type id", teamTypeId.toString())
                bundle.putString("key order target name", data.targetName)
                val intent =
                    Intent(this@ChatOrderRecordActivity, ChatRecordActivity::class.java).apply {
                        putExtras(bundle)
                    }
                this@ChatOrderRecordActivity.startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    private fun getList() {
        val params = HttpParams()
        // Type 5 queries by team alone. Any other type sends teamId -1 together with the doctor
        // id. For example, teamTypeId 0 with doctorId d1 gives teamId=-1 and doctorInfoId=d1,
        // while teamTypeId 5 with teamId t1 gives only teamId=t1.
        if (5 == teamTypeId) {
            params.put("teamId", teamId)
        } else {
            params.put("teamId", "-1")
            params.put("doctorInfoId", doctorId)
        }
        AsyncEasyHttp.create(this)
            .post("patient/orders/queryIMRecord")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {

                }

                override fun success(result: String) {
                    // GONE is set first and replaced by NO_DATA when the list is empty. The no-data
                    // callback sets ERROR_DATA and a failure sets ERROR_NETWORK.
                    loading_view.setStatue(BaseNetView.GONE)
                    // An anonymous TypeToken subclass keeps the generic arguments, which a plain
                    // class literal would lose to erasure. This lets Gson build IMChatOrderRecord
                    // items inside data.
                    val type: Type =
                        object : TypeToken<PageBaseModel<MutableList<IMChatOrderRecord>>>() {}.type
                    val model = Gson().fromJson<PageBaseModel<MutableList<IMChatOrderRecord>>>(result, type)
                    val data = model.data
                    // A null or empty data list counts as no records rather than an error.
                    if (data != null && data.isNotEmpty()) {
                        adapter.initData(data)
                    } else {
                        loading_view.setStatue(BaseNetView.NO_DATA)
                    }
                }

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }
            })
    }
}
