/*
 * Shows one product's detail page. initView reads the product id from the launching intent and
 * wires up the loader and buttons, then initData builds the detail image list and starts the
 * request. getInfo fetches the product, fills in the name, price, banner and detail images, and
 * keeps the cover image and the whole-number price in fields. onMultiClick passes those fields and
 * the shown name to the order page. A child page that returns result code 200 closes this page as
 * well.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import cn.bingoogolapple.bgabanner.BGABanner

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.GoodsDetail
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView

import kotlinx.android.synthetic.main.activity_commodity_detail.*
import com.landetia.Constant

/**
 * 药品详情页面
 *
 */
class CommodityDetailActivity : BaseModelActivity() {

    /**
     * Sent as "goods/" + goodsId in getInfo and passed on to the order page; an empty id closes
     * the page in initView.
     */
    private var goodsId = ""//商品id
    /**
     * Cover image from the last successful getInfo, empty until then; forwarded to the order page.
     */
    private var imgUrl = ""//商品图片地址
    /**
     * Price cut to a whole number as text, e.g. 1999.5 gives "1999". It stays empty until getInfo
     * succeeds and is what the order page receives, while price_txt shows the PriceUtil form.
     */
    private var price = ""//商品价格
    /**
     * Assigned in initData; getInfo's success fills it with the detail images.
     */
    private lateinit var adapter: BaseRecyclerAdapter<String>

    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this)
        val bundle = intent.extras
        bundle?.let {
            // The id arrives under "key id", the same key that CommodityListActivity and
            // onMultiClick use.
            goodsId = bundle.getString("key id").toString()
        }
        if (TextUtils.isEmpty(goodsId)) {
            finish()
        }
        // The loader state is reset to LOADING before every request; getInfo then sets GONE on success,
        // ERROR_DATA when there is no data and ERROR_NETWORK on failure.
        loading_view.setStatue(BaseNetView.LOADING)
        // The retry button restarts the same request without rebuilding any views.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                loading_view.setStatue(BaseNetView.LOADING)
                getInfo()
            }
        })
        val icBack: ImageView = findViewById(R.id.ic_back)
        icBack.setOnClickListener(this)
        val pharmacistConsult: RelativeLayout = findViewById(R.id.pharmacist_consult)
        pharmacistConsult.setOnClickListener(this)
        val toBuy: AppCompatButton = findViewById(R.id.to_buy)
        toBuy.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        getInfo()
        // The same list object is given to the adapter and to the image preview in the click
        // listener below.
        val list = ArrayList<String>()
        adapter = object : BaseRecyclerAdapter<String>(this, list, R.layout.item_goods_detail_img) {
            override fun convert(holder: BaseRecyclerHolder, bean: String, position: Int, isScrolling: Boolean) {
                GlideUtil.glideBigImg(holder.getView<ImageView>(R.id.item_img), bean)
            }
        }
        val recycler: RecyclerView = findViewById(R.id.recycler)
        recycler.layoutManager =
            LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                model: String?,
                position: Int
            ) {
                // Opens a full-screen preview starting at the tapped row, with the download button
                // hidden.
                ImagePreview.getInstance().setContext(this@CommodityDetailActivity).setIndex(position) //position 是被点击图片索引
                    .setShowDownButton(false).setImageList(list).start()
            }
        })
    }

    /**
     * Fetches the product by id; on success the response maps to GoodsDetail, and its data drives
     * every view on the page.
     */
    private fun getInfo() {
        AsyncEasyHttp.create(this)
            .post("goods/" + goodsId)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val goodsDetail = JsonUtil.toObject(result, GoodsDetail::class.java)
                    imgUrl = goodsDetail.data.coverImg
                    price = goodsDetail.data.price.toInt().toString()
                    price_txt.text = PriceUtil().getPrice(goodsDetail.data.price, 100)
                    name_txt.text = goodsDetail.data.name
                    // Image fields are comma-separated text: "a.jpg,b.jpg" becomes two banner
                    // pages, and the same split of detailContent gives one row per image below.
                    loadBannerData(banner, goodsDetail.data.carouselImg.split(",").toMutableList())
                    adapter.initData(goodsDetail.data.detailContent.split(",").toMutableList())
                }

                override fun loginCallBack() {}

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

            })
    }


    /**
     * Sizes the banner to a square the width of the screen, binds the image list and opens a
     * preview of that same list on tap.
     */
    private fun loadBannerData(banner: BGABanner, images: MutableList<String>) {
        var layoutParams: ViewGroup.LayoutParams = banner.layoutParams
        layoutParams.width = DisplayUtil.getScreenWidth()
        layoutParams.height = DisplayUtil.getScreenWidth()
        banner.layoutParams = layoutParams
        // Autoplay runs only with two or more images; a single image stays still.
        banner.setAutoPlayAble(images.size > 1);
        banner.setData(images, null)
        banner.setAdapter(object : BGABanner.Adapter<View, Any> {
            override fun fillBannerItem(banner: BGABanner?, view: View?, o: Any?, i: Int) {
                val iv: ImageView = view as ImageView
                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                // Each model is turned into a string and loaded as an image URL.
                GlideUtil.glideImg(iv, "" + o)
            }
        })
        val delegate: BGABanner.Delegate<View, Any> = object : BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(
                banner: BGABanner?,
                itemView: View?,
                model: Any?,
                position: Int
            ) {
                ImagePreview.getInstance().setContext(this@CommodityDetailActivity)
                    .setIndex(position) //position 是被点击图片索引
                    .setShowDownButton(false).setImageList(images).start()
            }

        }
        banner.setDelegate(delegate)

    }

    /**
     * Only the three views registered in initView reach this switch.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.to_buy -> {
                val bundle = Bundle()
                bundle.putString("key id", goodsId)
                bundle.putString("key goods img", imgUrl)
                bundle.putString("key goods name", name_txt.text.toString())
                // The order page gets the whole-number price text, not the formatted text on
                // screen.
                bundle.putString("key order goods price", price)
                startActivityForResult(
                    Intent(this, CommodityOrderFillActivity::class.java)
                        .putExtras(bundle), 1
                )
            }
            R.id.pharmacist_consult -> {
                startActivityForResult(
                    Intent(this, PharmacistConsultationActivity::class.java),
                    Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
            R.id.ic_back -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either the order page or the consultation page returning 200 closes this page too,
        // whatever the request code.
        if (200 == resultCode) {
            finish()
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_commodity_detail
    }

}
