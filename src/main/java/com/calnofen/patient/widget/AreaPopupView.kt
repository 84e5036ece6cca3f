/*
 * Shows a two-column drop-down popup: the left column holds areas, loaded once when the popup is
 * created, and the right column holds the hospitals of the area tapped last. Tapping an area marks
 * it, resets the hospital column and posts a new request for that area's hospitals. That response
 * refills the column and shows or hides the no_more label. Tapping a hospital marks it and passes
 * its id and name to the listener set through setOnItemClick. Both requests ask for page 1 with a
 * page size of 500 and never ask for another page.
 */
package com.calnofen.patient.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.AreaModel
import com.calnofen.patient.model.TagModel
import com.lxj.xpopup.impl.PartShadowPopupView
import com.zhouyou.http.model.HttpParams

//先选择地区，再选择该地区的医院
class AreaPopupView(context: Context): PartShadowPopupView(context) {

    /**
     * Areas from the last successful getList response; cleared and refilled there, then handed to
     * areaAdapter.
     */
    private val list = arrayListOf<AreaModel>()
    /**
     * Hospitals of the selected area, replaced on each successful getAreaHospital response.
     */
    private val hospitalList = arrayListOf<TagModel>()
    private lateinit var hospitalAdapter: BaseRecyclerAdapter<TagModel>
    private lateinit var areaAdapter: BaseRecyclerAdapter<AreaModel>
    /**
     * Null until setOnItemClick is called; until then a hospital tap is only marked in the list
     * and reported nowhere.
     */
    private var itemClick: OnItemClickListener?= null

    override fun onCreate() {
        super.onCreate()

        // The success callback of this request writes to areaAdapter, so it has to run after
        // areaAdapter is assigned a few lines below.
        getList()
        areaAdapter = object : BaseRecyclerAdapter<AreaModel>(context, arrayListOf(), R.layout.item_area) {
            override fun convert(holder: BaseRecyclerHolder, bean: AreaModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_area_title, bean.name)
                val selectedView = holder.getView<View>(R.id.item_selected_v)
                // Only the row whose index equals the adapter's selectPosition shows the marker
                // view; INVISIBLE rather than GONE keeps each row the same size either way.
                selectedView.visibility = if (areaAdapter.selectPosition == position) View.VISIBLE else View.INVISIBLE
            }
        }
        findViewById<RecyclerView>(R.id.area_recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.area_recycler).adapter = areaAdapter

        hospitalAdapter = object : BaseRecyclerAdapter<TagModel>(context, arrayListOf(), R.layout.item_hospital) {
            override fun convert(holder: BaseRecyclerHolder, bean: TagModel, position: Int, isScrolling: Boolean) {
                // Hospital rows reuse the item_area_title id and have no selection marker.
                holder.setText(R.id.item_area_title, bean.name)
            }
        }
        findViewById<RecyclerView>(R.id.department_recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.department_recycler).adapter = hospitalAdapter

        areaAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AreaModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: AreaModel?, position: Int) {
                // Records the tapped row so that convert can show the marker on it.
                areaAdapter.setSinglePosition(position)
                hospitalAdapter.delete()
                // bean is asserted non-null here; the area's id becomes the areaId parameter of
                // the hospital request.
                getAreaHospital(bean!!.id)
            }
        })

        hospitalAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TagModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: TagModel?, position: Int) {
                hospitalAdapter.setSinglePosition(position)
                // The listener receives the hospital's id and name; no call is made when no
                // listener was set.
                itemClick?.onItemClick(bean!!.id, bean.name)
            }
        })
    }

    /**
     * Loads all areas in one request for page 1 with a page size of 500, so no area past the 500th
     * is ever fetched.
     */
    private fun getList() {
        val params = HttpParams()
        params.put("pageNum", "1")
        params.put("pageSize", "500")
        // The cast needs the popup to be built with an Activity context; any other Context throws
        // ClassCastException here.
        AsyncListEasyHttp.create(context as Activity, AreaModel::class.java)
            .post("patient/my/doctors/getAreaList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    val type = object : TypeToken<List<AreaModel>>() {}.type
                    // The list arrives as a JSON string and is parsed with a TypeToken so that
                    // Gson keeps AreaModel as the element type.
                    val list = Gson().fromJson<List<AreaModel>>(json, type)
                    // The qualifier targets the field, because the local list declared just above
                    // shadows it.
                    this@AreaPopupView.list.clear()
                    this@AreaPopupView.list.addAll(list)

                    areaAdapter.initData(this@AreaPopupView.list)
                }

                override fun noDataSuccess(result: String) {
                    // An empty area list is reported through the same no_more label that the
                    // hospital column uses.
                    findViewById<TextView>(R.id.no_more).visibility = View.VISIBLE
                }

                override fun fail(ex: Exception) {

                }

                override fun loginCallBack() {

                }

                override fun requestFail(message: String) {
                }
            })
    }

    private fun getAreaHospital(areaId: Int) {
        val params = HttpParams()
        params.put("pageNum", "1")
        params.put("pageSize", "500")
        // The Int area id is sent as its decimal string, for example 12 becomes "12".
        params.put("areaId", "$areaId")
        AsyncListEasyHttp.create(context as Activity, TagModel::class.java)
            .post("patient/my/doctors/getHospitalList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    val type = object : TypeToken<List<TagModel>>() {}.type
                    val list = Gson().fromJson<List<TagModel>>(json, type)
                    hospitalList.clear()
                    hospitalList.addAll(list)

                    hospitalAdapter.initData(hospitalList)
                    // The label is hidden again when the new area has hospitals, so an earlier
                    // empty result does not leave it showing.
                    if (hospitalList.isEmpty()) {
                        findViewById<TextView>(R.id.no_more).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.no_more).visibility = View.GONE
                    }
                }

                override fun noDataSuccess(result: String) {
                    findViewById<TextView>(R.id.no_more).visibility = View.VISIBLE
                }

                override fun fail(ex: Exception) {

                }

                override fun loginCallBack() {

                }

                override fun requestFail(message: String) {
                }
            })
    }

    override fun getImplLayoutId(): Int {
        // This layout must contain area_recycler, department_recycler and no_more, which onCreate
        // and the callbacks look up by id.
        return R.layout.popup_area
    }

    interface OnItemClickListener {
        fun onItemClick(id: Int, name: String)
    }

    fun setOnItemClick(listener: OnItemClickListener) {
        itemClick = listener
    }
}
