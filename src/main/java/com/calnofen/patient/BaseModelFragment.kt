/*
 * Fragment forms of the web launchers: each sets the hyys_token cookie for the URL, then calls the
 * fragment's startActivityForResult with REQUEST_CODE_NEW, so the result returns to this
 * fragment's onActivityResult.
 */
package com.calnofen.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landetia.baseui.BaseFragment
import com.calnofen.patient.util.UserHelper
import com.just.agentweb.AgentWebConfig
import com.landetia.Constant

abstract class BaseModelFragment : BaseFragment() {
    inline fun <reified T : Activity>startWebActivity(url: String,id: Int){
        AgentWebConfig.syncCookie(url,"hyys_token=${UserHelper.getToken()}")
        val bundle = Bundle()
        val url = "$url?id=$id"
        // Unlike the activity version, the id is also stored as an Int under KEY_LIST_ID, next to
        // the URL that already carries it as ?id=.
        bundle.putInt(Constants.IntentKey.KEY_LIST_ID,id)
        bundle.putString(Constants.IntentKey.KEY_WEB_URL,url)

        this.startActivityForResult(Intent(context, T::class.java).putExtras(bundle),Constant.RequestCode.REQUEST_CODE_NEW)
    }

    inline fun <reified T : Activity>startWebActivity(url: String,bundle: Bundle){
        AgentWebConfig.syncCookie(url,"hyys_token=${UserHelper.getToken()}")
        this.startActivityForResult(Intent(context, T::class.java).putExtras(bundle),Constant.RequestCode.REQUEST_CODE_NEW)
    }
}
