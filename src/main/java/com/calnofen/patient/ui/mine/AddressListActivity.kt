/*
 * Lists the user's saved addresses and lets them delete one, edit one, add one, or pick one to
 * return to the caller. initView puts the status view into its loading state and wires its reload
 * to getList. initData builds the adapter and then calls getList, which fills the adapter or
 * switches the status view to an empty or error state. deleteAddress changes the list only after
 * the server confirms. Edits and additions go to EditAddressActivity. Any child result with code
 * 200 reloads the whole list through onActivityResult.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.AddressModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.widget.BaseNetView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.model.HttpParams
import kotlin.math.roundToInt

class AddressListActivity: BaseModelActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_address_list
    }
    /**
     * Assigned in initData. The callbacks of getList and deleteAddress use it, so they must not
     * run before initData has run.
     */
    private lateinit var adapter: BaseRecyclerAdapter<AddressModel>
    override fun initView() {
        super.initView()
        // Stays in the loading state until a getList callback sets another state. The reload
        // listener repeats the same request.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getList()
            }
        })
    }

    override fun initData() {
        super.initData()
        // Starts empty. Rows arrive only through adapter.initData when a list comes back.
        val beanList = ArrayList<AddressModel>()
        adapter = object : BaseRecyclerAdapter<AddressModel>(this, beanList, R.layout.item_address){
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: AddressModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.name_txt, bean.name)
                holder.setText(R.id.phone_txt, bean.phone)
                // isDefault is compared with the string "1". Any other value, null included, hides
                // the default label.
                if ("1" == bean.isDefault){
                    holder.getView<TextView>(R.id.default_address).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.default_address).visibility = View.GONE
                }
                holder.setText(R.id.address_txt, bean.provinceName+" "+bean.cityName+" "+bean.areaName+" "+bean.address)
                // Each bind sets a new listener, replacing the one from the last bind, so the
                // captured bean is the one now shown in the row.
                holder.getView<ImageView>(R.id.delete).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        // The dialog is capped at 70% of the screen width, rounded. For example, a
                        // 1080 px screen gives 756.
                        XPopup.Builder(this@AddressListActivity)
                            .maxWidth((DisplayUtil.getScreenWidth()*0.7).roundToInt())
                            .asConfirm("温馨提示", "是否确认删除该地址？",
                                "取消", "确定", object : OnConfirmListener{
                                    override fun onConfirm() {
                                        // The row's index now: an earlier delete moves the rows
                                        // after it up without binding them again.
                                        deleteAddress(bean.id, adapter.data.indexOf(bean))
                                    }
                                }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup).show()
                    }
                })
                holder.getView<ImageView>(R.id.edit).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        val bundle = Bundle()
                        // The id is passed as a string under "key id". The title bar's add button
                        // starts the same activity without it.
                        bundle.putString("key id", bean.id.toString())
                        startActivityForResult(Intent(this@AddressListActivity, EditAddressActivity::class.java).apply { putExtras(bundle) }, 1)
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Picking a row hands the address back to the caller and closes the list. The name extra
        // joins the parts with no spaces, unlike the row text.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AddressModel>{
            override fun onItemClick(
                recyclerView: RecyclerView,
                itemView: View,
                t: AddressModel,
                position: Int
            ) {
                val intent = Intent()
                intent.putExtra("value address id", t.id.toString())
                intent.putExtra("value address name", t.provinceName+t.cityName+t.areaName+t.address)
                intent.putExtra("value goods order user", t.name)
                intent.putExtra("value goods order phone", t.phone)
                intent.putExtra("value goods is default address", t.isDefault)
                // The result code is the literal 200, not RESULT_OK, so the caller has to check
                // for 200.
                setResult(200, intent)
                finish()
            }
        })
        getList()
        findViewById<BaseTitleBar>(R.id.title_bar).setRightOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivityForResult(Intent(this@AddressListActivity, EditAddressActivity::class.java), 1)
            }
        })
    }

    /**
     * Each call replaces the adapter contents. The reply is parsed as a PageBaseModel wrapping a
     * list, and its data may be null.
     */
    private fun getList() {
        AsyncEasyHttp.create(this@AddressListActivity)
            .post("patient/addresses/getList")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The status view is hidden first. It comes back as NO_DATA only when the list
                    // is null or empty.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val listType = object : TypeToken<PageBaseModel<List<AddressModel>>>(){}.type
                    val addressModel = Gson().fromJson<PageBaseModel<List<AddressModel>>>(result, listType).data
                    if (addressModel == null || addressModel.isEmpty()){
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                    } else {
                        adapter.initData(addressModel)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // The error state keeps the reload listener set in initView.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }
            })
    }

    /**
     * position must be the bean's current index in adapter.data. Nothing changes locally until the
     * server reports success, so a failed delete leaves the rows as they were.
     */
    fun deleteAddress(addressId: Int, position: Int) {
        val params = HttpParams()
        params.put("addressId", addressId.toString())
        AsyncEasyHttp.create(this@AddressListActivity)
            .params(params)
            .post("patient/addresses/delete")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    ToastUtil.showShort("收货地址删除成功")
                    // Both steps run in the same callback, so the data is already shorter when
                    // RecyclerView next lays out and animates the removal.
                    adapter.notifyItemRemoved(position)
                    adapter.data.removeAt(position)
                    // Removing the last row switches the status view to NO_DATA.
                    if (adapter.data == null || adapter.data.isEmpty()){
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                    }
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("收货地址删除失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("收货地址删除失败，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so a 200 result from any started activity triggers a full
        // reload rather than a change to one row.
        if (200 == resultCode){
            getList()
        }
    }
}
