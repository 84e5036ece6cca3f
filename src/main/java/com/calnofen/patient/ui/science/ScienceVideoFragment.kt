/*
 * Shows a paged list of videos, where each row is a list-mode player with a cover thumbnail that
 * opens fullscreen when its surface is tapped. initData builds the adapter, attaches it to the
 * recycler, loads page 1 and then wires pull-to-refresh and load-more. Both gestures go through
 * getList, whose success callback stores the returned page in pageNum. It then replaces the
 * adapter's rows for page 1 or appends them for later pages.
 */
package com.calnofen.patient.ui.science

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.VideoModel
import com.zhouyou.http.model.HttpParams

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

import kotlinx.android.synthetic.main.fragment_science_video.*

class ScienceVideoFragment : BaseModelFragment() {
    private lateinit var adapter: BaseRecyclerAdapter<VideoModel>
    // Last page number taken from a successful response; load-more asks for pageNum + 1, so it
    // only advances once the server reports a page.
    private var pageNum: Int = 1
    override fun setContentView(): Int {
        return R.layout.fragment_science_video
    }

    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<VideoModel>(context, ArrayList(), R.layout.item_science_video) {
            override fun convert(holder: BaseRecyclerHolder, bean: VideoModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.title_txt, bean.title)
                val playerView = holder.getView(R.id.player_list_video) as JCVideoPlayerStandard
                // screen mode 1: player shown inside a list
                playerView.setUp(bean.url, 1, "");
                Glide.with(holder.itemView).load(bean.coverImage).into(playerView.thumbImageView)

                // Taps on the player's surface container switch that row's player into fullscreen.
                playerView.findViewById<ViewGroup>(R.id.surface_container).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // 进入全屏
                        playerView.startWindowFullscreen();
                    }
                })

            }
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        getList(pageNum)

        refreshOrLoad()
    }

    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener {
            // Resetting to 1 makes the response arrive as page 1, so success replaces the list
            // instead of appending to it.
            pageNum = 1
            getList(pageNum)
            // 结束下拉刷新
            refresh_layout.finishRefresh()
        }

        refresh_layout.setOnLoadMoreListener {
            // The load-more indicator is finished right after the request is issued, not when the
            // response comes back.
            getList(pageNum + 1)
            // 结束上拉加载
            refresh_layout.finishLoadMore()
        }
    }

    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        // Each request asks for five videos.
        params.put("pageSize", "5")
        AsyncListEasyHttp.create(context as Activity, VideoModel::class.java)
                .post("patient/articles/getVideoList")
                .params(params)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    // Only a response with no data shows the empty placeholder; every other
                    // outcome hides it.
                    override fun noDataSuccess(result: String) {
                        // 没有数据
                        no_data.visibility = View.VISIBLE
                    }

                    override fun requestFail(message: String) {
                        no_data.visibility = View.GONE
                    }

                    override fun fail(ex: Exception) {
                        no_data.visibility = View.GONE
                    }

                    override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                        no_data.visibility = View.GONE
                        val videoType = object : TypeToken<List<VideoModel?>?>() {}.type
                        val listData: List<VideoModel> = Gson().fromJson(json, videoType)
                        // For example, a load-more returning page 3 with hasNextPage true sets
                        // pageNum to 3, so the next request asks for page 4; if neither flag is
                        // set, pageNum stays and the same page is requested again.
                        if (hasNextPage || isIsLastPage) {
                            this@ScienceVideoFragment.pageNum = page
                        }
                        if (page == 1) {
                            adapter.initData(listData)
                        } else {
                            adapter.updateData(listData)
                        }
                    }

                    override fun loginCallBack() {}
                })

    }


    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // Releasing all players when the fragment is hidden stops playback that would otherwise
        // continue off screen.
        if (!isVisible){
            JCVideoPlayer.releaseAllVideos()
        }
    }
}
