/*
 * Collects an order's inputs: goods details from the launching extras, a quantity from the
 * plus/minus widget and a delivery address chosen on AddressListActivity with request 1.
 * Confirming copies everything into string extras and opens CommodityOrderConfirmActivity with
 * request 2, and a 200 result from it makes this screen return 200 and close as well. No network
 * call is made here.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.CustomizeGoodsAddView

/**
 * 填写订单
 */
class CommodityOrderFillActivity : BaseModelActivity() {

    private var goodsId = ""
    private var price = ""
    private var addressId = ""
    /**
     * Stays 1 until the quantity widget reports a change, matching the initial total price below.
     */
    private var totalNum = 1
    /**
     * user, phone, address and isDefault are set only from the address result and passed unchanged
     * to the confirm screen.
     */
    private var user: String = ""
    private var phone: String = ""
    private var address: String = ""
    private var isDefault: String = ""
    private var path = ""
    private var goodsName = ""

    override fun setContentView(): Int {
        return R.layout.activity_goods_order_fill
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.bar))
        StatusBarUtil.setNoStatusBar(this)
        intent.extras?.run {
            // A missing extra becomes the text "null", which is not empty and so does not trigger
            // finish().
            goodsId = getString("key id").toString()
            //商品信息
            path = getString("key goods img").toString()
            GlideUtil.glideImg(findViewById(R.id.preview), path)
            goodsName = getString("key goods name").toString()
            findViewById<TextView>(R.id.name_txt).text = getString("key goods name").toString()
            price = getString("key order goods price").toString()
            findViewById<TextView>(R.id.price_txt).text = PriceUtil().getPrice(Integer.parseInt(price), 100)
            // The initial total equals the unit price because totalNum starts at 1.
            findViewById<TextView>(R.id.total_price).text = PriceUtil().getPrice(Integer.parseInt(price), 100)
        }
        if (TextUtils.isEmpty(goodsId)) finish()
        findViewById<TextView>(R.id.receiver_address).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_commit).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        //加减器
        findViewById<CustomizeGoodsAddView>(R.id.add_view).setOnValueChangeListene(object : CustomizeGoodsAddView.OnValueChangeListener {
            override fun onValueChange(value: Int) {
                findViewById<TextView>(R.id.num_txt).text = "x$value"
                findViewById<TextView>(R.id.total_num).text = "共${value}件,"
                totalNum = value
                // Example: price "250" and value 3 give 750, which is passed to getPrice with 100.
                findViewById<TextView>(R.id.total_price).text = PriceUtil().getPrice(Integer.parseInt(price) * value, 100)
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            //选择收货地址
            R.id.receiver_address -> startActivityForResult(Intent(this, AddressListActivity::class.java), 1)
            R.id.btn_commit -> {
                //去确认订单(不是提交)
                if (TextUtils.isEmpty(addressId)) {
                    ToastUtil.showShort("请选择收货地址")
                    return
                }
                // These keys must match the ones CommodityOrderConfirmActivity reads in its
                // initView.
                val extra = Bundle()
                extra.putString("value goods id", goodsId)
                extra.putString("value address id", addressId)
                extra.putString("value goods order user", user)
                extra.putString("value goods order phone", phone)
                extra.putString("value goods is default address", isDefault)
                extra.putString("value goods order address", address)
                extra.putString("value goods img", path)
                extra.putString("value goods name", goodsName)
                extra.putString("value goods price", price)
                extra.putString("value goods num", totalNum.toString())
                val intent = Intent(this, CommodityOrderConfirmActivity::class.java)
                intent.putExtras(extra)
                startActivityForResult(intent, 2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than 200 leaves the previously chosen address in place.
        if (1 == requestCode && 200 == resultCode) {
            // A null data or a missing extra yields the text "null", which is non-empty and passes
            // the address check.
            addressId = data?.getStringExtra("value address id").toString()
            // User and phone are joined with no separator, followed by a line break and the
            // address name; a missing part appears as "null".
            val text = StringBuilder().append(data?.getStringExtra("value goods order user"))
                    .append(data?.getStringExtra("value goods order phone")).append("\n")
                    .append(data?.getStringExtra("value address name")).toString()
            findViewById<TextView>(R.id.receiver_address).text = text
            user = data?.getStringExtra("value goods order user").toString()
            phone = data?.getStringExtra("value goods order phone").toString()
            address = data?.getStringExtra("value address name").toString()
            isDefault = data?.getStringExtra("value goods is default address").toString()
        }
        // The confirm screen returns 200 after an order is paid or once one exists and the user
        // backs out, so this screen closes too.
        if (2 == requestCode && 200 == resultCode) {
            setResult(200)
            finish()
        }
    }
}
