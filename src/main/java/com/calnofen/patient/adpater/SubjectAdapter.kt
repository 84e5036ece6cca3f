/*
 * Shows one row per subject group, with the group's image and name, and inside it a four-column
 * grid of that group's tags, rebuilt on every bind. The grid holds at most eight cells. The first
 * seven show tag names, and an eighth, when present, becomes a "more" entry. Taps go to the
 * listener set through setOnMoreClickListener: the eighth cell calls onMore, and any other cell
 * calls onItemClick with that tag's id and name.
 */
package com.calnofen.patient.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.decoration.DividerGridItemDecoration
import com.calnofen.patient.R
import com.calnofen.patient.model.SubjectModel
import com.calnofen.patient.model.TagModel

class SubjectAdapter(var context: Context, var list: List<SubjectModel.DataBean>) :
    RecyclerView.Adapter<SubjectAdapter.MyViewHolder>() {

    private var listener: OnMoreClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subject, parent, false)
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        GlideUtil.glideImg(holder.img, list[position].imgUrl)
        holder.type.text = list[position].fatherName
        initTitleAdapter(
            list[position].list,
            holder.recycler,
            list[position].fatherName,
            list[position].imgUrl
        )
    }

    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val img = item.findViewById<ImageView>(R.id.item_subject_img)
        val type = item.findViewById<TextView>(R.id.item_subject_type)
        val recycler = item.findViewById<RecyclerView>(R.id.item_subject_recycler)
    }

    private fun initTitleAdapter(
        titles: List<TagModel>,
        recycler: RecyclerView,
        fatherName: String,
        imgUrl: String
    ) {
        // titles.take(8) caps the grid at eight cells, so a group with 12 tags shows 8 cells, and
        // a group with 5 shows five name cells and no "more" cell.
        val adapter = object : BaseRecyclerAdapter<TagModel>(
            context,
            titles.take(8),
            R.layout.item_subject_child
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TagModel,
                position: Int,
                isScrolling: Boolean
            ) {
                // The first seven cells show tag names, the eighth shows the "more" entry
                if (position <= 6) {
                    holder.setText(R.id.item_subject_title, bean.name)
                    holder.getView<TextView>(R.id.item_subject_title).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.item_subject_more).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.item_subject_title).visibility = View.GONE
                    holder.getView<TextView>(R.id.item_subject_more).visibility = View.VISIBLE
                }
            }
        }

        // The holder's RecyclerView is reused across binds, so the divider is added only when no
        // decoration exists yet; adding it on each bind would stack duplicate dividers.
        if (recycler.itemDecorationCount <= 0) {
            recycler.addItemDecoration(
                DividerGridItemDecoration.Builder()
                    .fistDivider(true).lastDivider(true).build()
            )
        }


        // A new layout manager and adapter are set on each bind so the recycled grid shows this
        // position's tags.
        recycler.layoutManager = GridLayoutManager(context, 4)
        recycler.adapter = adapter
        // Index 7 is the eighth cell, which convert turns into the "more" entry. onMore receives
        // the untrimmed titles, so a group with 12 tags passes all 12, not the 8 shown.
        adapter.setOnItemClickListener { _, _, model, i ->
            if (i == 7) {
                listener?.onMore(titles, fatherName, imgUrl)
            } else {
                listener?.onItemClick(model.id, model.name)

            }

        }
    }


    fun setOnMoreClickListener(listener: OnMoreClickListener) {
        this.listener = listener
    }

    interface OnMoreClickListener {
        fun onMore(items: List<TagModel>, fatherName: String, imgUrl: String)
        fun onItemClick(typeId:Int,typeName:String)
    }
}
