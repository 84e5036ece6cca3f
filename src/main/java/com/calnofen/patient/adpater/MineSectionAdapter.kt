/*
 * Shows rows that pair the drawable resource in imgs with the text at the same index in strs. A
 * tap on a row reports that row's position to the listener registered through setOnItemClick. If
 * no listener is set, taps do nothing.
 */
package com.calnofen.patient.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.landetia.views.OnMultiClickListener
import com.calnofen.patient.R

class MineSectionAdapter(
    val context: Context,
    val strs: Array<String>,
    val imgs: Array<Int>
) :
    RecyclerView.Adapter<MineSectionAdapter.MyViewHolder>() {

    private var itemClick: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_section, parent, false))

    override fun getItemCount(): Int = strs.size


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The row count comes from strs, so imgs needs at least as many entries as strs, or this
        // lookup throws an index error.
        holder.img.setImageResource(imgs[position])
        holder.str.text = strs[position]
        holder.itemView.setOnClickListener(object :OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The position is captured at bind time, but itemClick is read when the click
                // happens, so a listener set after binding still receives taps.
                itemClick?.onItemClick(position)
            }

        })
    }

   inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<AppCompatImageView>(R.id.item_section_img)
        val str = itemView.findViewById<AppCompatTextView>(R.id.item_section_txt)
    }


    fun setOnItemClick(listener: OnItemClickListener) {
        this.itemClick = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
