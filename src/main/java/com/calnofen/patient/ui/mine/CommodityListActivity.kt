/*
 * Lists products ten per page, with pull-to-refresh and load-more. initData builds the adapter,
 * requests the first page and registers the refresh listeners. getList posts the page number to
 * "goods/list", replaces the rows for page 1 and passes later pages to updateData. pageNum records
 * the last page the server confirmed and is the base for the next load-more. Tapping a row opens
 * CommodityDetailActivity with the product id.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.GoodsModel
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_commodity_list.*
import com.landetia.Constant

/**
 * 商品列表页面
 *
 */
class CommodityListActivity : BaseModelActivity() {

    /**
     * Starts at 1; refresh resets it to 1, and getList's success moves it to the returned page.
     */
    private var pageNum = 1
    private lateinit var adapter: BaseRecyclerAdapter<GoodsModel>

    override fun initView() {
        super.initView()
        // The loader shows until the first response; its retry always asks for page 1.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                loading_view.setStatue(BaseNetView.LOADING)
                getList(1)
            }
        })
    }

    override fun initData() {
        super.initData()
        val list = ArrayList<GoodsModel>()
        adapter = object : BaseRecyclerAdapter<GoodsModel>(this, list, R.layout.item_goods) {
            override fun convert(holder: BaseRecyclerHolder, bean: GoodsModel, position: Int, isScrolling: Boolean) {
                // Each row shows the cover image, the name and the price formatted by PriceUtil
                // with 100.
                GlideUtil.glideImg(holder.getView<ImageView>(R.id.item_img), bean.coverImg)
                holder.setText(R.id.name_txt, bean.name)
                holder.setText(R.id.price_txt, PriceUtil().getPrice(bean.price, 100))
            }
        }
        val recycler: RecyclerView = findViewById(R.id.recycler)
        recycler.layoutManager =
            LinearLayoutManager(this)
        recycler.adapter = adapter
        getList(pageNum)
        refreshOrLoad()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<GoodsModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                model: GoodsModel?,
                position: Int
            ) {
                // Rows without a model or id are ignored, so the detail page never opens without
                // an id.
                if (model == null || model.id == null) return
                val bundle = Bundle()
                // The id becomes whole-number text, e.g. 12.0 gives "12", under the "key id" key
                // that the detail page reads.
                bundle.putString("key id", model.id.toInt().toString())
                startActivityForResult(
                    Intent(this@CommodityListActivity, CommodityDetailActivity::class.java)
                        .putExtras(bundle), Constant.RequestCode.REQUEST_CODE_NEW
                )
            }
        })
    }

    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getList(pageNum)
                // finishRefresh is called right after the request is sent, not when the response
                // arrives.
                refresh_layout.finishRefresh()
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Requests the page after the last confirmed one. pageNum is not changed here, so
                // it only moves forward if the response succeeds.
                getList(pageNum + 1)
                refresh_layout.finishLoadMore()
            }
        })
    }

    /**
     * Sends requestPage with a page size of 10; the callback decides whether to replace or update
     * the rows.
     */
    private fun getList(requestPage: Int) {
        val map = HttpParams()
        map.put("pageNum", requestPage.toString())
        map.put("pageSize", "10")
        AsyncListEasyHttp.create(this, GoodsModel::class.java)
            .post("goods/list").params(map)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val listType: Type = object : TypeToken<List<GoodsModel>>() {}.type
                    val goodsArray: List<GoodsModel> = Gson().fromJson(json, listType)
                    // pageNum moves to the returned page only when the server marks a next page or
                    // the last page. Otherwise the next load-more asks for page pageNum + 1 again,
                    // e.g. with pageNum 2 it asks for page 3 once more.
                    if (hasNextPage || isLastPage) {
                        pageNum = page
                    }
                    // Page 1 replaces the rows, so a refresh drops the old results; other pages go
                    // to updateData.
                    if (page == 1)
                        adapter.initData(goodsArray)
                    else
                        adapter.updateData(goodsArray)
                }

                override fun loginCallBack() {}

                override fun noDataSuccess(result: String) {
                    // An empty later page keeps the rows already loaded.
                    if (requestPage == 1) loading_view.setStatue(BaseNetView.NO_DATA)
                }

                // A request the server rejects shows the data-error state, while fail below
                // handles network errors.
                override fun requestFail(message: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_commodity_list
    }

}
