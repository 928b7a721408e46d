/*
 * Shows dish records on the sampling list, splitting rows only into cooking and not cooking. There
 * is no unmade state here, so the background and the count line are the same for every row.
 * Weights in grams are shown as kilograms.
 */
package com.rendazo.dish.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ListItemDishBinding
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.utils.ext.visible

class SamplingAdapter(list: MutableList<FoodRecord>) :
    BaseQuickAdapter<FoodRecord, SamplingAdapter.VH>(list) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(ListItemDishBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: FoodRecord?) {
        val isCooking = item!!.isCooking
        holder.binding.apply {
            clBlock.setBackgroundResource(R.drawable.shape_white_fb_15_corners)
            // Declared as var because the not-cooking branch may replace it with the single food
            // weight.
            var weight = item.totalWeight ?: 0
            tvDishName.text = item.foodName
            tvDishName.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    if (isCooking) R.color.black else R.color.dish_green
                )
            )
            // Made visible on every bind, and this adapter never hides it.
            tvDishCount.visible()
            if (isCooking) {
                tvDishCount.text = "制作统计：-kg"
                tvShowState.text = "烹饪中"
            } else {
                // Without a total yet, fall back to the single food weight
                if (weight <= 0) {
                    weight = item.foodWeight ?: 0
                }
                // For example, totalWeight null and foodWeight 800 with count 1 gives
                // 累计统计：0.8kg(1次); if both weights are missing it shows 0.0kg.
                tvDishCount.text = "累计统计：${weight / 1000.0f}kg(${item.count}次)"
                tvShowState.text = "${(item.foodWeight ?: 0) / 1000.0f}kg"
            }
        }
    }

    inner class VH(var binding: ListItemDishBinding) : QuickViewHolder(binding.root)

}
