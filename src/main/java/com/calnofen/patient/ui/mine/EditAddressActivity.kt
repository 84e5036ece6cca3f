/*
 * Lets a patient create a new delivery address or edit a saved one, then posts it to the server.
 * initView reads an address id from the intent extras: when there is one, getInfo loads the record
 * and fills both the form and the province, city and area fields; otherwise the default switch
 * starts checked. Tapping the area text opens a bottom dialog whose list getRegionList refills
 * from regionId, so successive picks drill down from province to city to area. The title bar's
 * right button runs isNull first and calls addOrUpdateAddress only when every check passes.
 */
package com.calnofen.patient.ui.mine

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.params.AddressUpdateParam
import com.calnofen.patient.model.AddressDetail
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.RegionModel
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_edit_address.*

class EditAddressActivity : BaseModelActivity() {

    // Both are built anew by showBottomDialog, and getRegionList writes into adapter, so region
    // loading depends on the dialog having been opened first.
    private lateinit var adapter: BaseRecyclerAdapter<RegionModel>
    private lateinit var dialog: Dialog

    //地址id
    private var addressId = ""

    // Parent id sent to district/query: "0" asks for the top level, after which it holds the id of
    // the province or city just picked.
    private var regionId = "0"
    // The chosen region comes from getInfo or from dialog picks; isNull requires the three ids to
    // be non-empty, and addOrUpdateAddress sends all six fields.
    private var provinceId = ""
    private var provinceName = ""
    private var cityId = ""
    private var cityName = ""
    private var areaId = ""
    private var areaName = ""

    override fun initView() {
        super.initView()

        intent.extras?.let {
            // A non-empty id puts the screen into edit mode below.
            addressId = it.getString("key id").toString()
        }

        if (addressId.isNotEmpty()) {
            title_bar.setTitleText("编辑地址 ")

            getInfo()
        } else {
            title_bar.setTitleText("新增地址")

            open_default_btn.isChecked = true
        }

        area_txt.setOnClickListener(this)

        // Saving is attempted only when isNull returns false, meaning every field passed
        // validation.
        title_bar.setRightOnClickListener {
            if (!isNull()) {
                addOrUpdateAddress()
            }
        }
    }

    private fun getInfo() {
        val getAddressInfoUrl = "patient/addresses/getInfo"

        val params = HttpParams()
        params.put("addressId", addressId)

        AsyncEasyHttp.create(this).params(params).post(getAddressInfoUrl)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // A TypeToken keeps the generic argument so Gson can build AddressDetail
                    // inside PageBaseModel.
                    val type = object : TypeToken<PageBaseModel<AddressDetail>>() {}.type
                    val rsp = Gson().fromJson<PageBaseModel<AddressDetail>>(result, type)

                    val data = rsp.data

                    receiver_user.setText(data.name)
                    receiver_phone.setText(data.phone)
                    area_txt.text = "${data.provinceName} ${data.cityName} ${data.areaName}"
                    detail_address.setText(data.address)

                    // Only a value of 1 marks the address as default; null or any other number
                    // leaves the switch off.
                    open_default_btn.isChecked = data.isDefault != null && 1 == data.isDefault

                    // Copying the loaded region means a save made without reopening the picker
                    // resends the same province, city and area.
                    provinceId = data.provinceId.toString()
                    provinceName = data.provinceName
                    cityId = data.cityId.toString()
                    cityName = data.cityName
                    areaId = data.areaId.toString()
                    areaName = data.areaName
                }

                // With no record to edit, the screen reports the failure and closes.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("地址信息拉取失败，请稍后重试")
                    finish()
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("地址信息拉取失败，请稍后重试")
                    finish()
                }

                override fun loginCallBack() {}
            })
    }

    private fun getRegionList() {
        val getListUrl = "district/query"

        val params = HttpParams()
        params.put("id", regionId)

        AsyncEasyHttp.create(this).params(params).post(getListUrl)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    val type = object : TypeToken<PageBaseModel<List<RegionModel>>>() {}.type
                    val rsp = Gson().fromJson<PageBaseModel<List<RegionModel>>>(result, type)

                    // initData replaces the list with the children of the current regionId, so
                    // each call shows exactly one level.
                    adapter.initData(rsp.data)
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("区域信息获取失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("区域信息获取失败，请稍后重试")
                }

                override fun loginCallBack() {}
            })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if (v.id == R.id.area_txt) {
            // Resetting to "0" makes every opening start at the province list, even after an
            // earlier drill-down.
            regionId = "0"
            showBottomDialog()
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_edit_address
    }

    /**
     * 底部dialog弹窗
     */
    private fun showBottomDialog() {
        // A new dialog and adapter are created on each opening, replacing the fields set by the
        // previous one.
        dialog = Dialog(this, R.style.DialogTheme)
        val view = View.inflate(this, R.layout.region_bottom_dialog, null)
        dialog.setContentView(view)
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle) //设置窗口弹出动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dialog can only be dismissed with the close button or by completing an area pick.
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<ImageView>(R.id.close).setOnClickListener { dialog.dismiss() }

        val data = mutableListOf<RegionModel>()

        adapter = object : BaseRecyclerAdapter<RegionModel>(
            this,
            data,
            R.layout.item_region
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: RegionModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.title, bean.name)
            }
        }
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // The first load uses the regionId that onMultiClick has just set to "0".
        getRegionList()

        val provinceTxt = dialog.findViewById<TextView>(R.id.province_txt)
        val cityTxt = dialog.findViewById<TextView>(R.id.city_txt)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<RegionModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                bean: RegionModel?,
                position: Int
            ) {
                // The level of a pick is inferred from which labels are filled. With the province
                // label empty, the pick is a province; with only the city label empty, a city;
                // with both filled, an area, which completes the choice. For example, picking a
                // province with id 11 sets regionId to "11" and reloads the list with that
                // province's cities.
                if (provinceTxt.text.toString().isEmpty()
                    || cityTxt.text.toString().isEmpty()) {
                    if (provinceTxt.text.toString().isEmpty()) {
                        provinceTxt.text = (bean!!.name)
                        provinceId = bean.id.toString()
                        provinceName = bean.name
                        // the city and area of another province no longer count until picked again
                        cityId = ""
                        areaId = ""
                    } else {
                        cityTxt.text = (bean!!.name)
                        cityId = bean.id.toString()
                        cityName = bean.name
                        areaId = ""
                    }
                    // The picked id becomes the parent for the next level's list.
                    regionId = bean.id.toString()
                    getRegionList()
                } else {
                    // The area pick writes all three names into the form and closes the dialog.
                    area_txt.text = "${provinceTxt.text.toString()} ${cityTxt.text.toString()} ${bean!!.name}"
                    areaId = bean.id.toString()
                    areaName = bean.name
                    dialog.dismiss()
                }
            }
        })

        // Tapping the province label clears both labels and goes back to the top level; the stored
        // ids stay unchanged until new picks overwrite them.
        dialog.findViewById<TextView>(R.id.province_txt).setOnClickListener {
            provinceTxt.text = ""
            cityTxt.text = ""
            regionId = "0"
            getRegionList()
        }
        // Tapping the city label clears only the city and reloads the cities of the stored
        // provinceId.
        dialog.findViewById<TextView>(R.id.city_txt).setOnClickListener {
            cityTxt.text = ""
            regionId = provinceId
            getRegionList()
        }
        dialog.show()
    }

    /**
     * 新增/更新收货地址
     */
    private fun addOrUpdateAddress() {
        val param = AddressUpdateParam()

        // An existing id selects the update endpoint and is also sent as param.id; without one the
        // record is saved as new.
        val url = if (addressId.isNotEmpty()) "patient/addresses/update" else "patient/addresses/save"

        if (addressId.isNotEmpty()) param.id = addressId
        param.name = receiver_user.text.toString()
        param.phone = receiver_phone.text.toString()
        param.address = detail_address.text.toString()
        // The server receives the default flag as the string "1" or "0".
        if (open_default_btn.isChecked) {
            param.isDefault = "1"
        } else {
            param.isDefault = "0"
        }
        param.provinceId = provinceId
        param.provinceName = provinceName
        param.cityId = cityId
        param.cityName = cityName
        param.areaId = areaId
        param.areaName = areaName

        // Unlike getInfo, which sends form HttpParams, the whole AddressUpdateParam object goes
        // out as the request body through executeBody.
        AsyncEasyHttp.create(this).requestBody(param).loading(LoadingDialog(this))
            .post(url).executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    ToastUtil.showShort("地址信息保存成功！")

                    // Result code 200 tells the calling screen that an address was saved.
                    setResult(200)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    // On failure the screen stays open, so the user can retry without losing what
                    // they entered.
                    ToastUtil.showShort("地址信息保存失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("地址信息保存失败，请稍后重试")
                }

                override fun loginCallBack() {}
            })
    }

    /**
     * 判空
     */
    private fun isNull(): Boolean {
        // Checks run in this order, and the first failure shows its toast and returns true: name,
        // phone (non-empty and accepted by StringUtil.phone), all three region ids, then the
        // detail address.
        if (receiver_user.text.toString().isEmpty()) {
            ToastUtil.showShort("请输入收货人姓名")
            return true
        }
        if (receiver_phone.text.toString().isEmpty()
            || !StringUtil.phone(receiver_phone.text.toString())) {
            ToastUtil.showShort("请输入正确的手机号码")
            return true
        }
        // A province pick clears cityId and areaId, so a drill-down that stopped before the area
        // level fails here.
        if (provinceId.isEmpty()
            || cityId.isEmpty()
            || areaId.isEmpty()) {
            ToastUtil.showShort("请选择所在地区")
            return true
        }
        if (detail_address.text.toString().isEmpty()) {
            ToastUtil.showShort("请输入详细地址")
            return true
        }
        return false
    }
}
