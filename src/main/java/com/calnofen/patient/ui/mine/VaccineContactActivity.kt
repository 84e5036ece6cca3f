/*
 * Collects a written question plus at most one picture and posts them as feedback to
 * "common/feedback/add". The picker is opened through multiPicture, and its result comes back in
 * onActivityResult under PictureConfig.CHOOSE_REQUEST. That handler replaces the contents of
 * selectList and refreshes GridImageAdapter. The adapter, the picker, the preview and submit all
 * work on that same list instance, so it is changed in place and never reassigned. On success
 * submit shows a toast and finishes the activity.
 */
package com.calnofen.patient.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import java.io.File

class VaccineContactActivity : BaseModelActivity() {

    /**
     * Handed by reference to the adapter and the picker. Clearing and refilling it, rather than
     * replacing it, keeps them all pointing at the same data.
     */
    private val selectList = mutableListOf<LocalMedia>()
    private var adapter: GridImageAdapter? = null

    /**
     * Runs when the grid's add tile is tapped. It opens the picker with a limit of one and passes
     * the current selection.
     */
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                multiPicture(this@VaccineContactActivity, 1, selectList)
            }
        }

    override fun setContentView(): Int {
        return R.layout.activity_vaccine_contact
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.bar))
        findViewById<RecyclerView>(R.id.img_recycler).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_commit).setOnClickListener(this)
        initWidget()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            com.landetia.dutils.R.id.btn_commit -> submit()
            R.id.img_recycler -> multiPicture(this, 1, selectList)
        }
    }

    /**
     * Sets up a three-column grid capped at one item by setSelectMax(1). Tapping a thumbnail opens
     * a preview starting at the tapped position, and only when something is selected.
     */
    private fun initWidget() {
        val manager: RecyclerView.LayoutManager =
            FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.img_recycler).layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(1)
        findViewById<RecyclerView>(R.id.img_recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                if (selectList.isNotEmpty()) {
                    // 预览图片
                    PictureSelector.create(this@VaccineContactActivity)
                        .externalPicturePreview(position, selectList, 0)
                }
            }
        })
    }

    /**
     * Cancelled or failed picks fail the RESULT_OK check, so the current selection stays as it
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // The local name shadows the field, which is why the field is reached through
                    // this.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    this.selectList.clear()
                    this.selectList.addAll(selectList)
                    adapter!!.setList(this.selectList)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun submit() {
        // TextUtils.isEmpty only checks for zero length, so text made only of spaces still passes
        // and is sent.
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.content_edit).text.toString())) {
            ToastUtil.showShort("请输入您的问题")
            return
        }
        // The upload progress callback ignores every update. It exists only because the file
        // overload of params.put takes one.
        val back = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(
                bytesRead: Long,
                contentLength: Long,
                done: Boolean
            ) {
            }

        }
        val params = HttpParams()
        // Every request from this screen is sent with type "2".
        params.put("type", "2")
        params.put(
            "content",
            findViewById<AppCompatEditText>(R.id.content_edit).text.toString()
        )

        // Takes the compressed path when there is one; otherwise it resolves the real path from
        // the media's path. If any file is missing on disk, submit returns with no request and no
        // message. Each file is added under the same "file" key.
        for (i in selectList.indices) {
            val path = selectList[i].compressPath
                ?: MediaUtil().getRealPathFromURI(selectList[i].path, this)

            val file = File(path)
            if (!file.exists()) {
                return
            }
            params.put("file", file, back)
        }
        // Sends the form with a loading dialog. noDataSuccess and fail show the same failure toast
        // and leave the screen open, so the user can submit again.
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

                override fun loginCallBack() {
                }
            })
    }
}
