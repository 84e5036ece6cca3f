/*
 * Shows two lists filled from the first page of two POST requests: a horizontal row of hot videos
 * and a vertical list of recommended articles. initView builds both adapters over empty lists, and
 * initData sends the requests whose success callbacks swap the parsed JSON into those adapters.
 * Tapping an article copies the stored user token into a web cookie and opens ArticleWebView.
 * Tapping the "more" label hands control to the parent fragment. Hiding the fragment stops every
 * video player.
 */
package com.calnofen.patient.ui.science

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.Constant
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.utils.ACache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.ScienceArticle
import com.calnofen.patient.model.VideoModel
import com.calnofen.patient.web.ArticleWebView
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.dutils.R as DutilsR
import com.landetia.utils.glide.glideImg
import com.bumptech.glide.Glide
import android.view.ViewGroup
import android.widget.ImageView
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

class ScienceRecommendFragment : BaseModelFragment() {

    /**
     * The parent fragment implements this, and switchScience runs when the "more" label is tapped.
     */
    interface CallBackListener {
        fun switchScience()
    }

    /**
     * Both adapters are assigned in the init*Recycler helpers and later replaced by the request
     * callbacks, so those helpers must have run before a response arrives.
     */
    private lateinit var newAdapter: BaseRecyclerAdapter<ScienceArticle>
    private lateinit var videoAdapter: BaseRecyclerAdapter<VideoModel>
    var callBackListener: CallBackListener? = null

    override fun setContentView(): Int {
        return R.layout.fragment_science_recommend
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment must implement CallBackListener. If it does not, or if there is no
        // parent fragment, this non-null cast throws during onCreate.
        callBackListener = parentFragment as CallBackListener
    }

    override fun initView() {
        super.initView()
        // Both helpers reach their views through view!!, so they depend on the layout already
        // being inflated.
        initVideoRecycler()
        initArticleRecycler()
        view!!.findViewById<TextView>(R.id.science_more).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        getVideo()
        getArticle()
    }

    private fun initVideoRecycler() {
        val list = ArrayList<VideoModel>()
        // The adapter starts on an empty list, which getVideo later replaces in one step.
        videoAdapter = object : BaseRecyclerAdapter<VideoModel>(context, list, R.layout.item_video) {
            override fun convert(holder: BaseRecyclerHolder, bean: VideoModel, position: Int, isScrolling: Boolean) {
                holder.setText(DutilsR.id.title_txt,bean.title)
                val jcPlayer = holder.getView(R.id.player_list_video) as JCVideoPlayerStandard
                // screen mode: list
                jcPlayer.setUp(bean.url, 1, "")
                Glide.with(holder.itemView).load(bean.coverImage).into(jcPlayer.thumbImageView)
                //直接全屏
                jcPlayer.findViewById<ViewGroup>(R.id.surface_container).setOnClickListener(View.OnClickListener {
                    jcPlayer.startWindowFullscreen()
                })
            }
        }
        val layoutManager = LinearLayoutManager(context)
        // The layout is horizontal, so the video cards scroll side by side rather than stacking.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = videoAdapter
    }

    private fun initArticleRecycler() {

        val list = ArrayList<ScienceArticle>()
        newAdapter = object : BaseRecyclerAdapter<ScienceArticle>(context, list, R.layout.item_science_article) {
            override fun convert(holder: BaseRecyclerHolder, bean: ScienceArticle, position: Int, isScrolling: Boolean) {
                (holder.getView(R.id.cover_img) as ImageView).glideImg( bean.coverImage)
                holder.setText(R.id.title, bean.title)
                // browse is converted to a String because setText expects text rather than a
                // number.
                holder.setText(R.id.views, bean.browse.toString())
                holder.setText(R.id.time_txt, bean.createdAt)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.science_more_recycler).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.science_more_recycler).adapter = newAdapter

        newAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ScienceArticle> {
            override fun onItemClick(parent: RecyclerView?, itemView: View?, data: ScienceArticle?, position: Int) {
                val bundle = Bundle()
                // The URL travels to the web activity in the extras under this key. A null item
                // leaves the value null.
                bundle.putString("key web url", data?.url)
                // The cookie is synced before the activity starts, so the page loaded at this URL
                // sees the token cached under "user token" in ACache.
                AgentWebConfig.syncCookie(data?.url, "hyys_token=${ACache.get(context).getAsString("user token")}")
                val intent = Intent(context, ArticleWebView::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    /**
     * Only page 1 with 10 items is requested, and the paging flags passed to success are ignored.
     * Every non-success callback is empty, so a failure simply leaves the row empty.
     */
    private fun getVideo() {
        val params = HttpParams().apply {
            put("pageNum", "1")
            put("pageSize", "10")
        }
        // The hosting context must be an Activity, because the cast runs before the request is
        // built.
        AsyncListEasyHttp.create(context as Activity, VideoModel::class.java)
                .params(params)
                .post("patient/articles/getHotVideoList")
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                        // An anonymous TypeToken subclass keeps the List<VideoModel> element type
                        // that erasure would otherwise lose. initData then replaces the whole
                        // adapter content with that list.
                        videoAdapter.initData(Gson().fromJson(json, object : TypeToken<List<VideoModel>>() {}.type))
                    }

                    override fun noDataSuccess(result: String) {
                    }

                    override fun requestFail(message: String) {
                    }

                    override fun loginCallBack() {
                    }

                    override fun fail(ex: Exception) {
                    }

                })
    }

    /**
     * This mirrors getVideo for the article list: the same first page of 10 items, the same silent
     * handling of failures, and the same full replacement of the adapter data.
     */
    private fun getArticle() {
        val params = HttpParams().apply {
            put("pageNum", "1")
            put("pageSize", "10")
        }
        AsyncListEasyHttp.create(context as Activity, ScienceArticle::class.java)
                .params(params)
                .post("patient/articles/getRecommendList")
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                        newAdapter.initData(Gson().fromJson(json, object : TypeToken<List<ScienceArticle>>() {}.type))
                    }

                    override fun noDataSuccess(result: String) {
                    }

                    override fun requestFail(message: String) {
                    }

                    override fun loginCallBack() {
                    }

                    override fun fail(ex: Exception) {
                    }

                })
    }


    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // If no listener is set, the let block is skipped and the tap does nothing.
            R.id.science_more -> callBackListener?.let { it.switchScience() }
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // Only the hidden transition acts. Releasing all JCVideoPlayer instances stops any inline
        // or fullscreen playback that would otherwise go on while the fragment is not visible.
        if (!isVisible) {
            JCVideoPlayer.releaseAllVideos()
        }
    }


}
