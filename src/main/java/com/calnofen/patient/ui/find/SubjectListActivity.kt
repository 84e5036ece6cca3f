/*
 * Shows one subject type's image and name together with its list of tags supplied by the caller,
 * and returns the tag the user taps. Everything comes from the extras. A tap sends back the tag id
 * as text and its name with result code 200, while the back image closes the screen without a
 * result.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.TagModel

class SubjectListActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_subject_list
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.subject_list_bar))
        findViewById<ImageView>(R.id.subject_list_back_img).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val list = arrayListOf<TagModel>()
        val bundle = intent.extras
        // The image, name and list are read only when extras exist; otherwise the screen shows an
        // empty list.
        if (bundle != null) {
            GlideUtil.glideImg(
                findViewById(R.id.subject_list_img), bundle.getString("key type img")
            )
            findViewById<TextView>(R.id.type_name).text = bundle.getString("key type name")
            // When extras are present, "key data list" must hold a serializable list of TagModel.
            list.addAll(bundle.getSerializable("key data list") as List<TagModel>)
        }
        val adapter = object : BaseRecyclerAdapter<TagModel>(this, list, R.layout.item_subject_child2) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TagModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.item_subject_title, bean.name)
            }
        }
        findViewById<RecyclerView>(R.id.subject_list_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.subject_list_recycler).adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TagModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: TagModel?,
                position: Int
            ) {
                val intent = Intent()
                // The id goes through a string template, so the caller must read it with
                // getStringExtra. A null id would arrive as "null".
                intent.putExtra("key subject id", "${bean!!.id}")
                intent.putExtra("key subject name", bean.name)
                // Code 200 differs from Activity.RESULT_OK, so the caller must check for 200.
                setResult(200, intent)
                finish()
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        // Finishing without setResult hands the caller RESULT_CANCELED.
        if (v.id == R.id.subject_list_back_img) {
            finish()
        }
    }

}
