/*
 * Collects a patient's vaccination-booking details on one form and posts them to the server.
 * initData builds a birth-date picker and four selection dialogs with fixed options, then sends
 * clicks through onMultiClick. Each dialog callback stores the chosen value in a field and darkens
 * the row's text colour. The vaccination-site list is fetched from "reserve/query/site" each time
 * its row is tapped. On submit, checkNull checks the fields in a fixed order and stops at the
 * first missing one; only then does submit copy the fields into a VaccineInfoParam and post it to
 * "reserve/user/save".
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.StringUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.dialog.SelectDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.params.VaccineInfoParam
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.TagModel
import com.calnofen.patient.util.initBirthPicker
import com.calnofen.patient.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_vaccine_info_input.*

import java.util.Date
import com.landetia.Constant

/**
 * 疫苗接种-信息填写页面
 */
class VaccineInfoInputActivity : BaseModelActivity() {
    /**
     * Created in initTime, so any click handler that shows it depends on initData having run
     * first.
     */
    private lateinit var pickerView: TimePickerView
    private lateinit var industryDialog: SelectDialog<String> // 行业选择弹窗
    private lateinit var maritalDialog: SelectDialog<TagModel> // 婚姻状态选择弹窗
    private lateinit var scopeDialog: SelectDialog<String> // 近期活动范围选择弹窗
    private lateinit var diseaseDialog: SelectDialog<String> // 是否患有基础疾病选择

    /**
     * An empty string in industry, scope, disease, siteId or birth means nothing has been chosen
     * yet, and checkNull relies on exactly that.
     */
    private var industry = ""
    private var scope = ""
    private var disease = ""
    /**
     * Nullable because the "其他" option carries id 0, so 0 cannot serve as the unset marker; null
     * is what checkNull tests.
     */
    private var maritalStatus: Int? = null
    private var siteId = ""
    /**
     * Starts at 1, the value the boy_button branch also assigns.
     */
    private var gender = 1
    private var birth = ""

    override fun setContentView(): Int {
        return R.layout.activity_vaccine_info_input
    }

    /**
     * The picker and dialogs are built before any listener is attached, because the click branches
     * use their lateinit fields.
     */
    override fun initData() {
        super.initData()
        initTime()
        initIndustry()
        initMarital() // 初始化婚姻状态选择
        initScope()
        initDisease()
        user_birth.setOnClickListener(this)
        user_industry.setOnClickListener(this)
        marital_status.setOnClickListener(this)
        user_live_scope.setOnClickListener(this)
        have_underlying_diseases.setOnClickListener(this)
        vaccine_site.setOnClickListener(this)
        // Maps the checked radio button to a code: boy_button gives 1, girl_button gives 2, and
        // any other id gives 0.
        radio_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.boy_button -> gender = 1
                R.id.girl_button -> gender = 2
                else -> gender = 0
            }
        }
        submit_btn.setOnClickListener(this)
    }

    /**
     * Picks the action by view id. The site row fetches data before it shows a dialog, while the
     * other rows open dialogs that already exist.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.user_birth -> {
                pickerView.show()
            }
            R.id.user_industry -> { // 选择行业
                industryDialog.show()
            }
            R.id.marital_status -> { // 婚姻状态
                maritalDialog.show()
            }
            R.id.user_live_scope -> { // 选择近期活动范围
                scopeDialog.show()
            }
            R.id.have_underlying_diseases -> { // 是否有基础疾病
                diseaseDialog.show()
            }
            R.id.vaccine_site -> {
                getSiteList()
            }
            R.id.submit_btn -> {
                // checkNull returns true when a value is missing, so submit runs only when it
                // returns false.
                if (!checkNull()) {
                    submit()
                }
            }
        }
    }

    /**
     * 初始化出生年月日时间选择框
     */
    private fun initTime() {
        //时间选择器
        pickerView = initBirthPicker(this, "请选择出生日期", object : OnTimeSelectListener {
            // The same yyyy-MM-dd string is stored and shown; for example, 5 March 1990 becomes
            // "1990-03-05", which submit later sends as the birthday.
            override fun onTimeSelect(date: Date, v: View) {
                birth = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
                user_birth.text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
                user_birth.setTextColor(resources.getColor(R.color.colorBlack_1))
            }
        })
    }

    /**
     * 初始化行业选择弹窗
     */
    private fun initIndustry() {
        val list = mutableListOf("健康行业", "实业", "IT", "销售", "其他")
        // The list passed in supplies the rows; convert draws each row and onItemClick records the
        // pick, so the stored industry is the exact option text.
        industryDialog = SelectDialog(this, "请选择行业", true, list, object : SelectDialog.SelectCallBack<String> {
            override fun convert(textView: TextView, bean: String, position: Int) {
                textView.text = bean
            }

            override fun onItemClick(bean: String, position: Int) {
                industry = bean
                user_industry.text = bean
                user_industry.setTextColor(getColor(R.color.colorBlack_1))
            }
        })
    }

    /**
     * 初始化婚姻状态选择弹窗
     */
    private fun initMarital() {
        // The selection stores the TagModel id, which is what is submitted, and shows the name;
        // for example, picking "已婚" stores 2.
        val list = mutableListOf(TagModel(1, "未婚"), TagModel(2, "已婚"), TagModel(3, "离异或丧偶"), TagModel(0, "其他"))
        maritalDialog = SelectDialog(this, "婚姻状况", true, list, object : SelectDialog.SelectCallBack<TagModel> {
            override fun convert(textView: TextView, bean: TagModel, position: Int) {
                textView.text = bean.name
            }

            override fun onItemClick(bean: TagModel, position: Int) {
                maritalStatus = bean.id
                marital_status.text = bean.name
                marital_status.setTextColor(getColor(R.color.colorBlack_1))
            }
        })
    }

    /**
     * 初始化近期活动范围选择弹窗
     */
    private fun initScope() {
        val list = mutableListOf("室内活动", "区内活动", "全市内活动", "国内活动", "国外活动")
        scopeDialog = SelectDialog(this, "近期活动范围", true, list, object : SelectDialog.SelectCallBack<String> {
            override fun convert(textView: TextView, bean: String, position: Int) {
                textView.text = bean
            }

            override fun onItemClick(bean: String, position: Int) {
                scope = bean
                user_live_scope.text = bean
                user_live_scope.setTextColor(getColor(R.color.colorBlack_1))
            }
        })
    }

    /**
     * 初始化是否有基础疾病选择弹窗
     */
    private fun initDisease() {
        val list = mutableListOf("高血压", "糖尿病", "高脂血症", "其他", "没有")
        diseaseDialog = SelectDialog(this, "是否患有疾病", true, list, object : SelectDialog.SelectCallBack<String> {
            override fun convert(textView: TextView, bean: String, position: Int) {
                textView.text = bean
            }

            override fun onItemClick(bean: String, position: Int) {
                disease = bean
                have_underlying_diseases.text = bean
                have_underlying_diseases.setTextColor(getColor(R.color.colorBlack_1))
            }
        })
    }

    /**
     * 获取预约接种点列表
     */
    private fun getSiteList() {
        // A new request with its own loading dialog is issued on every tap of the site row, so the
        // list is never cached.
        AsyncEasyHttp.create(this).loading(LoadingDialog(this)).post("reserve/query/site").execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                // The anonymous TypeToken subclass keeps the generic PageBaseModel<List<TagModel>>
                // type at runtime, so Gson can build typed TagModel items.
                val type = object : TypeToken<PageBaseModel<List<TagModel>>>() {

                }.type
                val model = Gson().fromJson<PageBaseModel<List<TagModel>>>(result, type)
                // When data is null or empty, only a toast appears and no dialog opens, so siteId
                // keeps its previous value.
                if (model.data != null && model.data.isNotEmpty()) {
                    fillSiteDialog(model.data)
                } else {
                    ToastUtil.showShort("暂无数据")
                }
            }

            // Shows a toast and changes no state.
            override fun noDataSuccess(result: String) {
                ToastUtil.showShort("数据加载失败，请稍后重试!")
            }

            // Shows a toast and leaves any site chosen earlier in place.
            override fun fail(ex: Exception) {
                ToastUtil.showShort("网络异常，请稍后重试!")
            }

            override fun loginCallBack() {

            }
        })
    }

    /**
     * 填充预约接种点弹窗
     */
    private fun fillSiteDialog(list: List<TagModel>) {
        // A new dialog is built from each fetched list instead of reusing one, so its rows always
        // match the latest response.
        val siteDialog = SelectDialog(this, "预约接种点", true, list, object : SelectDialog.SelectCallBack<TagModel> {
            override fun convert(textView: TextView, bean: TagModel, position: Int) {
                textView.text = bean.name
            }

            override fun onItemClick(bean: TagModel, position: Int) {
                // A null id becomes "", which checkNull treats as no site chosen; an id of 7
                // becomes "7".
                siteId = bean.id?.toString() ?: ""
                vaccine_site.text = bean.name
                vaccine_site.setTextColor(getColor(R.color.colorBlack_1))
            }
        })
        siteDialog.show()
    }

    /**
     * 校验参数
     */
    private fun checkNull(): Boolean {
        // The checks run in display order, and the first missing value shows its own toast and
        // returns true, so the user sees one message at a time.
        if (TextUtils.isEmpty(et_user_name.text.toString())) {
            ToastUtil.showShort("请输入姓名")
            return true
        }
        if (TextUtils.isEmpty(birth)) {
            ToastUtil.showShort("请选择日期")
            return true
        }
        if (TextUtils.isEmpty(et_user_tel.text.toString())) {
            ToastUtil.showShort("请输入电话号码")
            return true
        }
        // The phone format is checked only after the field is known to be non-empty, so an empty
        // field gets the "enter a number" message instead.
        if (!StringUtil.phone(et_user_tel.text.toString())) {
            ToastUtil.showShort("请输入正确的手机号")
            return true
        }
        if (TextUtils.isEmpty(industry)) {
            ToastUtil.showShort("请选择行业")
            return true
        }
        // Tested against null instead of with isEmpty because the value is an Int id.
        if (maritalStatus == null) {
            ToastUtil.showShort("请选择婚姻状况")
            return true
        }
        if (TextUtils.isEmpty(scope)) {
            ToastUtil.showShort("请选择近期活动范围")
            return true
        }
        if (TextUtils.isEmpty(disease)) {
            ToastUtil.showShort("请选择是否患有基础疾病")
            return true
        }
        if (TextUtils.isEmpty(siteId)) {
            ToastUtil.showShort("请选择预约接种点")
            return true
        }
        return false
    }

    /**
     * 提交用户信息
     */
    private fun submit() {
        // Values are read when submit runs; the name and phone come straight from the EditTexts,
        // and the others come from the fields the dialogs set.
        val param = VaccineInfoParam()
        param.name = et_user_name.text.toString()
        param.gender = gender
        param.birthday = birth
        param.tel = et_user_tel.text.toString()
        param.industry = industry
        param.maritalStatus = maritalStatus
        param.activityArea = scope
        param.basicIllness = disease
        param.siteId = siteId
        // Unlike the site query, this call sends param as the request body through requestBody and
        // executeBody.
        AsyncEasyHttp.create(this).loading(LoadingDialog(this)).post("reserve/user/save").requestBody(param).executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                // The response is parsed without a generic type, because only its message is used.
                val model = JsonUtil.toObject(result, PageBaseModel::class.java)
                ToastUtil.showShort(model.message)
                // The result code 200 is set before finish, so the activity that opened this one
                // receives it; the booking screen is then opened and this form closes.
                setResult(200)
                startActivityForResult(Intent(this@VaccineInfoInputActivity, VaccineBookingActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
                finish()
            }

            // Shows a failure toast and keeps the form and its values so the user can submit
            // again.
            override fun noDataSuccess(result: String) {
                ToastUtil.showShort("信息提交失败，请稍后重试！")
            }

            // Shows a network-error toast and leaves every entered value in place.
            override fun fail(ex: Exception) {
                ToastUtil.showShort("网络异常，请稍后重试！")
            }

            override fun loginCallBack() {

            }

        })
    }

}
