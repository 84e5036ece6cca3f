/*
 * Lists coupons handed over by the caller and returns the one the user taps. The whole list comes
 * in through the extras, so nothing is loaded here. A tap puts the coupon's id and money into the
 * result intent, sets result code 200 and finishes.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.CouponModel
import com.calnofen.patient.util.PriceUtil

class SelectCouponListActivity : BaseModelActivity() {

    private lateinit var adapter: BaseRecyclerAdapter<CouponModel.DataBean>

    override fun setContentView(): Int {
        return R.layout.activity_select_coupon_list
    }

    override fun initData() {
        super.initData()
        val list = arrayListOf<CouponModel.DataBean>()
        val bundle = intent.extras
        if (bundle != null) {
            // When any extras are passed, "key coupon list" must hold a serializable list of
            // CouponModel.DataBean. Without extras the list stays empty.
            list.addAll(bundle.getSerializable("key coupon list") as MutableList<CouponModel.DataBean>)
        }
        adapter = object : BaseRecyclerAdapter<CouponModel.DataBean>(
            this,
            list,
            R.layout.item_select_coupon
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: CouponModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(
                    R.id.item_select_coupon_price,
                    PriceUtil().getPrice2(bean.money, 100)
                )
                holder.setText(R.id.title, bean.name)
                // The validity period is shown as startTime and endTime joined by the literal 至
                // character.
                holder.setText(R.id.time, "${bean.startTime}至${bean.endTime}")
            }

        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<CouponModel.DataBean> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: CouponModel.DataBean?,
                position: Int
            ) {
                val intent = Intent()
                intent.putExtra("key order coupon id", bean!!.id)
                // The raw money field is returned, not the text formatted by PriceUtil.
                intent.putExtra("key coupon price", bean.money)
                // Code 200 is not Activity.RESULT_OK (-1), so the caller has to test for 200.
                setResult(200, intent)
                finish()
            }
        })
    }

}
