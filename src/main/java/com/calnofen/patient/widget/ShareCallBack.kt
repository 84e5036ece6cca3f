/*
 * Receives the share dialog's result: a cancel or a share type.
 */
package com.calnofen.patient.widget

/**
 * @Description:    分享回掉
 */
interface ShareCallBack {
    fun cancel()

    fun shareCallBack(type: Int)
}
