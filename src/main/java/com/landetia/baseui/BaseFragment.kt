/*
 * Fragment base with reified launch helpers that build the Intent from the fragment's context and
 * type T, then call Fragment.startActivityForResult so results return to this fragment. Forms
 * without a code use RequestCode.REQUEST_CODE_NEW. The remaining BaseLayFragment hooks get empty
 * bodies, so subclasses override only what they use.
 */
package com.landetia.baseui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.landetia.Constant.RequestCode

abstract class BaseFragment : BaseLayFragment() {


    /**
     * The Intent is built from context, so call these only while the fragment has one.
     */
    inline fun <reified T : Activity>startActivity() = this.startActivityForResult(Intent(context, T::class.java),RequestCode.REQUEST_CODE_NEW)

    inline fun <reified T : Activity>startActivity(bundle: Bundle) = this.startActivityForResult(Intent(context, T::class.java).putExtras(bundle),RequestCode.REQUEST_CODE_NEW)
    /**
     * The requestCode argument is passed as the request code of the launch.
     */
    inline fun <reified T : Activity>startActivityResult(requestCode:Int) = this.startActivityForResult(Intent(context, T::class.java),requestCode)

    inline fun <reified T : Activity>startActivityResult(bundle: Bundle,requestCode:Int) = this.startActivityForResult(Intent(context, T::class.java).putExtras(bundle),requestCode)

    override fun initData() {
    }

    override fun initView() {
    }

    override fun onMultiClick(v: View) {
    }

    /**
     * Left empty so subclasses react to visibility changes only where needed.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }
}
