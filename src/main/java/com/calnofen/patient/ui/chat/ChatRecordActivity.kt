/*
 * Shows the message history of one order as a paged chat list, with the signed-in user's messages
 * on the right and everyone else's on the left. On start it binds PlayService, and the connection
 * stores the service in AppCache for the audio rows to use. It reads the order id, title, team
 * type and target name from the launch extras. initData builds the row adapter and loads page 1.
 * Pull-to-refresh and load-more both go through getList, which fills or extends the adapter, and
 * the binding is released in onDestroy.
 */
package com.calnofen.patient.ui.chat

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.BaseTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.IMChatRecord
import com.calnofen.patient.model.IMChatRecordExt
import com.calnofen.patient.service.PlayService
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.chat.AppCache
import com.calnofen.patient.util.picture.MediaUtil
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class ChatRecordActivity : BaseModelActivity() {
    /**
     * Last page number accepted from a successful response; load-more asks for the page after it,
     * and refresh resets it to 1.
     */
    private var pageNum: Int = 1
    private var orderId: String = ""
    private lateinit var adapter: BaseRecyclerAdapter<IMChatRecord>
    private lateinit var mPlayServiceConnection: PlayServiceConnection

    @JvmField
    var currentUser: String = ""

    /**
     * Only the value "0" changes anything: the target name then gets a prefix label instead of
     * being shown bare.
     */
    private var teamTypeId: String = ""

    private var targetName: String = ""

    override fun setContentView(): Int {
        return R.layout.activity_chat_record_list
    }

    /**
     * Binding happens before the extras are read, so the row play handlers find a service in
     * AppCache once the connection reports in.
     */
    override fun initView() {
        super.initView()
        // setClass retargets the activity's own launch intent at PlayService; the extras stay on
        // it and are still read from intent.extras below.
        intent.setClass(this, PlayService::class.java)
        mPlayServiceConnection = PlayServiceConnection()
        bindService(intent, mPlayServiceConnection, BIND_AUTO_CREATE)
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // The retry button on the error view always reloads from page 1.
                getList(1)
            }
        })
        intent.extras?.let {
            // String templates turn a missing extra into the text "null", so orderId and the
            // labels are never empty because of an absent key.
            orderId = "${it.getString("key order id")}"
            findViewById<BaseTitleBar>(R.id.title_bar).setTitleText("${it.getString("key order type name")}")
            teamTypeId = "${it.getString("key order team type id")}"
            targetName = "${it.getString("key order target name")}"
            if ("0" == teamTypeId) {
                findViewById<TextView>(R.id.doctor_info).text = "医生：$targetName"
            }
            else {
                findViewById<TextView>(R.id.doctor_info).text = targetName
            }
        }
        currentUser = PreferenceManager.getString("im account")
        // An empty account means rows could not be sorted into own and other messages, so the
        // screen closes instead.
        if ("" == currentUser) finish()
    }

    override fun initData() {
        super.initData()
        // The list starts empty; content arrives only through adapter.initData and
        // adapter.updateData in getList.
        val mList: MutableList<IMChatRecord> = mutableListOf()
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(baseContext)
        adapter = object : BaseRecyclerAdapter<IMChatRecord>(this, mList, R.layout.item_chat_record) {
                override fun convert(
                    holder: BaseRecyclerHolder, item: IMChatRecord, position: Int, isScrolling: Boolean
                ) {
                    // The ext JSON is parsed again on every bind; an empty ext leaves a default
                    // IMChatRecordExt, so isReadQuestionnaire is not "1" and no questionnaire
                    // click is attached.
                    val type = object : TypeToken<IMChatRecordExt>() {}.type
                    var ext = IMChatRecordExt()
                    if (!TextUtils.isEmpty(item.ext)) ext = Gson().fromJson(item.ext, type)
                    // Own messages hide the left layout and use the right_* views; the else branch
                    // mirrors this with the left_* views and also shows the sender name.
                    if (currentUser == item.fromUser) {
                        holder.getView<LinearLayout>(R.id.right_layout).visibility = View.VISIBLE
                        holder.getView<LinearLayout>(R.id.left_layout).visibility = View.GONE
                        GlideUtil.glideAvatar(holder.getView(R.id.right_head_img), item.fromUserHeadImg)
                        // Each branch sets the visibility of all three message views (text, voice
                        // and image), because recycled rows keep whatever the previous item left
                        // visible.
                        when (item.type) {
                            "txt" -> {
                                holder.setText(R.id.right_msg_txt, item.msg)
                                holder.getView<TextView>(R.id.right_msg_txt).visibility = View.VISIBLE
                                holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.GONE
                                holder.getView<ImageView>(R.id.right_img).visibility = View.GONE
                                // For "1", tapping the text opens QuestionInvestDetailActivity
                                // with the questionnaire id under "key id".
                                when (ext.isReadQuestionnaire) {
                                    "1" -> {
                                        holder.getView<TextView>(R.id.right_msg_txt).setOnClickListener {
                                            val bundle = Bundle()
                                            bundle.putString("key id", ext.questionnaireId)
                                            val intent = Intent(this@ChatRecordActivity, QuestionInvestDetailActivity::class.java)
                                            intent.putExtras(bundle)
                                            startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                                        }
                                    }
                                    // a reused row drops the listener of the questionnaire it showed before
                                    else -> holder.getView<TextView>(R.id.right_msg_txt).setOnClickListener(null)
                                }
                            }
                            "audio" -> {
                                holder.getView<TextView>(R.id.right_msg_txt).visibility = View.GONE
                                holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.VISIBLE
                                // The duration label is computed from the media URL on each bind.
                                holder.getView<TextView>(R.id.right_voice_length).text =
                                    MediaUtil().getMediaLength(item.url)
                                holder.getView<ImageView>(R.id.right_img).visibility = View.GONE
                                holder.getView<LinearLayout>(R.id.right_voice_layout).setOnClickListener {
                                    // AppCache only holds a service after onServiceConnected, so a
                                    // tap made before the connection arrives does nothing.
                                    if (AppCache.getPlayService() != null) {
                                        // The tapped row's voice icon is handed to the service
                                        // before the animation is stopped, so the service works
                                        // with this row's icon.
                                        AppCache.getPlayService().setImageView(
                                            holder.getView<ImageView>(
                                                R.id.right_voice_img
                                            )
                                        )
                                        AppCache.getPlayService().stopPlayVoiceAnimation()
                                        // The tap toggles playback: if anything is playing it is
                                        // stopped, otherwise this URL starts. For example, tapping
                                        // row B while row A plays stops A without starting B, and
                                        // a second tap on B plays it.
                                        if (AppCache.getPlayService().isPlaying) {
                                            AppCache.getPlayService().stop()
                                        } else {
                                            AppCache.getPlayService().play(item.url)
                                        }
                                    }
                                }
                            }
                            "img" -> {
                                holder.getView<TextView>(R.id.right_msg_txt).visibility = View.GONE
                                holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.GONE
                                holder.getView<ImageView>(R.id.right_img).visibility = View.VISIBLE
                                GlideUtil.glideImg(holder.getView<ImageView>(R.id.right_img), item.url)
                                holder.getView<ImageView>(R.id.right_img).setOnClickListener {
                                    // The preview gets a single image, so index 0 is the only
                                    // valid position; the download button is hidden.
                                    ImagePreview.getInstance().setContext(this@ChatRecordActivity).setIndex(0)
                                        .setShowDownButton(false).setImage(item.url).start()
                                }
                            }
                        }
                    } else {
                        holder.getView<LinearLayout>(R.id.right_layout).visibility = View.GONE
                        holder.getView<LinearLayout>(R.id.left_layout).visibility = View.VISIBLE
                        GlideUtil.glideAvatar(holder.getView(R.id.left_head_img), item.fromUserHeadImg)
                        holder.getView<TextView>(R.id.left_name_txt).text = item.fromUserName
                        when (item.type) {
                            "txt" -> {
                                holder.getView<TextView>(R.id.left_msg_txt).visibility = View.VISIBLE
                                holder.setText(R.id.left_msg_txt, item.msg)
                                holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.GONE
                                holder.getView<ImageView>(R.id.left_img).visibility = View.GONE
                                when (ext.isReadQuestionnaire) {
                                    "1" -> {
                                        holder.getView<TextView>(R.id.left_msg_txt).setOnClickListener {
                                            val bundle = Bundle()
                                            bundle.putString("key id", ext.questionnaireId)
                                            val intent = Intent(this@ChatRecordActivity, QuestionInvestDetailActivity::class.java)
                                            intent.putExtras(bundle)
                                            startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                                        }
                                    }
                                    // a reused row drops the listener of the questionnaire it showed before
                                    else -> holder.getView<TextView>(R.id.left_msg_txt).setOnClickListener(null)
                                }
                            }
                            "audio" -> {
                                holder.getView<TextView>(R.id.left_msg_txt).visibility = View.GONE
                                holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.VISIBLE
                                // Left rows call the "2" variants of the animation-stop and play
                                // methods, while right rows call the plain ones.
                                holder.setText(R.id.left_voice_length, MediaUtil().getMediaLength(item.url))
                                holder.getView<LinearLayout>(R.id.left_voice_layout).setOnClickListener {
                                    if (AppCache.getPlayService() != null) {
                                        AppCache.getPlayService().setImageView(
                                            holder.getView<ImageView>(
                                                R.id.left_voice_img
                                            )
                                        )
                                        AppCache.getPlayService().stopPlayVoiceAnimation2()
                                        if (AppCache.getPlayService().isPlaying) {
                                            AppCache.getPlayService().stop()
                                        } else {
                                            AppCache.getPlayService().play2(item.url)
                                        }
                                    }
                                }
                                holder.getView<ImageView>(R.id.left_img).visibility = View.GONE
                            }
                            "img" -> {
                                holder.getView<TextView>(R.id.left_msg_txt).visibility = View.GONE
                                holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.GONE
                                holder.getView<ImageView>(R.id.left_img).visibility = View.VISIBLE
                                GlideUtil.glideImg(holder.getView<ImageView>(R.id.left_img), item.url)
                                holder.getView<ImageView>(R.id.left_img).setOnClickListener {
                                    ImagePreview.getInstance().setContext(this@ChatRecordActivity).setIndex(0)
                                        .setShowDownButton(false).setImage(item.url).start()
                                }
                            }
                        }
                    }
                }
            }
        // Page 1 is requested only after the adapter is attached, because getList's success
        // callback writes into it.
        findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)
        getList(pageNum)
        refreshOrLoad()
    }

    private fun refreshOrLoad() {
        // finishRefresh and finishLoadMore run as soon as the request is sent, so the spinner
        // closes before the response arrives.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getList(pageNum)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // pageNum is not advanced here; it moves only when the response reports its page,
                // so a failed load-more asks for the same page again next time.
                getList(pageNum + 1)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
    }

    /**
     * Every call posts the order id with a fixed page size of 20. The response flags decide the
     * new pageNum and whether the adapter is reset or extended.
     */
    private fun getList(requestPage: Int) {
        val requestParams = HttpParams()
        requestParams.apply {
            put("pageNum", "$requestPage")
            put("pageSize", "20")
            put("orderId", orderId)
        }
        AsyncListEasyHttp.create(this, IMChatRecord::class.java).post("doctor/chatMessage/query").params(requestParams)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isLastPage: Boolean, currentPage: Int, canLoadMore: Boolean, json: String) {
                    // Any successful response hides the loading overlay, including responses for
                    // later pages.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<List<IMChatRecord>>() {}.type
                    // Gson returns null for empty input, so chatLst is nullable and is passed on
                    // as it is.
                    val chatLst: List<IMChatRecord>? = Gson().fromJson(json, type)
                    // Example: with pageNum 2, load-more requests 3. If the reply says currentPage
                    // 3 with canLoadMore or isLastPage set, pageNum becomes 3. If neither flag is
                    // set, it stays 2 and the next pull asks for 3 again.
                    if (canLoadMore || isLastPage) pageNum = currentPage
                    // Page 1 goes to initData and every other page goes to updateData, so a
                    // refresh starts the list from its first page.
                    if (currentPage == 1) {
                        adapter.initData(chatLst)
                    } else {
                        adapter.updateData(chatLst)
                    }
                }

                // The login callback is left empty here.
                override fun loginCallBack() {}

                override fun requestFail(msg: String) {
                    // Both failure paths show the error view, whose retry reloads page 1.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun noDataSuccess(errorMsg: String) {
                    // An empty result shows the no-data view instead of the list.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                }

                override fun fail(e: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService in initView. AppCache is not cleared here, so it keeps the
        // last service reference.
        unbindService(mPlayServiceConnection)
    }

    /**
     * Declared without the inner keyword, so it holds no reference to the activity; it only stores
     * the binder's service in AppCache.
     */
    private class PlayServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            //连接后拿到 Binder，转换成 PlayBinder，通过 PlayService 获取 Service
            AppCache.setPlayService((service as PlayService.PlayBinder).service)
        }

        /**
         * Left empty, so AppCache keeps the old service after a disconnect.
         */
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }
}
