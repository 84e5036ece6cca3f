/*
 * Shows and records one day's blood glucose readings at seven time slots, with the day picked from
 * a date text that drives every query. getData posts that date and, on success, replaces the
 * shared `data` record and fills each GluInputView: slots with a stored value are shown and
 * locked, empty ones are cleared and left editable. On save, checkNull must run first, because it
 * copies every input into `data`, pads a trailing decimal point, and rejects the save when no slot
 * is filled, any value is above 33.3 or the consent box is unchecked. save then stamps the
 * displayed date on `data`, posts it, and calls getData again after a successful response so the
 * new readings come back locked.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.GluRecord
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.util.initBirthPicker
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.GluInputView
import com.calnofen.patient.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import java.lang.reflect.Type
import java.util.Date
import com.landetia.Constant

/**
 * 血糖记录
 *
 */
class GluRecordActivity : BaseModelActivity() {

    //时间选择
    private lateinit var timePickerView: TimePickerView

    /**
     * Record that save sends. Each successful query replaces it wholesale, and checkNull
     * overwrites only the seven readings while save sets only the date, so any other values the
     * server's record carried stay in this object and go back with the save.
     */
    private var data = GluRecord()

    override fun setContentView(): Int {
        return R.layout.activity_glu_record
    }

    /**
     * Registers this activity as the click listener for the records link, the notice link, the
     * date text and the save button; these are the ids that onMultiClick switches on.
     */
    override fun initView() {
        super.initView()
        //设置右边按钮
        findViewById<BaseTitleBar>(R.id.title_bar).setRightOnClickListener(object : View.OnClickListener {
            // The title bar's right button opens GluClockActivity under the shared
            // REQUEST_CODE_NEW request code.
            override fun onClick(v: View) {
                startActivityForResult(
                        Intent(this@GluRecordActivity, GluClockActivity::class.java),
                        Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
        })

        findViewById<TextView>(R.id.records).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_protocol).setOnClickListener(this)

        findViewById<TextView>(R.id.date_txt).setOnClickListener(this)
        findViewById<Button>(R.id.save_btn).setOnClickListener(this)

        // The loading view starts out not loading. Its retry hook calls getData, which rereads the
        // date text, so a retry after an error repeats the query for whichever day is currently
        // shown.
        findViewById<BaseNetView>(R.id.loading_view).setLoading(false)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })
    }

    /**
     * The date text must be filled before getData runs, because getData takes its query date from
     * that view rather than from a field. On first open it therefore queries today, formatted as
     * yyyy-MM-dd.
     */
    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.date_txt).text =
                TimeUtil.getStringByFormat(TimeUtil.getCurrentDay(), "yyyy-MM-dd")

        //设置时间选择器
        timePickerView = initBirthPicker(this, "请选择日期", object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // The picked day is compared with the shown day as yyyy-MM-dd strings, so a new
                // request is made only when the day changes. For example, picking the displayed
                // day again leaves both the text and the form as they are.
                if (findViewById<TextView>(R.id.date_txt).text.toString() != TimeUtil.getStringByFormat(date, "yyyy-MM-dd")) {
                    findViewById<TextView>(R.id.date_txt).text =
                            TimeUtil.getStringByFormat(date, "yyyy-MM-dd")

                    getData()
                }
            }
        })

        // Initial load for today. Later loads come only from the picker, the retry hook or a
        // successful save.
        getData()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.date_txt -> {
                //时间选择
                timePickerView.show()
            }

            R.id.save_btn -> {
                // checkNull returns true when it found a problem and has already shown a toast, so
                // save runs only when it returns false.
                if (!checkNull()) {
                    save()
                }
            }

            // Opens the list of past glucose records under the same request code as the other
            // screens opened here.
            R.id.records -> {//血糖记录
                startActivityForResult(
                        Intent(this, BloodGlucoseRecordActivity::class.java),
                        Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
            R.id.tv_protocol -> {//查看用户须知
                // The token cookie is synced for the notice page's address before the web screen
                // opens, and the same address is passed in the bundle under the "key web url" key,
                // so the page loads with the user's token.
                AgentWebConfig.syncCookie("https://api.pro.health.example/h/patientNeed.html", "hyys_token=" + UserHelper.getToken())
                val intent = Intent(this@GluRecordActivity, MyWebView::class.java)
                val bundle = Bundle()
                bundle.putString("key web url", "https://api.pro.health.example/h/patientNeed.html")
                intent.putExtras(bundle)
                startActivityForResult(
                        intent,
                        Constant.RequestCode.REQUEST_CODE_NEW
                )
            }

        }
    }

    /**
     * Posts the day from the date text as the "date" parameter while a LoadingDialog is shown. The
     * callback decides which of three states appears: the form, the empty-data view or the
     * network-error view.
     */
    private fun getData() {
        val params = HttpParams()
        params.put("date", findViewById<TextView>(R.id.date_txt).text.toString())

        AsyncEasyHttp.create(this)
                .params(params)
                .loading(LoadingDialog(this))
                .post("gluRecord/patient/query")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {

                    override fun success(result: String) {
                        //加载成功
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE


                        // A TypeToken keeps the generic argument, so Gson builds model.data as a
                        // GluRecord instead of a map.
                        val type: Type = object : TypeToken<PageBaseModel<GluRecord?>?>() {}.type
                        val model = Gson().fromJson<PageBaseModel<GluRecord>>(result, type)
                        if (model != null) {
                            if (model.isSuccess()) {
                                // The server's record becomes the working copy that checkNull
                                // fills and save posts.
                                data = model.data

                                // Counts the slots that already have a stored value for this day.
                                var recordCount = 0

                                //设置凌晨
                                if (TextUtils.isEmpty(model.data.earlyMorning)) {
                                    findViewById<GluInputView>(R.id.early_morning).setInputText("")
                                    findViewById<GluInputView>(R.id.early_morning).setInputHint("请输入凌晨的血糖值")
                                    findViewById<GluInputView>(R.id.early_morning).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.early_morning).setInputText(model.data.earlyMorning)
                                                findViewById<GluInputView>(R.id.early_morning).setCanEdit(false)
                                }

                                //设置早饭前
                                if (TextUtils.isEmpty(model.data.beforeBreakfast)) {
                                    findViewById<GluInputView>(R.id.before_breakfast).setInputText("")
                                    findViewById<GluInputView>(R.id.before_breakfast).setInputHint("请输入早餐前的血糖值")
                                    findViewById<GluInputView>(R.id.before_breakfast).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.before_breakfast).setInputText(model.data.beforeBreakfast)
                                    findViewById<GluInputView>(R.id.before_breakfast).setCanEdit(false)
                                }

                                //设置早饭后
                                if (TextUtils.isEmpty(model.data.afterBreakfast)) {
                                    findViewById<GluInputView>(R.id.after_breakfast).setInputText("")
                                    findViewById<GluInputView>(R.id.after_breakfast).setInputHint("请输入早餐后的血糖值")
                                    findViewById<GluInputView>(R.id.after_breakfast).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.after_breakfast).setInputText(model.data.afterBreakfast)
                                    findViewById<GluInputView>(R.id.after_breakfast).setCanEdit(false)
                                }

                                //设置中饭前
                                if (TextUtils.isEmpty(model.data.beforeLunch)) {
                                    findViewById<GluInputView>(R.id.before_lunch).setInputText("")
                                    findViewById<GluInputView>(R.id.before_lunch).setInputHint("请输入午餐前的血糖值")
                                    findViewById<GluInputView>(R.id.before_lunch).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.before_lunch).setInputText(model.data.beforeLunch)
                                    findViewById<GluInputView>(R.id.before_lunch).setCanEdit(false)
                                }

                                //设置中饭后
                                if (TextUtils.isEmpty(model.data.afterLunch)) {
                                    findViewById<GluInputView>(R.id.after_lunch).setInputText("")
                                    findViewById<GluInputView>(R.id.after_lunch).setInputHint("请输入午餐后的血糖值")
                                    findViewById<GluInputView>(R.id.after_lunch).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.after_lunch).setInputText(model.data.afterLunch)
                                    findViewById<GluInputView>(R.id.after_lunch).setCanEdit(false)
                                }

                                //设置晚饭前
                                if (TextUtils.isEmpty(model.data.beforeDinner)) {
                                    findViewById<GluInputView>(R.id.before_dinner).setInputText("")
                                    findViewById<GluInputView>(R.id.before_dinner).setInputHint("请输入晚餐前的血糖值")
                                    findViewById<GluInputView>(R.id.before_dinner).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.before_dinner).setInputText(model.data.beforeDinner)
                                    findViewById<GluInputView>(R.id.before_dinner).setCanEdit(false)
                                }

                                //设置晚饭后
                                if (TextUtils.isEmpty(model.data.afterDinner)) {
                                    findViewById<GluInputView>(R.id.after_dinner).setInputText("")
                                    findViewById<GluInputView>(R.id.after_dinner).setInputHint("请输入晚餐后的血糖值")
                                    findViewById<GluInputView>(R.id.after_dinner).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.after_dinner).setInputText(model.data.afterDinner)
                                    findViewById<GluInputView>(R.id.after_dinner).setCanEdit(false)
                                }


                                //睡前
                                if (TextUtils.isEmpty(model.data.beforeSleep)) {
                                    findViewById<GluInputView>(R.id.before_sleep).setInputText("")
                                    findViewById<GluInputView>(R.id.before_sleep).setInputHint("请输入睡前的血糖值")
                                    findViewById<GluInputView>(R.id.before_sleep).setCanEdit(true)
                                } else {
                                    recordCount++
                                    findViewById<GluInputView>(R.id.before_sleep).setInputText(model.data.beforeSleep)
                                    findViewById<GluInputView>(R.id.before_sleep).setCanEdit(false)
                                }

                                if (recordCount < 8) {
                                    findViewById<LinearLayout>(R.id.commit_layout).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.commit_layout).visibility = View.GONE
                                }
                            }
                        }
                    }

                    // The request succeeded but returned no data, so the form is hidden behind the
                    // empty-data state.
                    override fun noDataSuccess(result: String) {
                        //无数据
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                        findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
                    }

                    // On a network failure the form is hidden behind the error state, whose retry
                    // calls getData again.
                    override fun fail(ex: Exception) {
                        //加载失败
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                        findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
                    }

                    // Left empty, so this screen takes no action of its own in this callback.
                    override fun loginCallBack() {

                    }

                })

    }

    /**
     * 检查是否填写
     */
    private fun checkNull(): Boolean {

        //凌晨
        var recordCount = 0
        // Each slot that holds text is counted and copied into `data`. A value ending in "." is
        // padded with a 0, so "6." is stored as "6.0". An empty box sets the field to null, so a
        // value from the last query does not linger once its box is cleared.
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.early_morning).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.early_morning).getInputTxt().endsWith(".")) {
                data.earlyMorning = findViewById<GluInputView>(R.id.early_morning).getInputTxt() + "0"
            } else {
                data.earlyMorning = findViewById<GluInputView>(R.id.early_morning).getInputTxt()
            }
        } else data.earlyMorning = null

        //早饭前
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.before_breakfast).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.before_breakfast).getInputTxt().endsWith(".")) {
                data.beforeBreakfast = findViewById<GluInputView>(R.id.before_breakfast).getInputTxt() + "0"
            } else {
                data.beforeBreakfast = findViewById<GluInputView>(R.id.before_breakfast).getInputTxt()
            }
        } else data.beforeBreakfast = null

        //早饭后
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.after_breakfast).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.after_breakfast).getInputTxt().endsWith(".")) {
                data.afterBreakfast = findViewById<GluInputView>(R.id.after_breakfast).getInputTxt() + "0"
            } else {
                data.afterBreakfast = findViewById<GluInputView>(R.id.after_breakfast).getInputTxt()
            }
        } else data.afterBreakfast = null

        //中饭前
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.before_lunch).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.before_lunch).getInputTxt().endsWith(".")) {
                data.beforeLunch = findViewById<GluInputView>(R.id.before_lunch).getInputTxt() + "0"
            } else {
                data.beforeLunch = findViewById<GluInputView>(R.id.before_lunch).getInputTxt()
            }
        } else data.beforeLunch = null

        //中饭后
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.after_lunch).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.after_lunch).getInputTxt().endsWith(".")) {
                data.afterLunch = findViewById<GluInputView>(R.id.after_lunch).getInputTxt() + "0"
            } else {
                data.afterLunch = findViewById<GluInputView>(R.id.after_lunch).getInputTxt()
            }
        } else data.afterLunch = null

        //晚饭前
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.before_dinner).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.before_dinner).getInputTxt().endsWith(".")) {
                data.beforeDinner = findViewById<GluInputView>(R.id.before_dinner).getInputTxt() + "0"
            } else {
                data.beforeDinner = findViewById<GluInputView>(R.id.before_dinner).getInputTxt()
            }
        } else data.beforeDinner = null

        //晚饭后
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.after_dinner).getInputTxt())) {
            recordCount++

            if (findViewById<GluInputView>(R.id.after_dinner).getInputTxt().endsWith(".")) {
                data.afterDinner = findViewById<GluInputView>(R.id.after_dinner).getInputTxt() + "0"
            } else {
                data.afterDinner = findViewById<GluInputView>(R.id.after_dinner).getInputTxt()
            }
        } else data.afterDinner = null

        //睡前
        if (!TextUtils.isEmpty(findViewById<GluInputView>(R.id.before_sleep).getInputTxt())) {
            // The slot is counted before it is padded, the same as the other six slots.
            recordCount++
            if (findViewById<GluInputView>(R.id.before_sleep).getInputTxt().endsWith(".")) {
                data.beforeSleep = findViewById<GluInputView>(R.id.before_sleep).getInputTxt() + "0"
            } else {
                data.beforeSleep = findViewById<GluInputView>(R.id.before_sleep).getInputTxt()
            }
        } else data.beforeSleep = null

        // An all-empty form is rejected. By this point `data` already holds the nulls, but the
        // next successful query replaces it.
        if (recordCount == 0) {
            ToastUtil.showShort("至少填写一项血糖值")
            return true
        }

        // Each filled slot is parsed with toFloat and checked in slot order against the 33.3
        // mmol/L ceiling, and the first one over it stops the check. For example, "35.0" gives
        // 35.0 > 33.3, which shows the toast and returns true, so the later slots are not checked.
        if (!TextUtils.isEmpty(data.earlyMorning)) {
            if (data.earlyMorning.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.beforeBreakfast)) {
            if (data.beforeBreakfast.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.afterBreakfast)) {
            if (data.afterBreakfast.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.beforeLunch)) {
            if (data.beforeLunch.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.afterLunch)) {
            if (data.afterLunch.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.beforeDinner)) {
            if (data.beforeDinner.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.afterDinner)) {
            if (data.afterDinner.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }
        if (!TextUtils.isEmpty(data.beforeSleep)) {
            if (data.beforeSleep.toFloat() > 33.3) {
                ToastUtil.showShort("填写的血糖最大值不超过33.3mmol/L")
                return true
            }
        }


        // Consent is checked after the values, so a range error is reported before a missing
        // checkbox.
        if(!findViewById<AppCompatCheckBox>(R.id.cb_btn).isChecked){
            ToastUtil.showShort("需先勾选您已同意并阅读3+7血糖管理活动用户须知")
            return true
        }


        // Every check passed and `data` now holds the padded readings, ready for save.
        return false
    }


    /**
     * save relies on checkNull having just filled `data`. Here it adds only the date, which makes
     * the record belong to the day shown in the date text, then posts the whole object as the
     * request body.
     */
    private fun save() {

        data.date = findViewById<TextView>(R.id.date_txt).text.toString()

        AsyncEasyHttp.create(this)
                .loading(LoadingDialog(this))
                .requestBody(data)
                .post("gluRecord/patient/save")
                .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                    // The server's message is toasted in every case. Only a successful model
                    // triggers getData, which locks the newly saved slots and refreshes the form.
                    override fun success(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                        if (model.isSuccess()) {
                            getData()
                        }
                    }

                    // A response without data still carries a message, which is parsed and shown.
                    // The form is not reloaded, so the inputs stay as typed.
                    override fun noDataSuccess(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    // A network failure shows a generic retry message. The inputs and `data` stay
                    // as they are, so pressing save again resubmits the same values.
                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    // Left empty, as in getData's callback.
                    override fun loginCallBack() {

                    }

                })

    }
}
