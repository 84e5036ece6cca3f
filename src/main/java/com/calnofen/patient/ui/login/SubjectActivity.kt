/*
 * Lets the user either pick a department label from a server-loaded list or type a search word,
 * then passes that choice on. initView reads the launch flags and sets up the search box. initData
 * sets up the list and calls getData, and the adapter's callbacks built there decide where a pick
 * goes. When isFirst is true, a choice opens FindSubjectActivity; otherwise it is returned to the
 * caller with result code 200. onActivityResult relays a 200 result from a screen this one
 * launched back to its own caller.
 */
package com.calnofen.patient.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.adpater.SubjectAdapter
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.SubjectModel
import com.calnofen.patient.model.TagModel
import com.calnofen.patient.ui.find.FindSubjectActivity
import com.calnofen.patient.ui.find.SubjectListActivity
import com.calnofen.patient.widget.BaseNetView

import kotlinx.android.synthetic.main.activity_subject.*

import java.io.Serializable
import com.landetia.Constant

class SubjectActivity : BaseModelActivity() {

    private lateinit var adapter: SubjectAdapter

    /**
     * Set only from the launch extras. It picks the branch for both a search and a label pick:
     * launch FindSubjectActivity when true, or hand the choice back through setResult when false.
     */
    private var isFirst = false

    override fun setContentView(): Int {
        return R.layout.activity_subject
    }

    override fun initView() {
        super.initView()
        // If the activity was started without extras, isFirst stays false, so every choice is
        // returned to the caller.
        val bundle1 = intent.extras
        if (bundle1 != null) {
            isFirst = bundle1.getBoolean("key first select subject", false)
            search_content_edit.setText(bundle1.getString("key search word"))
        }
        search_content_edit.isFocusable = true
        search_content_edit.isFocusableInTouchMode = true
        // Only the IME search action is handled here. Returning true consumes it, and returning
        // false for any other action leaves it to the default handling.
        search_content_edit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                // Empty input shows a toast and keeps the screen open. Non-empty input sends empty
                // subject id and name strings, so the receiver gets the search word alone.
                if (!TextUtils.isEmpty(search_content_edit.text.toString())) {
                    if (isFirst) {
                        val bundle = Bundle()
                        bundle.putString("key subject id", "")
                        bundle.putString("key subject name", "")
                        bundle.putString("key search word", search_content_edit.text.toString())
                        this.startActivityForResult(
                                Intent(this, FindSubjectActivity::class.java).putExtras(bundle),
                                Constant.RequestCode.REQUEST_CODE_NEW
                        )
                    } else {
                        this.setResult(200, Intent().apply {
                            putExtra("key subject id", "")
                            putExtra("key subject name", "")
                            putExtra("key search word", search_content_edit.text.toString())
                        })
                    }
                    // Runs in both branches, so this screen closes whether it launched the next
                    // screen or set a result.
                    finish()
                } else {
                    ToastUtil.showShort("搜索内容不能为空")
                }
                true
            } else {
                false
            }
        }
        StatusBarUtil.setFakeBar(this, subject_bar)
        subject_back_img.setOnClickListener(this)
        // 0: loading
        loading_view.setStatue(BaseNetView.LOADING)
        // The retry button reruns the same request, which resets loading_view from whatever error
        // state it was in.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })
    }

    override fun initData() {
        super.initData()
        // The layout manager is attached before getData, so the adapter set in the success
        // callback has a configured list to bind to.
        subject_recycler.layoutManager = LinearLayoutManager(this)
        getData()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.subject_back_img -> {
                finish()
            }
            else -> {
            }
        }
    }

    private fun getData() {
        // Maps each outcome to a loading_view state. Success hides the loader, then shows the
        // list, or NO_DATA when data is null or empty. noDataSuccess shows ERROR_DATA, fail shows
        // ERROR_NETWORK, and loginCallBack does nothing.
        AsyncEasyHttp.create(this).post("patient/my/doctors/getDepartmentLabelList").execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                loading_view.setStatue(BaseNetView.GONE)
                val model = JsonUtil.toObject(result, SubjectModel::class.java)
                if (model.data != null && model.data.isNotEmpty()) {
                    // A new adapter is built on every successful load, for example after a retry,
                    // and replaces the previous one on the list.
                    adapter = SubjectAdapter(MyApplication.getContext(), model.data)
                    subject_recycler.adapter = adapter
                    adapter.setOnMoreClickListener(object : SubjectAdapter.OnMoreClickListener {
                        // typeId is converted to a string so the extras have the same shape as in
                        // the search path. For example, id 7 is sent as "7" with its label name
                        // and the current search text.
                        override fun onItemClick(typeId: Int, typeName: String) {
                            if (isFirst) {
                                val bundle = Bundle()
                                bundle.putString("key subject id", typeId.toString())
                                bundle.putString("key subject name", typeName)
                                bundle.putString("key search word", search_content_edit.text.toString())
                                this@SubjectActivity.startActivityForResult(
                                        Intent(this@SubjectActivity, FindSubjectActivity::class.java).putExtras(bundle),
                                        Constant.RequestCode.REQUEST_CODE_NEW
                                )
                            } else {
                                this@SubjectActivity.setResult(200, Intent().apply {
                                    putExtra("key subject id", typeId.toString())
                                    putExtra("key subject name", typeName)
                                    putExtra("key search word", search_content_edit.text.toString())
                                })
                            }
                            finish()
                        }

                        // Opens SubjectListActivity with the group name, image URL and its child
                        // tags. The cast to Serializable throws ClassCastException unless the
                        // list's runtime type is serializable. That screen's 200 result comes back
                        // through onActivityResult.
                        override fun onMore(items: List<TagModel>, fatherName: String, imgUrl: String) {
                            val bundle = Bundle()
                            bundle.putString("key type name", fatherName)
                            bundle.putString("key type img", imgUrl)
                            bundle.putSerializable("key data list", items as Serializable)
                            this@SubjectActivity.startActivityForResult(
                                    Intent(this@SubjectActivity, SubjectListActivity::class.java).putExtras(bundle),
                                    1
                            )
                        }
                    })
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

            override fun loginCallBack() {
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with result 200 is relayed. Id and name are copied from the child's
        // data and become null if data is null. The search word always comes from this screen's
        // own field. Other result codes leave this screen open.
        if (200 == resultCode) {
            val bundle = Bundle()
            bundle.putString("key subject id", data?.getStringExtra("key subject id"))
            bundle.putString("key subject name", data?.getStringExtra("key subject name"))
            bundle.putString("key search word", search_content_edit.text.toString())
            this.setResult(200, Intent().putExtras(bundle))
            finish()
        }
    }
}
