/*
 * Lets the patient type a question for a pharmacist, attach at most one picture or video, and post
 * both as a form. initView wires the controls and calls initWidget, which builds the grid adapter
 * over selectList. The picker opens from the grid's add action or a recycler tap, and
 * onActivityResult copies the picked media back into selectList. submit then reads the text and
 * selectList, sends them, and closes the screen once the server reports success.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.landetia.utils.ToastUtil
import com.landetia.utils.JsonUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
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
import com.landetia.Constant

class PharmacistConsultationActivity : BaseModelActivity() {

    /**
     * Holds the chosen media. It is the same list handed to the adapter, and both the preview and
     * submit read it.
     */
    private val selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Set in initWidget, so onActivityResult relies on initView having run first.
     */
    private lateinit var adapter: GridImageAdapter

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById<View>(R.id.bar))
        findViewById<RecyclerView>(R.id.img_recycler).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_commit).setOnClickListener(this)
        findViewById<BaseTitleBar>(R.id.title_bar).setRightOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PharmacistConsultationActivity, PharmacistConsultationListActivity::class.java)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        })
        initWidget()
    }

    /**
     * The recycler and the commit button both use this activity as their listener, so their taps
     * arrive here by view id.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            // Tapping the recycler opens the picker with the same limit of one that the add action
            // uses.
            R.id.img_recycler -> {
                //添加图片 视频选择
                multiPicture(this, 1, selectList);
            }
            R.id.btn_commit -> {
                submit()
            }
        }
    }

    /**
     * 初始化图片、视频选择控件
     */
    private fun initWidget() {
        val manager = FullyGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.img_recycler).setLayoutManager(manager)
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter.setList(selectList);
        // The cap of one matches the limit passed to multiPicture, so the grid and the picker
        // agree on how many items can be chosen.
        adapter.setSelectMax(1)
        findViewById<RecyclerView>(R.id.img_recycler).setAdapter(adapter)
        adapter.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                if (selectList.isNotEmpty()) {
                    PictureSelector.create(this@PharmacistConsultationActivity)
                            .externalPicturePreview(position, selectList, 0)
                }
            }

        })

    }

    /**
     * 添加图片点击监听
     */
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        // Created by the property initializer, so it already exists when initWidget hands it to
        // the adapter, even though it is declared below that method.
        override fun onAddPicClick() {
            //点击添加
            multiPicture(this@PharmacistConsultationActivity, 1, selectList)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片、视频选择结果回调
            val result = PictureSelector.obtainMultipleResult(data);

            // Replacing rather than appending makes selectList hold exactly the latest pick, so
            // choosing again swaps the attachment instead of adding a second one.
            selectList.clear()
            selectList.addAll(result)
            adapter.setList(selectList);
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * 提交反馈
     */
    private fun submit(){
        // Only zero-length text is rejected here; text made only of spaces passes this check.
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.content_edit).text.toString())) {
            ToastUtil.showShort("请输入您的问题")
            return
        }
        // Passed with each file, but it reports no progress.
        val back: UIProgressResponseCallBack = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

            }
        }
        val params = HttpParams()
        params.put("content", findViewById<AppCompatEditText>(R.id.content_edit).text.toString())
        for (media in selectList) {
            // The compressed copy is preferred; without one, the stored path is resolved to a real
            // file path through MediaUtil.
            var path =
                    media?.compressPath
            if (path == null) path = MediaUtil().getRealPathFromURI(media?.path, this)
            val file = File(path)
            // A missing file ends submit before any request is built, so nothing is posted.
            if (!file.exists()) {
                return
            }
            // Every file goes under the same "file" key; with the cap of one, there is at most one
            // such part.
            params.put("file", file, back)
        }
        AsyncEasyHttp.create(this).params(params).post("patient/yaoshi/feed/back/save").loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                        // On success the server's message is shown and the form closes.
                        finish()
                    }

                    // In this case the server message is shown but the form stays open, so the
                    // text and attachment remain for another try.
                    override fun noDataSuccess(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }

                })

    }

    override fun setContentView(): Int = R.layout.activity_pharmacist_consultation
}
