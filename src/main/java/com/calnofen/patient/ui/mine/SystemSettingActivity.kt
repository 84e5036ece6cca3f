/*
 * Shows the account settings screen with a masked phone number, cache size and app version. It
 * also has rows that clear the cache, open the about, help and privacy pages, check for an update
 * or log out. Layout setup registers each row with the activity, and onMultiClick routes each tap
 * by view id. The update check sends a GET request and hands the parsed version fields to
 * UpdateAPK.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.landetia.utils.ActivityManagerUtil
import com.landetia.utils.CleanDataUtil
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.PackageUtils
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncGetEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.VersionInfo
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.util.update.UpdateAPK
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_system_setting.*
import kotlin.math.roundToInt
import com.landetia.Constant

class SystemSettingActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_system_setting
    }

    override fun initView() {
        super.initView()
        // All six ids registered here need a branch in onMultiClick's when, which has no else, or
        // a tap on that row does nothing.
        clear_cache_layout.setOnClickListener(this)
        about_layout.setOnClickListener(this)
        check_version_layout.setOnClickListener(this)
        use_help.setOnClickListener(this)
        logout.setOnClickListener(this)
        privacy_protocol.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val phone :String?= PreferenceManager.getString("user phone")
        // Only values of at least 11 characters are masked: the first 3 are kept, four asterisks
        // follow, and everything from index 7 on stays, so "abcdefghijk" shows as "abc****hijk". A
        // null or shorter value leaves the layout's text unchanged.
        if (phone != null && phone.length >= 11){
            val sb = phone.substring(0, 3) + "****" + phone.substring(7, phone.length)
            phone_num_txt.text = sb
        }
        // The cache size is read once here and is not measured again after clearing.
        cache_txt.text = CleanDataUtil.getTotalCacheSize(this)
        app_code_txt.text = "v" + PackageUtils.getVersionName(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            // The confirm dialog is capped at 70% of the screen width, so 1080 px gives 756. The
            // cache is cleared only when the user confirms.
            R.id.clear_cache_layout -> XPopup.Builder(this)
                .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                .asConfirm("提示", "是否清空缓存", "取消", "确定", OnConfirmListener {
                    // The label is set to zero directly rather than measured again after
                    // clearAllCache runs.
                    cache_txt.text = "0.00M"
                    CleanDataUtil.clearAllCache(this)
                }, null, false)
                .bindLayout(R.layout.layout_confirm_popup)
                .show()
            R.id.about_layout ->
                startActivityForResult(Intent(this,AboutUsActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
            R.id.check_version_layout ->getVersion()
            R.id.use_help ->startActivityForResult(
                Intent(this,UseHelpListActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
            R.id.logout ->{
                // Stored login is removed first. Then every activity held by the manager is
                // finished, and the login screen is opened.
                UserHelper.removeLogin()
                ActivityManagerUtil.getInstance().finishAllActivity()
                startActivityForResult(Intent(this,WXLoginActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
            }
            R.id.privacy_protocol ->{
                // The token is written as a cookie for the page address before the web view
                // starts, so the page load can carry it. The same address is then passed as the
                // URL extra.
                AgentWebConfig.syncCookie("https://api.pro.patient-app.example/h/newTipPatient.html","hyys_token=${UserHelper.getToken()}")
                val  bundle :Bundle = Bundle()
                bundle.putString("key web url", "https://api.pro.patient-app.example/h/newTipPatient.html")
                val  intent :Intent = Intent(this, MyWebView::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
    }

    /**
     * 获取App版本信息
     */
    private fun getVersion() {
        // Created before the request so the success callback can hand it the version fields.
        val mUpdateAPK = UpdateAPK(this)
        val params: HttpParams = HttpParams()
        params.put("type", "P")
        AsyncGetEasyHttp.create(this)
            .params(params)
            .get("version")
            .loading(LoadingDialog(this))
            .execute(object : AsyncGetEasyHttp.EasyHttpCallBack {
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络出错了，请稍后重试！")
                }

                override fun success(result: String) {
                    // The reply is parsed as a paged wrapper of VersionInfo. Its renew flag,
                    // download url and version code go straight to UpdateAPK.
                    val typeB = object : TypeToken<PageBaseModel<VersionInfo>>() {}.type
                    val response = Gson().fromJson<PageBaseModel<VersionInfo>>(result, typeB)
                    mUpdateAPK.update(
                        response.data.androidRenew,
                        response.data.url,
                        response.data.androidCode
                    )
                }

                override fun noDataSuccess(result: String) {
                    // A reply with no data is read as a plain BaseModel, and its server message is
                    // shown.
                    val entity :BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(entity.message)
                }

                override fun loginCallBack() {

                }
            })
    }
}
