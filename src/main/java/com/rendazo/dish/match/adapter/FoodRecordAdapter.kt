/*
 * Lists food records by name only, one row per record, with no state or styling beyond the
 * inflated layout.
 */
package com.rendazo.dish.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.databinding.ListItemDishRecordBinding
import com.rendazo.dish.match.entity.FoodRecord

class FoodRecordAdapter(list: MutableList<FoodRecord>) :
    BaseQuickAdapter<FoodRecord, FoodRecordAdapter.VH>(list) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(ListItemDishRecordBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: FoodRecord?) {
        holder.binding.apply {
            // A null item sets null text, which TextView shows as empty, so a recycled row is
            // cleared rather than left with an old name.
            tvDishInfo.text = item?.foodName
        }
    }

    inner class VH(var binding: ListItemDishRecordBinding) : QuickViewHolder(binding.root)

}
