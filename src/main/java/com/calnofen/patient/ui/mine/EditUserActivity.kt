/*
 * Lets the patient edit their profile: name, birth date, sex and avatar. `initView` wires the
 * click and radio listeners and shows the loading view. `initData` fetches the profile through
 * `userInfo`, reads the stored phone and builds the date picker. The fetched profile and the
 * user's input meet in the views and in the `sex`, `phone` and `imgPath` fields. An image chosen
 * in the picker activity comes back through `onActivityResult` into `imgPath`. Submit runs
 * `checkNull` first; when it passes, `commit` posts everything as one form and closes the screen
 * on success.
 */
package com.calnofen.patient.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.LineEditText
import com.landetia.views.roundeview.roundimage.RoundedImageView
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PatientInfo
import com.calnofen.patient.util.initBirthPicker
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.picture.MediaUtil
import com.calnofen.patient.util.picture.intentCamera
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.model.HttpParams
import java.io.File

class EditUserActivity : BaseModelActivity() {

    /**
     * Assigned in `initTime` during `initData`, so a tap on `birth_txt` must come after that or
     * `show()` hits an uninitialised `lateinit`.
     */
    private lateinit var pickerView: TimePickerView
    /**
     * 0 means no sex chosen, 1 boy, 2 girl; written by the radio listener and by the loaded
     * profile, and `checkNull` rejects 0.
     */
    private var sex: Int = 0
    /**
     * Read from preferences in `initData` and sent back unchanged in `commit`; the screen never
     * edits it.
     */
    private var phone: String = ""
    /**
     * Empty means no new avatar was picked, so `commit` sends no file part.
     */
    private var imgPath: String = ""

    override fun setContentView(): Int {
        return R.layout.activity_edit_user
    }

    override fun initView() {
        super.initView()

        findViewById<RoundedImageView>(R.id.register_avatar_img).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.birth_txt).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Maps the checked button to the code the server uses; any other id, such as a
                // cleared group (-1), resets to 0.
                sex = when (checkedId) {
                    R.id.boy_button -> 1
                    R.id.girl_button -> 2
                    else -> 0
                }
            }
        })

        // LOADING is set before the request; the callbacks then set GONE, ERROR_DATA or ERROR_NETWORK.
        // Reload goes back to LOADING before fetching again.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view)
            .setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
                    userInfo()
                }
            })
    }

    override fun initData() {
        super.initData()
        userInfo()
        phone = PreferenceManager.getString("user phone")
        initTime()
    }

    private fun initTime() {
        // The chosen date is written straight into `birth_txt` as text, e.g. 5 March 1990 becomes
        // "1990-03-05", and `commit` later sends that text as the birthday.
        pickerView = initBirthPicker(this, "请选择出生日期", OnTimeSelectListener { date, v ->
            findViewById<AppCompatTextView>(R.id.birth_txt).text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
        })


    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.register_avatar_img -> {
                // The chosen image returns through `onActivityResult`, which handles the
                // `PictureConfig.CHOOSE_REQUEST` code.
                intentCamera(this)
            }
            R.id.birth_txt -> {
                pickerView.show()
            }
            R.id.submit_btn -> {
                // `checkNull` returns true when something is missing, so the form is posted only
                // after every check passes.
                if (!checkNull()) {
                    commit()
                }
            }
        }
    }

    private fun userInfo() {
        AsyncEasyHttp.create(this)
            .post("patient/info/queryByUserId")
            .cacheKey("patient/info/queryByUserId")
            .cacheMode(CacheMode.CACHEANDREMOTEDISTINCT)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(data: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    // The `!!` throws if the reply cannot be parsed into `PatientInfo`.
                    val result = JsonUtil.toObject(data, PatientInfo::class.java)!!


                    GlideUtil.glideAvatar(
                        findViewById(R.id.register_avatar_img),
                        result.data.ossHeadimgurl
                    )

                    findViewById<LineEditText>(R.id.name_txt).setText(result.data.name)
                    findViewById<AppCompatTextView>(R.id.birth_txt).text =
                        if (TextUtils.isEmpty(result.data.birthday)) "请选择出生日期" else result.data.birthday
                    // Checking a radio button fires the listener above, which writes the same code
                    // back into `sex`. A value other than 1 or 2 leaves the radios untouched while
                    // `sex` keeps the server value.
                    sex = result.data.sex
                    when (sex) {
                        1 -> findViewById<RadioGroup>(R.id.radio_group).check(R.id.boy_button)
                        2 -> findViewById<RadioGroup>(R.id.radio_group).check(R.id.girl_button)
                        else -> Unit
                    }
                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(e: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }
            })

    }

    private fun checkNull(): Boolean {
        // Checks run in the order name, birth date, sex and stop at the first failure with its
        // toast; text equal to the prompt string counts as empty.
        if (TextUtils.isEmpty(findViewById<LineEditText>(R.id.name_txt).text.toString())
            || "请输入姓名" == findViewById<LineEditText>(R.id.name_txt).text.toString()
        ) {
            ToastUtil.showShort("请输入姓名")
            return true
        }
        if (TextUtils.isEmpty(findViewById<AppCompatTextView>(R.id.birth_txt).text.toString())
            || "请选择出生日期" == findViewById<AppCompatTextView>(R.id.birth_txt).text.toString()
        ) {
            ToastUtil.showShort("请选择出生日期")
            return true
        }
        if (sex == 0) {
            ToastUtil.showShort("请选择性别")
            return true
        }
        return false
    }

    private fun commit() {
        // Passed along with the avatar file part; its handler does nothing with the progress
        // values.
        val progressCallback = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

            }
        }

        val httpParams = HttpParams()
        httpParams.put("name", findViewById<LineEditText>(R.id.name_txt).text.toString())
        // Sent as displayed, either the picker's yyyy-MM-dd form or the server's own string when
        // no new date was picked.
        httpParams.put("birthday", findViewById<AppCompatTextView>(R.id.birth_txt).text.toString())
        httpParams.put("sex", sex.toString())
        httpParams.put("phone", phone)
        // If a picked image path no longer points to a file, the method returns without sending
        // anything or showing a message.
        if (imgPath.isNotEmpty()) {
            val file = File(imgPath)
            if (file.exists()) {
                httpParams.put("file", file, file.name, progressCallback)
            } else {
                return
            }
        }


        AsyncEasyHttp.create(this)
            .post("patient/info/update")
            .params(httpParams)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(data: String) {
                    // Result code 200 tells the calling screen that the profile was saved.
                    setResult(200)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("信息提交失败，请稍后重试")
                }

                override fun fail(e: Exception) {
                    ToastUtil.showShort("信息提交失败，请稍后重试")
                }

                override fun loginCallBack() {
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for the image chooser are handled; cancelled picks leave
        // `imgPath` as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val localMedia = PictureSelector.obtainMultipleResult(data)
                    if (localMedia.size > 0) {
                        // The compressed copy is used when present; otherwise the original path is
                        // resolved through `MediaUtil`. Only the first selected item is used.
                        imgPath = localMedia[0].compressPath
                            ?: MediaUtil().getRealPathFromURI(localMedia[0].path, this)
                        GlideUtil.glideAvatar(
                            findViewById(R.id.register_avatar_img),
                            imgPath
                        )
                    }
                }
            }
        }
    }
}
