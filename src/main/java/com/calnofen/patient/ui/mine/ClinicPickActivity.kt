/*
 * Shows the user's clinic cards from "rescue/card/list" in a ClinicPickView and records which card
 * the user picks. The title bar's right button then forwards the order extras this screen was
 * started with, plus the picked card id, to the next order step. Order type "2" opens
 * ImgOrderCommitActivity and "3" or "4" opens TelServiceTimeActivity, both under request code 2;
 * any other type starts nothing. Adding a card opens EditClinicCardActivity under request code 1.
 * A 200 result for code 1 clears the pick and reloads, while a 200 result for code 2 closes this
 * screen.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncEasyHttp.EasyHttpCallBack
import com.calnofen.patient.model.ClinicCardModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.ui.find.ImgOrderCommitActivity
import com.calnofen.patient.ui.find.TelServiceTimeActivity
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.ClinicPickView
import kotlinx.android.synthetic.main.activity_clinic_pick.*

class ClinicPickActivity : BaseModelActivity() {
    // Stays null only when there are no extras at all.
    private var type: String? = null
    // Cards from the last successful load; the pick callback reads it by position.
    internal var dataList: MutableList<ClinicCardModel> = ArrayList()
    // Id of the picked card as a string; an empty value means nothing is picked, which blocks the
    // forward step.
    internal var rescueCardMemberId = ""
    override fun initView() {
        super.initView()
        // Stays in the loading state until getList reports success, no data or an error.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList()
            }
        })
    }

    override fun initData() {
        super.initData()
        val bundle = intent.extras
        if (bundle != null) {
            // If the key is absent, the template stores the text "null" rather than null.
            type = "${bundle.getString("key order type")}"
        }
        getList()
        title_bar.setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing is forwarded until a card has been picked.
                if (TextUtils.isEmpty(rescueCardMemberId)) {
                    ToastUtil.showShort("请先选择就诊人信息")
                } else {
                    // Order details come from this activity's own launch extras; without extras
                    // the button does nothing.
                    val bundle1 = intent.extras
                    if (bundle1 != null) {
                        val bundle = Bundle()
                        // Each forwarded value goes through a string template, so a missing key
                        // arrives downstream as the string "null".
                        bundle.putString(
                            "key order team id",
                            "${bundle1.getString("key order team id")}"
                        )
                        bundle.putString(
                            "key order doctor id",
                            "${bundle1.getString("key order doctor id")}"
                        )
                        bundle.putString(
                            "key order target name",
                            "${bundle1.getString("key order target name")}"
                        )
                        bundle.putString(
                            "key order type id",
                            "${bundle1.getString("key order type id")}"
                        )
                        bundle.putString(
                            "key order team type id",
                            "${bundle1.getString("key order team type id")}"
                        )
                        bundle.putString(
                            "key order price",
                            "${bundle1.getString("key order price")}"
                        )
                        bundle.putString(
                            "key order name",
                            "${bundle1.getString("key order name")}"
                        )
                        bundle.putString(
                            "key order type",
                            "${bundle1.getString("key order type")}"
                        )
                        // The picked card id is the only value this screen adds to the forwarded
                        // extras.
                        bundle.putString(
                            "key rescue card member id",
                            rescueCardMemberId
                        )
                        // Routing reads the raw extra, not the templated copy, so a missing key
                        // matches no branch and nothing starts.
                        when (bundle1.getString("key order type")) {
                            "2" -> {
                                val intent = Intent(
                                    this@ClinicPickActivity,
                                    ImgOrderCommitActivity::class.java
                                )
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 2)
                            }
                            "3", "4" -> {
                                val intent = Intent(
                                    this@ClinicPickActivity,
                                    TelServiceTimeActivity::class.java
                                )
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 2)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun getList() {
        // Same endpoint as the card management screen, but the body is parsed into ClinicCardModel
        // items.
        AsyncEasyHttp.create(this).post("rescue/card/list").execute(object : EasyHttpCallBack {
            override fun success(msgJson: String) {
                loading_view.setStatue(BaseNetView.GONE)
                // Cleared first so that a reload replaces the old cards rather than adding to
                // them.
                dataList.clear()
                val model = Gson().fromJson<PageBaseModel<List<ClinicCardModel>>>(
                    msgJson,
                    object : TypeToken<PageBaseModel<List<ClinicCardModel>>>() {
                    }.type
                )
                // The picker callback is registered again on every non-empty load; on null or
                // empty data this code sets no callback, shows the no-data state and hides the
                // picker.
                if (model.data != null && model.data.isNotEmpty()) {
                    recycler.visibility = View.VISIBLE
                    dataList.addAll(model.data)
                    recycler.setList(dataList)
                    recycler.setCallback(object : ClinicPickView.Callback {
                        override fun onAddClick() {
                            startActivityForResult(
                                Intent(this@ClinicPickActivity, EditClinicCardActivity::class.java),
                                1
                            )
                        }

                        // The position indexes dataList, the same list passed to setList above.
                        override fun onItemPick(position: Int) {
                            rescueCardMemberId = dataList[position].id.toString()
                        }
                    })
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
        return R.layout.activity_clinic_pick
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new or edited card under code 1 may change the list, so the previous pick is dropped
        // and must be made again after the reload.
        if (1 == requestCode && 200 == resultCode) {
            rescueCardMemberId = ""
            getList()
        }
        // A completed order step under code 2 closes this picker as well.
        if (2 == requestCode && 200 == resultCode) {
            finish()
        }
    }
}
