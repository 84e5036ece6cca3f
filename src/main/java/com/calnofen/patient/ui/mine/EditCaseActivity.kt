/*
 * Lets a patient create a new medical case or edit an existing one, with a name, a linked visit
 * card and up to nine images. initView reads the case id from the launching intent. When an id is
 * present it locks the name field and loads the case through getInfo; otherwise it shows the card
 * picker. Images live in selectList, which the grid adapter, the picker and the preview all share.
 * Server-loaded images are also kept in oldImage and tagged with a fileName prefix, so
 * addOrUpdateCase sends their ids instead of uploading them again. The title bar's right button
 * runs addOrUpdateCase, which posts to the save or update endpoint and closes the screen with
 * result 200 on success.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.landetia.utils.JsonUtil
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.CaseDetail
import com.calnofen.patient.model.PageBaseModel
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
import kotlinx.android.synthetic.main.activity_edit_case.*
import java.io.File

class EditCaseActivity:BaseModelActivity() {

    /**
     * Empty means a new case. Set from the "key id" extra, it decides the title, field locking,
     * endpoint and which parameters are sent.
     */
    private var medicalId = ""
    private var adapter: GridImageAdapter? = null
    /**
     * Current images in display order. The adapter holds this same list object, so it is cleared
     * and refilled, never replaced.
     */
    private val selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Images loaded from the server in getInfo; only isImageChange reads it, as the baseline for
     * detecting edits.
     */
    private val oldImage: MutableList<LocalMedia> = ArrayList()
    /**
     * Visit card member id returned by ClinicCardManageActivity; it is checked and sent only when
     * creating a case.
     */
    private var rescueCardMemberId = ""

    override fun setContentView(): Int {
        return R.layout.activity_edit_case
    }

    override fun initView() {
        super.initView()

        intent.extras?.let {
            medicalId = it.getString("key id").toString()
        }

        patient_txt.isClickable = false
        patient_txt.isEnabled = false

        // The update request sends no name or card id, so in edit mode both fields are locked and
        // the card picker is hidden.
        if (!TextUtils.isEmpty(medicalId)) {
            title_bar.setTitleText("编辑病历")
            name_edit.isClickable = false
            name_edit.isEnabled = false

            patient_txt.isEnabled = false
            patient_txt.isClickable = false

            patient_choose.visibility = View.GONE
            getInfo()
        } else {
            title_bar.setTitleText("新增病历")
            patient_choose.visibility = View.VISIBLE
            ll_patient.visibility = View.VISIBLE
            patient_ll.visibility = View.VISIBLE
        }
        img_recycler.setOnClickListener(this)
        initWidget()
        // Both branches call addOrUpdateCase, which itself chooses the endpoint from medicalId.
        title_bar.setRightOnClickListener(View.OnClickListener {
            if (TextUtils.isEmpty(medicalId)) {
                addOrUpdateCase()
            } else {
                addOrUpdateCase()
            }
        })
        patient_choose.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)

        when (v.id) {
            R.id.patient_choose -> {
                //跳转到就诊卡
                val bundle2 = Bundle()
                bundle2.putBoolean("fromChoose",true)
                val intent_clinic = Intent(this, ClinicCardManageActivity::class.java)
                intent_clinic.putExtras(bundle2)
                // Request code 1; onActivityResult reads the chosen card only when this screen
                // returns result code 200.
                startActivityForResult(intent_clinic, 1)
            }
            R.id.btnSubmit -> {
               //选取照片
                multiPicture(this@EditCaseActivity, 9, selectList)
            }
        }
    }

    /**
     * Tapping the add cell opens the picker with the same cap of 9 and the current selection.
     */
    private val onAddPicClickListener =
        GridImageAdapter.onAddPicClickListener {
       //选取照片
            multiPicture(this@EditCaseActivity, 9, selectList)
        }

    private fun initWidget() {
        // Three columns laid out vertically.
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        img_recycler.setLayoutManager(manager)
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(9)
        img_recycler.setAdapter(adapter)
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // The position indexes selectList directly, because the adapter displays that
                // list.
                if (selectList.isNotEmpty()) {
                    //预览图片
                    PictureSelector.create(this@EditCaseActivity)
                        .externalPicturePreview(position, selectList, 0)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns the whole new selection, so the list is cleared and refilled rather
        // than appended to.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) { //图片选择结果回调
            val list = PictureSelector.obtainMultipleResult(data)

            selectList.clear()
            selectList.addAll(list)

            adapter!!.setList(selectList)
            adapter!!.notifyDataSetChanged()
        }
        if (1 == requestCode && 200 == resultCode) {
            rescueCardMemberId = data?.getStringExtra("key id").toString()
            patient_txt.setText(data?.getStringExtra("key patient name").toString())
        }
    }

    private fun getInfo() {
        val params = HttpParams()
        params.put("medicalId", medicalId)
        AsyncEasyHttp.create(this)
            .params(params)
            .post("patient/medicals/getPatientMedicalInfo")
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {}

                override fun success(result: String) {
                    // The case detail arrives inside PageBaseModel's data field.
                    val model: PageBaseModel<CaseDetail> =
                        Gson().fromJson(
                            result,
                            object : TypeToken<PageBaseModel<CaseDetail>>() {}.type
                        )
                    val detail = model.data
                    name_edit.setText(detail.name)
                    // The card row is hidden when the case has no linked card name.
                    if (TextUtils.isEmpty(detail.rescueName)) {
                        ll_patient.visibility = View.GONE
                        patient_ll.visibility = View.GONE
                    } else {
                        ll_patient.visibility = View.VISIBLE
                        patient_ll.visibility = View.VISIBLE
                        patient_txt.setText(detail.rescueName)
                    }

                    selectList.clear()
                    for (item in detail.list) {
                        val localMedia = LocalMedia()
                        // This prefix marks the entry as a server image. addOrUpdateCase and
                        // isImageChange recognise it and use its id instead of a file.
                        localMedia.fileName = "hyys_patient_" + detail.id
                        localMedia.id = item.id!!.toLong()
                        localMedia.path = item.url
                        selectList.add(localMedia)
                        oldImage.add(localMedia)
                    }
                    adapter!!.setList(selectList)
                    adapter!!.notifyDataSetChanged()
                }

                // Both noDataSuccess and fail close the screen, because editing cannot go on
                // without the loaded details.
                override fun noDataSuccess(result: String) {
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                    finish()
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                    finish()
                }
            })
    }

    private fun addOrUpdateCase() {
        // A card is required only when creating; in edit mode medicalId is set, so this check
        // passes.
        if (TextUtils.isEmpty(medicalId) && TextUtils.isEmpty(rescueCardMemberId)) {
            ToastUtil.showShort("请选择就诊卡")
            return
        }
        if (TextUtils.isEmpty(name_edit.text.toString())) {
            ToastUtil.showShort("请输入病历名称")
            return
        }
        // putFileParams needs a progress callback; this one ignores progress.
        val proCallBack: UIProgressResponseCallBack =
            object : UIProgressResponseCallBack() {
                override fun onUIResponseProgress(
                    bytesWrite: Long,
                    contentLength: Long,
                    done: Boolean
                ) {
                }
            }
        val fileList: MutableList<File> = java.util.ArrayList()
        val ids: MutableList<String> = java.util.ArrayList()
        val params = HttpParams()
        // Example: if two server images are kept and one new picture is added, the two ids go to
        // ids and the new picture's file goes to fileList.
        if (isImageChange()) {
            val mediaUtil = MediaUtil()
            for (localMedia in selectList) {
                if (!TextUtils.isEmpty(localMedia.fileName) && localMedia.fileName.contains("hyys_patient_")) {
                    ids.add(localMedia.id.toString())
                } else {
                    // Prefers the compressed output and falls back to resolving the media path to
                    // a real file path.
                    var realFile = localMedia.compressPath
                    if (realFile == null) {
                        realFile = mediaUtil.getRealPathFromURI(localMedia.path, this)
                    }
                    val file = File(realFile)
                    // A missing file ends the whole submission with no request and no message.
                    if (!file.exists()) {
                        return
                    }
                    fileList.add(file)
                }
            }
            if (!fileList.isNullOrEmpty()) {
                params.putFileParams("fileList", fileList, proCallBack)
            }
            if (!ids.isNullOrEmpty()) {
                // The kept server image ids are joined by StringUtil.listToString into a single
                // value.
                params.put("imgIds", StringUtil.listToString(ids))
            }
        } else {
            // Sent instead of any file or id parameters when isImageChange reports no change.
            params.put("updateImage", "1")
        }
        var url = ""
        // An update sends only the case id plus image parameters; a create also sends the name and
        // card member id.
        if (!TextUtils.isEmpty(medicalId)) {
            url = "patient/medicals/updateMedical"
            params.put("medicalId", medicalId)
        } else {
            url = "patient/medicals/saveMedical"
            params.put("name", name_edit.text.toString())
            params.put("rescueCardMemberId", rescueCardMemberId)
        }
        AsyncEasyHttp.create(this)
            .params(params)
            .post(url)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {}

                // On success the screen reports result code 200 and closes.
                override fun success(result: String) {
                    ToastUtil.showShort("提交成功")
                    setResult(200)
                    finish()
                }

                // Shows the server's message but leaves the screen open, so the user can correct
                // the input and submit again.
                override fun noDataSuccess(result: String) {
                    val model =
                        JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }
            })
    }

    /**
     * Reports a change when the count differs or when some current entries are not server images.
     * Example: with 3 old images, removing one and adding a local one leaves 3 entries with
     * remoteNum 2, so the result is true. Reordering the same server images returns false. A new
     * case with no images compares 0 with 0 and also returns false.
     */
    private fun isImageChange(): Boolean {
        if (oldImage.size != selectList.size) {
            return true
        } else {
            var remoteNum = 0
            for (localMedia in selectList) {
                if (localMedia.fileName.contains("hyys_patient_")) {
                    remoteNum++
                }
            }
            if (oldImage.size != remoteNum) {
                return true
            }
        }
        return false
    }
}
