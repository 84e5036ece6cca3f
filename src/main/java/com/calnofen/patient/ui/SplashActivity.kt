package com.calnofen.patient.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.PreferenceManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : Activity() {
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Waits one second off the main thread. A status of exactly "10" opens MainActivity, and
        // anything else, null included, opens the WeChat login. Closing the screen first cancels it.
        job = GlobalScope.launch {
            delay(1000)
            val status = PreferenceManager.getString("user status")
            val intent = Intent()
            if (null != status && "10" == status) {
                intent.setClass(this@SplashActivity, MainActivity::class.java)
            } else {
                intent.setClass(this@SplashActivity, WXLoginActivity::class.java)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
