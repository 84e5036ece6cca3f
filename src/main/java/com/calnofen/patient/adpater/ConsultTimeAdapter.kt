/*
 * BaseRecyclerAdapter inflates item_consult_time for each bean and calls convert to bind it;
 * convert reads the bean's map by fixed keys.
 */
package com.calnofen.patient.adpater

import android.content.Context
import com.calnofen.patient.R
import com.calnofen.patient.model.ConsultTimeModel
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder

/**
 * 医生出诊时间：每天一列，自上而下为星期、上午、下午、晚上
 */
class ConsultTimeAdapter(context: Context, list: ArrayList<ConsultTimeModel.DataBean>) :
    BaseRecyclerAdapter<ConsultTimeModel.DataBean>(context, list, R.layout.item_consult_time) {

    override fun convert(holder: BaseRecyclerHolder, bean: ConsultTimeModel.DataBean, position: Int, isScrolling: Boolean) {
        holder.setText(R.id.week_txt, bean.week)
        // A missing key gives an empty string, so a recycled holder does not keep the previous
        // day's text.
        holder.setText(R.id.morning_txt, bean.map["morning"] ?: "")
        holder.setText(R.id.afternoon_txt, bean.map["afternoon"] ?: "")
        holder.setText(R.id.night_txt, bean.map["night"] ?: "")
    }
}
