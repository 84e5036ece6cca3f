/*
 * Lists the user's clinic cards loaded from "rescue/card/list". It either returns a tapped card to
 * the caller or opens it in EditClinicCardActivity, and it lets the user swipe-delete cards whose
 * createType is 10. initView reads the fromChoose flag and points the loading view's retry at
 * getList. initData builds the swipe menu, the adapter and the click handlers, then loads the
 * list. Adding and editing both use request code 1, and any child result of 200 reloads the list.
 * The swipe menu creator, its click listener and the delete callback all index the shared `list`
 * by row position.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncEasyHttp.EasyHttpCallBack
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.ClinicCard
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_clinic_card_manage.*

class ClinicCardManageActivity : BaseModelActivity() {
    // Assigned in initData; getList and the delete callback use it, so neither may run before that
    // assignment or the lateinit access throws.
    private lateinit var adapter: BaseRecyclerAdapter<ClinicCard>
    // True when the caller opened this screen to pick a card, so a tap returns the card instead of
    // opening the editor; it stays false when the extra or the whole bundle is missing.
    private var fromChoose = false
    // Backing list handed to the adapter; the swipe menu creator, the menu click listener and
    // deleteInfo all read it by position.
    private val list = ArrayList<ClinicCard>()
    override fun initView() {
        super.initView()
        val bundle = intent.extras
        if (bundle != null) fromChoose = bundle.getBoolean("fromChoose", false)
        // Stays in the loading state until getList reports success, no data or an error.
        loading_view.setStatue(BaseNetView.LOADING)
        // Retrying from an error or empty state simply repeats the same list request.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList()
            }
        })
    }

    override fun initData() {
        super.initData()
        recycler.setSwipeMenuCreator(mSwipeMenuCreator)
        recycler.setOnItemMenuClickListener(mItemMenuClickListener)
        recycler.layoutManager = LinearLayoutManager(baseContext)
        // Each row uses item_clinic and shows only the card's name.
        adapter = object : BaseRecyclerAdapter<ClinicCard>(this, list, R.layout.item_clinic) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: ClinicCard,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.name, bean.name)
            }
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ClinicCard> {
            override fun onItemClick(parent: RecyclerView?, view: View?, `object`: ClinicCard?, position: Int) {
                // In pick mode the card's id, as a string, and its name go back to the caller with
                // result code 200, and this screen closes.
                if (fromChoose) {
                    val intent = Intent()
                    intent.putExtra("key id", `object`!!.id.toString())
                    intent.putExtra("key patient name", `object`.name)
                    setResult(200, intent)
                    finish()
                } else {
                    // Otherwise the whole card is passed as a serializable extra with its id,
                    // under request code 1, so a 200 result from the editor reloads the list.
                    val bundle = Bundle()
                    bundle.putString("key id", `object`!!.id.toString())
                    bundle.putSerializable("key info", `object`)
                    val intent = Intent(this@ClinicCardManageActivity, EditClinicCardActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 1)
                }
            }
        })
        getList()
        // The title bar's right button opens the editor with no extras to add a new card, under
        // the same request code.
        title_bar.setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(this@ClinicCardManageActivity, EditClinicCardActivity::class.java),
                    1
                )
            }
        })
    }

    private fun getList() {
        // Posts with no parameters; the body is parsed as a PageBaseModel whose data is a list of
        // ClinicCard.
        AsyncEasyHttp.create(this).post("rescue/card/list").execute(object : EasyHttpCallBack {
            override fun success(msgJson: String) {
                loading_view.setStatue(BaseNetView.GONE)
                val model =
                    Gson().fromJson<PageBaseModel<List<ClinicCard>>>(msgJson, object : TypeToken<PageBaseModel<List<ClinicCard>>>() {}.type)
                // Null or empty data shows the no-data state and hides the list; otherwise the
                // rows are handed to the adapter.
                if (model.data != null && model.data.isNotEmpty()) {
                    recycler.visibility = View.VISIBLE
                    adapter.initData(model.data)
                } else {
                    loading_view.setStatue(BaseNetView.NO_DATA)
                    recycler.visibility = View.GONE
                }
            }

            // noDataSuccess is shown as a data error, not as an empty list.
            override fun noDataSuccess(msgJson: String) {
                loading_view.setStatue(BaseNetView.ERROR_DATA)
            }

            override fun loginCallBack() {

            }

            override fun fail(errorMsg: Exception) {
                loading_view.setStatue(BaseNetView.ERROR_NETWORK)
            }
        })
    }

    override fun setContentView(): Int {
        return R.layout.activity_clinic_card_manage
    }

    // Only the result code is checked, so a 200 from any request reloads the list; other codes,
    // such as a cancelled edit, leave it as is.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200) {
            getList()
        }
    }

    // For each row, builds a 70dp-wide, full-height red "删除" item and adds it to the right menu
    // only when that row's createType is 10, so other rows get no right-side menu.
    private val mSwipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
            val width = DisplayUtil.dp2px(70f)
            val deleteItem: SwipeMenuItem = SwipeMenuItem(this@ClinicCardManageActivity)
                .setBackground(R.drawable.selector_red)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            if (list[position].createType != null && 10 == list[position].createType) {
                rightMenu.addMenuItem(deleteItem)
            }
        }
    }

    // Closes the menu first, then deletes only for the right-side menu on a row whose createType
    // is 10, repeating the creator's check.
    private val mItemMenuClickListener: OnItemMenuClickListener =
        OnItemMenuClickListener { bridge, adapterPosition ->
            bridge.closeMenu()
            if (bridge.direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                if (list[adapterPosition].createType != null && 10 == list[adapterPosition].createType) {
                    deleteInfo(adapterPosition, list[adapterPosition].id.toString())
                }
            }
        }

    // Posts the card id to "rescue/card/delete" behind a LoadingDialog. On success it removes the
    // row at the position captured at click time and notifies the adapter of that single removal,
    // so `list` must not change between the click and the response.
    private fun deleteInfo(adapterPosition: Int, id: String) {
        val params: HttpParams = HttpParams()
        params.put("id", id)

        AsyncEasyHttp.create(this@ClinicCardManageActivity).params(params)
            .loading(LoadingDialog(this@ClinicCardManageActivity)).post("rescue/card/delete")
            .execute(object : EasyHttpCallBack {
                override fun success(msgJson: String) {
                    list.removeAt(adapterPosition)
                    adapter.notifyItemRemoved(adapterPosition)
                    ToastUtil.showShort("删除成功")
                }

                override fun noDataSuccess(msgJson: String) {
                    // The response's message field is shown as a toast.
                    val result = JsonUtil.toObject(msgJson, BaseModel::class.java)
                    ToastUtil.showShort(result.message);
                }

                override fun loginCallBack() {

                }

                // A transport failure shows a generic retry toast and leaves the row in place.
                override fun fail(errorMsg: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试");
                }
            })
    }
}
