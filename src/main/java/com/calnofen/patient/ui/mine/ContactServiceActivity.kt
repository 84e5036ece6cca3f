/*
 * Feedback form where the user types a question and may attach one picked image, then posts both
 * as type "2" to common/feedback/add. Picking goes through multiPicture; the picker's result
 * returns in onActivityResult, which refills selectList and redraws the grid adapter. selectList
 * is the one list shared by the grid, the full-screen preview and submit. On success the screen
 * closes; otherwise a retry message appears and the form stays.
 */
package com.calnofen.patient.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.util.picture.FullyGridLayoutManager
import com.calnofen.patient.util.picture.GridImageAdapter
import com.calnofen.patient.util.picture.MediaUtil
import com.calnofen.patient.util.picture.multiPicture
import com.calnofen.patient.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_contact_service.*
import java.io.File

/**
 * 联系客服
 * 意见反馈
 */

class ContactServiceActivity : BaseModelActivity() {
    /**
     * Refilled in place on each pick result, never reassigned, so the adapter and preview keep
     * seeing the same list object.
     */
    private val selectList = ArrayList<LocalMedia>()
    /**
     * Assigned in initWidget, called from initView, so onActivityResult and any tap rely on
     * initView having run first.
     */
    private lateinit var adapter: GridImageAdapter

    override fun setContentView(): Int {
        return R.layout.activity_contact_service
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.bar))
        // The activity itself is the listener; taps are handled in onMultiClick below.
        img_recycler.setOnClickListener(this)
        btn_commit.setOnClickListener(this)
        initWidget()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            // The 1 caps the pick at one image, matching setSelectMax(1) on the grid.
            R.id.img_recycler -> multiPicture(this, 1, selectList)//相册选择
            R.id.btn_commit -> submit()
        }
    }

    /**
     * 初始化选择框
     */
    private fun initWidget() {
        // Three columns, laid out vertically.
        val manager = FullyGridLayoutManager(
                this,
                3, FullyGridLayoutManager.VERTICAL, false)
        img_recycler.layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter.setList(selectList)
        adapter.setSelectMax(1)
        img_recycler.adapter = adapter
        adapter.setOnItemClickListener(object :
            GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // With nothing picked, a tap opens no preview.
                if (selectList.isNotEmpty())
                    PictureSelector.create(this@ContactServiceActivity).externalPicturePreview(
                        position,
                        selectList,
                        0
                    )
            }
        })
    }

    /**
     * As a property, this is created when the activity is constructed, before initView calls
     * initWidget, so it is already set when it is handed to the adapter.
     */
    private val onAddPicClickListener = object :
        GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            multiPicture(this@ContactServiceActivity, 1, selectList)//相册选择
        }
    }

    /**
     * 图片选择回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only confirmed results from the picker request are taken; a cancel keeps the previous
        // selection.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val result = PictureSelector.obtainMultipleResult(data)//选择照片返回
            // Cleared and refilled rather than replaced, so every holder of this list sees the new
            // picks.
            selectList.clear()
            selectList.addAll(result)
            adapter.setList(selectList)
            adapter.notifyDataSetChanged()
        }
    }

    private fun submit() {
        // Only a zero-length text is rejected; whitespace such as "  " passes and is sent.
        if (TextUtils.isEmpty(content_edit.text.toString())) {
            ToastUtil.showShort("请输入您的问题")
        } else {
            // An empty progress callback, required by the file overload of params.put.
            val back = object : UIProgressResponseCallBack() {
                override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
            }
            val params = HttpParams()
            params.put("type", "2")
            params.put("content", content_edit.text.toString())
            for (selectImages in selectList) {
                // 没有压缩图时使用原图路径
                val file = File(selectImages.compressPath ?: MediaUtil().getRealPathFromURI(selectImages.path, this))
                if (file.exists()) {
                    params.put("file", file, back)
                } else {
                    // A missing file ends submit here, with no request sent and no message shown.
                    return
                }
            }

            // Success shows a toast and finishes the activity; noDataSuccess and fail both show
            // the retry message and leave the form as it is.
            AsyncEasyHttp.create(this)
                    .params(params)
                    .post("common/feedback/add")
                    .loading(LoadingDialog(this))
                    .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                        override fun success(result: String) {
                            ToastUtil.showShort("新增反馈信息成功！")
                            finish()
                        }

                        override fun noDataSuccess(result: String) {
                            ToastUtil.showShort("新增反馈信息失败，请稍后重试")
                        }

                        override fun fail(ex: Exception) {
                            ToastUtil.showShort("新增反馈信息失败，请稍后重试")
                        }

                        override fun loginCallBack() {}
                    })
        }
    }
}
