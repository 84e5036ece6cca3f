/*
 * Runs the screen where a user enters a phone number and an SMS code, requests the code, logs in
 * and then moves on to RegisterActivity with an avatar URL taken from the launching intent. Every
 * click goes through onMultiClick, which sends the user to requestPhoneCode, to login after
 * checkNull passes, or to the protocol page in MyWebView. Both network answers arrive through
 * LiveData on PhoneLoginModel, and each LiveData is observed once. The loading dialog is shown
 * before each request and cancelled inside the observer. A 60-second CountDownTimer, created in
 * initData and cleared in onDestroy, drives the label and enabled state of the code button.
 */
package com.calnofen.patient.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.roundeview.RoundTextView
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.ui.RegisterActivity
import com.calnofen.patient.ui.viewmodel.PhoneLoginModel
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig
import com.landetia.Constant

class BindPhoneActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_bind_phone
    }

    //avatar url
    private var avatarUrl: String = ""

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }
    private val viewModel by lazy {
        ViewModelProvider(this)[PhoneLoginModel::class.java]
    }

    //计时器
    private var countDownTime: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.apply {
            // Bundle.getString returns null for a missing key, and the template turns that into
            // the text "null", not an empty string.
            avatarUrl = "${getString("user avatar")}"
        }
    }

    override fun initView() {
        super.initView()
        findViewById<RoundTextView>(R.id.verify_code_txt).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.phone_login_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_user_protocol).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.cb_btn).setOnClickListener(this)
    }

    override fun initData() {
        // The timer is only built here; it starts when a code request succeeds.
        initCodeTime()
        findViewById<AppCompatButton>(R.id.phone_login_btn).apply {
            isEnabled = true
        }
        // login disables the button, and this listener is what turns it back on; both observers
        // cancel the dialog on every answer, success or failure.
        loadingDialog.setOnCancelListener {
            findViewById<AppCompatButton>(R.id.phone_login_btn).apply {
                isEnabled = true
            }
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.verify_code_txt -> {
                requestPhoneCode()
            }
            R.id.phone_login_btn -> {
                // checkNull returns true when the input is rejected, so login runs only on false.
                if (!checkNull()) {
                    //登陆
                    login()
                }
            }
            R.id.tv_user_protocol -> {
                val url = "https://api.patient.example/api/version/patient/protocol"
                // Puts the current token in a cookie for the protocol URL, so the page shown in
                // MyWebView receives it.
                AgentWebConfig.syncCookie(url, "hyys_token=${UserHelper.getToken()}")
                val bundle = Bundle().apply {
                    putString("key web url", url)
                }
                startActivityForResult(
                    Intent(this, MyWebView::class.java).apply { putExtras(bundle) },
                    Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
        }

    }

    /**倒计时实现*/
    private fun initCodeTime() {
        //一共多长时间+间隔
        countDownTime = object : CountDownTimer(60030, 1000) {
            // The total of 60030 ms, with a tick every 1000 ms, makes the first label 60030 / 1000
            // = 60s rather than 59s. Disabling the button on each tick blocks a second request
            // during the countdown.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<RoundTextView>(R.id.verify_code_txt).text =
                    "${(millisUntilFinished / 1000).toString()}s"
                findViewById<RoundTextView>(R.id.verify_code_txt).setTextColor(
                    resources.getColor(R.color.colorGray_4)
                )
                findViewById<RoundTextView>(R.id.verify_code_txt).isEnabled = false
            }

            // Also called directly by the observer on a failed request, which resets the button
            // without the timer having run.
            override fun onFinish() {
                findViewById<RoundTextView>(R.id.verify_code_txt).text = "重新发送"
                findViewById<RoundTextView>(R.id.verify_code_txt).setTextColor(
                    resources.getColor(
                        R.color.colorBlue_1
                    )
                )
                findViewById<RoundTextView>(R.id.verify_code_txt).isEnabled = true
            }
        }
    }

    /**
     * 获取验证码
     * */
    private fun requestPhoneCode() {
        // When the timer is missing, this click only rebuilds it and sends nothing; the next click
        // sends the request.
        if (null == countDownTime) {
            initCodeTime()
            return
        }
        // The dialog is shown before the phone check, so the invalid-number branch has to cancel
        // it again.
        loadingDialog.show()
        if (StringUtil.phone(findViewById<AppCompatEditText>(R.id.phone_txt).text.toString())) {
            viewModel.apply {
                setPhone(findViewById<AppCompatEditText>(R.id.phone_txt).text.toString())
                // observed once: each further observer would hear every later answer again
                if (!phoneCodeData.hasObservers()) phoneCodeData.observe(this@BindPhoneActivity) {
                    loadingDialog.cancel()
                    // getOrNull gives null for a failed Result. A successful reply starts the
                    // countdown, an unsuccessful reply shows the server message, and null shows
                    // the network error.
                    val response = it.getOrNull()
                    if (null != response && response.isSuccess()) {
                        countDownTime!!.start()
                    } else if (null != response && !response.isSuccess()) {
                        //请求不成功
                        countDownTime!!.onFinish()
                        ToastUtil.showShort(response.message)

                    } else {
                        countDownTime!!.onFinish()
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }
                }
            }
        } else {
            loadingDialog.cancel()
            ToastUtil.showShort("请输入正确的手机号")
        }
    }

    /**登录实现*/
    private fun login() {
        loadingDialog.show()
        // Blocks repeated submits until the dialog's cancel listener enables the button again.
        findViewById<AppCompatButton>(R.id.phone_login_btn).apply { isEnabled = false }
        viewModel.apply {
            beginLogin(
                findViewById<AppCompatEditText>(R.id.phone_txt).text.toString(),
                findViewById<AppCompatEditText>(R.id.code_txt).text.toString()
            )
            // Observed once, like phoneCodeData. The lambda reads the views when the answer
            // arrives, so the phone saved below is whatever the field holds at that moment.
            if (!loginLiveData.hasObservers()) loginLiveData.observe(this@BindPhoneActivity) {
                loadingDialog.cancel()
                val response = it.getOrNull()
                if (null != response && response.isSuccess()) {
                    // Login data and the phone number are stored before the next screen opens.
                    UserHelper.savePhoneLogin(response.data)
                    PreferenceManager.commitString(
                        "user phone",
                        findViewById<AppCompatEditText>(R.id.phone_txt).text.toString()
                    )
                    val bundle = Bundle().apply {
                        putString("user avatar", avatarUrl)
                    }
                    startActivityForResult(
                        Intent(this@BindPhoneActivity, RegisterActivity::class.java).apply {
                            putExtras(bundle)
                        },
                        Constant.RequestCode.REQUEST_CODE_NEW
                    )
                    // Closing this screen means that Back from RegisterActivity does not return
                    // here.
                    finish()
                } else if (null != response) {
                    ToastUtil.showShort(response.message)
                } else {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }
            }
        }
    }

    /**
     * Returns true on the first failing check and shows only that check's toast. A phone number
     * that passes StringUtil.phone still has to clear the code and agreement checks.
     */
    private fun checkNull(): Boolean {
        when {
            !StringUtil.phone(findViewById<AppCompatEditText>(R.id.phone_txt).text.toString()) -> {
                ToastUtil.showShort("请输入您的电话号码")
                return true
            }
            "请输入您的电话号码" == findViewById<AppCompatEditText>(R.id.phone_txt).text.toString() -> {
                ToastUtil.showShort("请输入您的电话号码")
                return true
            }
            TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.code_txt).text.toString()) -> {
                ToastUtil.showShort("请输入验证码")
                return true
            }
            "请输入验证码" == findViewById<AppCompatEditText>(R.id.code_txt).text.toString() -> {
                ToastUtil.showShort("请输入验证码")
                return true
            }
            // The agreement box is checked last, so its toast appears only once the phone and code
            // have passed.
            !findViewById<AppCompatCheckBox>(R.id.cb_btn).isChecked -> {
                ToastUtil.showShort("您需要先勾选用户协议")
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //设置空值，防止持有Activity引用，造成内存泄露
        countDownTime?.cancel()
        // After this, requestPhoneCode would only rebuild the timer rather than send a request.
        countDownTime = null
    }
}
