/*
 * Loads a list of cases from the server and shows them in a RecyclerView, with a loading view, an
 * empty-state layout and delete and edit buttons on each row. initView puts the loading view into
 * its loading state, and initData builds the adapter before calling getList, whose success
 * callback fills that adapter. Tapping a row opens CaseDetailActivity and the edit buttons open
 * EditCaseActivity, each started for a result; a result code of 200 from any of them reloads the
 * whole list. Deleting goes through a confirm popup and then deleteCase, which removes the row
 * locally only after the server reports success.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.CaseModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.widget.BaseNetView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.model.HttpParams

import java.lang.reflect.Type

import kotlin.math.roundToInt
import com.landetia.Constant

/**
 * The adapter field is the only state shared between binding, loading and deleting; getList
 * replaces its contents and deleteCase removes from them.
 */
class CaseListActivity : BaseModelActivity() {
    private lateinit var adapter: BaseRecyclerAdapter<CaseModel>

    protected override fun initView() {
        super.initView()
        // The loading state stays until one of getList's callbacks switches the view to hidden,
        // data error or network error.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // The reload listener lets the error states retry by calling getList again.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList()
            }
        })
    }

    protected override fun initData() {
        super.initData()
        val data: MutableList<CaseModel> = ArrayList()
        // The adapter starts with an empty list; rows appear only once getList succeeds and calls
        // initData.
        adapter = object : BaseRecyclerAdapter<CaseModel>(this, data, R.layout.item_case) {
            override fun convert(holder: BaseRecyclerHolder, bean: CaseModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.title, bean.name)
                // When rescueName is empty, the whole info line is hidden, so sex and age are
                // never shown on their own.
                if (!TextUtils.isEmpty(bean.rescueName)) {
                    var str = """${bean.rescueName}  """
                    // Only a rescueSex of 1 gives the first label; null or any other value gives
                    // the second. For example, name "A", sex 1 and age "30" yield "A  男  30岁".
                    str += if (null != bean.rescueSex && 1 == bean.rescueSex.toInt()) "男  " else "女  "
                    // An empty age leaves the string ending in the sex label and its two spaces.
                    str = if (!TextUtils.isEmpty(bean.rescueAge)) """$str${bean.rescueAge}岁""" else str
                    holder.setText(R.id.info_txt, str)
                    val v: TextView = holder.getView(R.id.info_txt)
                    v.setVisibility(View.VISIBLE)
                } else {
                    val v: TextView = holder.getView(R.id.info_txt)
                    v.setVisibility(View.GONE)
                }
                holder.getView<ImageView>(R.id.delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The popup is capped at 70% of the screen width, so a 1080-pixel screen
                        // gives a maxWidth of 756.
                        XPopup.Builder(this@CaseListActivity)
                                .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                                .asConfirm("温馨提示", "是否确认删除该病例？", "取消", "确定",
                                        object : OnConfirmListener {
                                            override fun onConfirm() {
                                                // Deletion runs only on confirm. The cancel listener
                                                // is null, so cancelling just closes the popup. The
                                                // row's position is read now: an earlier delete may
                                                // have moved it since it was bound.
                                                deleteCase(bean.id, holder.bindingAdapterPosition)
                                            }
                                        }, null, false)
                                .bindLayout(R.layout.layout_confirm_popup)
                                .show()
                    }
                })
                holder.getView<ImageView>(R.id.edit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val b: Bundle = Bundle()
                        // The case id travels as a string under the key "key id"; the row-click
                        // handler uses the same key for the detail screen.
                        b.putString("key id", bean.id.toString())
                        val mIntent = Intent(this@CaseListActivity, EditCaseActivity::class.java)
                        mIntent.putExtras(b)
                        // Request code 1 is not checked later, because onActivityResult reacts
                        // only to the result code.
                        this@CaseListActivity.startActivityForResult(mIntent, 1)
                    }
                })
            }
        }
        // The layout manager and adapter are set before getList is called, so the list can be
        // shown when the data arrives.
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<CaseModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: CaseModel, position: Int) {
                val b: Bundle = Bundle()
                b.putString("key id", bean.id.toString())
                val caseDetailIntent = Intent(this@CaseListActivity, CaseDetailActivity::class.java)
                caseDetailIntent.putExtras(b)
                // The detail screen uses a different request code from the edit screen, but its
                // result is handled the same way.
                this@CaseListActivity.startActivityForResult(caseDetailIntent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
        getList()
        // The title bar's right button opens EditCaseActivity with no extras, unlike the row's
        // edit button, which passes the case id.
        findViewById<BaseTitleBar>(R.id.title_bar).setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mIntent = Intent(this@CaseListActivity, EditCaseActivity::class.java)
                this@CaseListActivity.startActivityForResult(mIntent, 1)
            }
        })
    }

    /**
     * The request sends no parameters. It parses the reply as a PageBaseModel wrapping a list of
     * CaseModel and then picks one of three outcomes: rows, empty state or an error state.
     */
    private fun getList() {
        AsyncEasyHttp.create(this).post("patient/medicals/getPatientMedicalList").execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                val type: Type = object : TypeToken<PageBaseModel<List<CaseModel>>>() {}.type
                val pageModel: PageBaseModel<List<CaseModel>> = Gson().fromJson(result, type)
                val datas: List<CaseModel>? = pageModel.data
                // A null or empty list shows the no_case layout and leaves the adapter's current
                // contents untouched.
                if (null == datas || datas.isEmpty()) {
                    findViewById<LinearLayout>(R.id.no_case).setVisibility(View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.GONE)
                } else {
                    findViewById<LinearLayout>(R.id.no_case).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.VISIBLE)
                    adapter.initData(datas)
                }
            }

            // Here the loading view shows its data-error state and both the empty layout and
            // info_txt are hidden, so only the loading view's retry remains visible.
            override fun noDataSuccess(result: String) {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                findViewById<LinearLayout>(R.id.no_case).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.GONE)
            }

            // A network failure hides the same views but uses the network-error state, from which
            // the reload listener can call getList again.
            override fun fail(ex: Exception) {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                findViewById<LinearLayout>(R.id.no_case).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.GONE)
            }

            override fun loginCallBack() {}
        })
    }

    /**
     * requestCode is ignored, so any screen started here that returns 200 causes a full reload
     * from the server.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (200 == resultCode) {
            getList()
        }
    }

    /**
     * The id is sent as the string form of medicalId. The position must be the row's current index
     * in the adapter's list, since it is used directly for removeAt.
     */
    fun deleteCase(id: Int, position: Int) {
        val params: HttpParams = HttpParams()
        params.put("medicalId", id.toString())
        AsyncEasyHttp.create(this).params(params).post("patient/medicals/deleteMedical").execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                ToastUtil.showShort("病例删除成功")
                // The adapter is notified before the row leaves its backing list. Both calls use
                // the position the row had when its delete was confirmed.
                adapter.notifyItemRemoved(position)
                adapter.getData().removeAt(position)
                // After the last row is removed, the no_case layout is shown instead of the list.
                if (null == adapter.getData() || adapter.getData().isEmpty()) {
                    findViewById<LinearLayout>(R.id.no_case).setVisibility(View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.GONE)
                } else {
                    findViewById<LinearLayout>(R.id.no_case).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.info_txt).setVisibility(View.VISIBLE)
                }
            }

            // The list is left as it was, and the server's own message, parsed into a BaseModel,
            // is shown as a toast.
            override fun noDataSuccess(result: String) {
                val baseModel: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                ToastUtil.showShort(baseModel.message)
            }

            // A network failure leaves the row in place, so the user can simply try the delete
            // again.
            override fun fail(ex: Exception) {
                ToastUtil.showShort("网络异常，请稍后重试")
            }

            override fun loginCallBack() {}
        })
    }

    /**
     * The base class uses this layout id, which must contain every view id looked up in this
     * class.
     */
    protected override fun setContentView(): Int {
        return R.layout.activity_case_list
    }
}
