/*
 * Runs a search screen where the user types a query or taps a history or hot tag, then opens
 * SearchListActivity with the chosen word under the "key search word" extra. Typed and hot-tag
 * searches are saved through HistorySharedPreferences before the screen opens. historyLayout
 * reloads that stored history into a tag layout. getHot fetches hot tags over HTTP and hands them
 * to hotLayout. onActivityResult redraws the history when a search started with request code 1
 * returns, so words saved by a typed search show up on return.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.edt.rightViewImgClick
import com.landetia.views.OnMultiClickListener
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.HotDiseaseModel
import com.calnofen.patient.model.TagModel
import com.calnofen.patient.util.HistorySharedPreferences
import com.calnofen.patient.util.showSoftInputFromWindow
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class SearchActivity : BaseModelActivity() {

    /**
     * A var because historyLayout swaps in the list loaded from preferences; the history tag
     * listener indexes this field at click time, so it reads whichever list was loaded last.
     */
    private var historyList = mutableListOf<String>()
    /**
     * Refilled in place by hotLayout; the hot tag click listener looks up the tapped position
     * here.
     */
    private val hotList = mutableListOf<TagModel>()

    override fun setContentView(): Int = R.layout.activity_search

    /**
     * The three ids registered here are the ones onMultiClick branches on; the search field gets
     * focus and the soft keyboard on entry.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.search_cancel_text).setOnClickListener(this)
        findViewById<TextView>(R.id.change_hot_search).setOnClickListener(this)
        findViewById<TextView>(R.id.clear_search_cache).setOnClickListener(this)
        showSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.search_content_edit), this)
    }

    override fun initData() {
        super.initData()
        // Tapping the field's right-side icon does the same as the keyboard search action below.
        // Text that is only spaces is not empty for TextUtils.isEmpty, so it is saved and searched
        // as typed.
        findViewById<AppCompatEditText>(R.id.search_content_edit).rightViewImgClick(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftInput()
                if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())){
                    ToastUtil.showShort("搜索内容不能为空")
                }else {
                    HistorySharedPreferences.saveSearchHistory(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
                    var bundle = Bundle()
                    bundle.putString("key search word", findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
                    var intent = Intent(this@SearchActivity,SearchListActivity::class.java)
                    intent.putExtras(bundle)
                    // Request code 1 is the code onActivityResult checks before redrawing history.
                    startActivityForResult(intent,1)
                }

            }

        })

        // Returning true consumes only IME_ACTION_SEARCH; any other action returns false and is
        // left to default handling.
        findViewById<AppCompatEditText>(R.id.search_content_edit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput()
                if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())){
                    ToastUtil.showShort("搜索内容不能为空")
                }else {
                    HistorySharedPreferences.saveSearchHistory(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
                    var bundle = Bundle()
                    bundle.putString("key search word", findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
                    var intent = Intent(this,SearchListActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent,1)
                }
                true
            }else{
                false
            }

        }
        // getHot completes asynchronously, so the history section is usually drawn before the hot
        // tags arrive.
        getHot()
        historyLayout()
    }

    private fun historyLayout() {
        // Clearing empties the previously loaded list object before the field is pointed at the
        // freshly loaded one.
        historyList.clear()
        historyList = HistorySharedPreferences.getSearchHistory()
        // The whole history block is hidden while nothing is stored and shown again once any entry
        // exists.
        if (historyList.size == 0) {
            findViewById<LinearLayout>(R.id.history).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.history).visibility = View.VISIBLE
        }
        val mInflater = LayoutInflater.from(this)
        // Each call builds a new adapter on the current list, which is how saved or cleared
        // history becomes visible.
        findViewById<TagFlowLayout>(R.id.history_search_flow_layout).adapter = object : TagAdapter<String>(historyList) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                var view =  mInflater.inflate(
                    R.layout.item_flow_white,
                    parent, false
                )
                view.findViewById<TextView>(R.id.title).text = t
                return view
            }
        }

        findViewById<TagFlowLayout>(R.id.history_search_flow_layout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // A history tap fills the field and searches that word without saving it again.
                findViewById<AppCompatEditText>(R.id.search_content_edit).setText(historyList[position])
                var bundle = Bundle()
                bundle.putString("key search word", historyList[position])
                var intent = Intent(this@SearchActivity,SearchListActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent,Constant.RequestCode.REQUEST_CODE_NEW)
                return true
            }
        })
    }

    private fun getHot() {
        var params = HttpParams()
        // The count goes as the string "6" in the POST parameters.
        params.put("num", "6")
        val easyHttp: AsyncEasyHttp = AsyncEasyHttp.create(this)
        easyHttp.post("patient/my/doctors/getHotDiseaseList")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                // Only this callback changes the screen; the no-data, login and failure callbacks
                // are empty, so the hot tags keep whatever they last showed.
                override fun success(result: String) {
                    val bean = JsonUtil.toObject(result, HotDiseaseModel::class.java)
                    hotLayout(bean.data)
                }

                override fun noDataSuccess(result: String) {

                }

                override fun loginCallBack() {
                }
                override fun fail(ex: Exception) {}
            })

    }

    private fun hotLayout(data: List<TagModel>) {
        hotList.clear()
        hotList.addAll(data)
        // Inflates with the application context rather than this activity.
        val mInflater = LayoutInflater.from(MyApplication.getContext())
        // The adapter draws from data while taps index hotList; both hold the same elements in the
        // same order, so positions match.
        findViewById<TagFlowLayout>(R.id.hot_search_flow_layout).adapter = object : TagAdapter<TagModel>(data) {
            override fun getView(parent: FlowLayout?, position: Int, t: TagModel): View {
                var view =  mInflater.inflate(
                    R.layout.item_flow_white,
                    parent, false
                )
                view.findViewById<TextView>(R.id.title).text = t.name
                return view
            }
        }

        findViewById<TagFlowLayout>(R.id.hot_search_flow_layout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // A hot tap stores the tag name in history and redraws the history section before
                // opening the results, so the new entry is already on screen.
                HistorySharedPreferences.saveSearchHistory(hotList[position].name)
                historyLayout()
                findViewById<AppCompatEditText>(R.id.search_content_edit).setText(hotList[position].name)
                var bundle = Bundle()
                bundle.putString("key search word", hotList[position].name)
                var intent = Intent(this@SearchActivity,SearchListActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent,Constant.RequestCode.REQUEST_CODE_NEW)
                return true
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.search_cancel_text -> {
                finish()
            }
            R.id.change_hot_search -> {
                // Refetches with the same parameters and rebuilds the hot layout on success.
                getHot()
            }
            R.id.clear_search_cache -> {
                // Clearing then redrawing hides the history block once the stored history comes
                // back empty.
                HistorySharedPreferences.clearHistory()
                historyLayout()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only searches started with request code 1, the typed searches, trigger a history redraw;
        // tag taps use Constant.RequestCode.REQUEST_CODE_NEW.
        if (requestCode == 1){
            historyLayout()
        }
    }

}
