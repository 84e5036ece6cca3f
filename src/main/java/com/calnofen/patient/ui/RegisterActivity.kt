/*
 * Collects the patient's name, birth date and sex, then posts them to patient/info/update together
 * with the stored phone and the avatar path handed in by the caller. The avatar path comes from
 * the launching Intent in onCreate and the phone from preferences in initData. The radio listener
 * set in initView keeps sex current. Tapping the next button runs checkNull and submits only when
 * it returns false. A successful post opens DiseaseManagerActivity and closes this screen, while
 * the other callbacks only show a toast.
 */
package com.calnofen.patient.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.Constant
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.util.initBirthPicker
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

import kotlinx.android.synthetic.main.activity_register.*

import java.util.Date

class RegisterActivity : BaseModelActivity() {
    /**
     * Built in initData, so a tap on birth_txt before initData has run would touch an
     * uninitialised lateinit property.
     */
    private lateinit var pickerView: TimePickerView
    private var phone = ""
    private var imgPath = ""
    /**
     * 1 and 2 map to the two radio buttons and 0 means neither is checked, which checkNull
     * rejects. It starts at 1 and changes only when the checked button changes.
     */
    private var sex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.apply {
            // The same path is shown here and later sent unchanged as ossHeadimgurl in commit.
            imgPath = getString("user avatar").toString()
            GlideUtil.glideAvatar(
                register_avatar_img,imgPath
            )
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        super.initView()
        birth_txt.setOnClickListener(this)
        register_next_btn.isEnabled = true
        register_next_btn.setOnClickListener(this)

        // The listener receives the checked button id, so clearing the group passes an id matching
        // neither button and sets sex to 0.
        radio_group.setOnCheckedChangeListener { radioGroup, i ->
            sex = when (i) {
                R.id.boy_button -> 1
                R.id.girl_button -> 2
                else -> 0
            }
        }
    }

    override fun initData() {
        super.initData()
        // Read once here, so commit sends this value even if the preference changes later.
        phone = PreferenceManager.getString("user phone")
        initTime()
    }

    private fun initTime() {
        pickerView = initBirthPicker(this, "请选择出生日期",
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    // Stored as text such as 1990-03-05 for a date of 5 March 1990, and commit
                    // sends this text as the birthday.
                    birth_txt.text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
                    birth_txt.setTextColor(resources.getColor(R.color.colorBlack_1))
                }
            })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.birth_txt -> pickerView.show()
            // checkNull returns true when a field is missing, so the request goes out only when
            // name, birth date and sex are all set.
            R.id.register_next_btn -> if (!checkNull()) commit()
        }
    }

    /**
     * Checks name, then birth date, then sex, and toasts only the first missing one. For example,
     * an empty name with no date shows just the name prompt.
     */
    private fun checkNull(): Boolean {
        if (TextUtils.isEmpty(name_txt.text.toString())) {
            ToastUtil.showShort("请输入姓名")
            return true
        } else if (TextUtils.isEmpty(birth_txt.text.toString())) {
            ToastUtil.showShort("请选择出生日期")
            return true
        } else if (sex == 0) {
            ToastUtil.showShort("请选择性别")
            return true
        }
        return false
    }

    private fun commit() {
        val params = HttpParams()
        params.put("name", name_txt.text.toString())
        params.put("birthday", birth_txt.text.toString())
        params.put("sex", sex.toString())
        params.put("phone", phone)
        params.put("ossHeadimgurl", imgPath)

        AsyncEasyHttp.create(this)
            .post("patient/info/update")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // This form is finished right after the next screen starts, so going back from
                    // that screen does not return here.
                    startActivityForResult(Intent(this@RegisterActivity,DiseaseManagerActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    finish()
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // In this callback the body is parsed as BaseModel and its message is shown as
                    // it is.
                    val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseModel.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }
            })

    }
}
