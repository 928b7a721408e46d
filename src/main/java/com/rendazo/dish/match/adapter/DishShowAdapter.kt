/*
 * Shows dish records in one of three states, chosen for each row in onBindViewHolder: cooking,
 * weighed, or not yet made. The cooking flag is checked first, so a cooking record that also has a
 * total weight still shows the cooking text. Weights arrive in grams and are shown in kilograms.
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
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.visible

class DishShowAdapter(list: MutableList<FoodRecord>) :
    BaseQuickAdapter<FoodRecord, DishShowAdapter.VH>(list) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(ListItemDishBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: FoodRecord?) {
        val isCooking = item!!.isCooking
        // A missing total counts as zero, which sends the row to the not-yet-made branch.
        val weight = item.totalWeight ?: 0
        holder.binding.apply {
            tvDishName.text = item.foodName
            // Every branch sets the name color, the background, the count visibility and the state
            // text, so a recycled row never keeps another record's look.
            if (isCooking) {
                tvDishName.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.black
                    )
                )
                clBlock.setBackgroundResource(R.drawable.shape_white_fb_15_corners)
                tvDishCount.visible()
                tvDishCount.text = "制作统计：-kg"
                tvShowState.text = "烹饪中"
            } else if (weight > 0) {
                tvDishName.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.dish_green
                    )
                )
                clBlock.setBackgroundResource(R.drawable.shape_white_fb_15_corners)
                tvDishCount.visible()
                // Float division turns grams into kilograms: totalWeight 2500 with count 3 shows
                // 累计统计：2.5kg(3次).
                tvDishCount.text = "累计统计：${weight / 1000.0f}kg(${item.count}次)"
                // The right-hand state shows the single foodWeight, and a missing value shows as
                // 0.0kg.
                tvShowState.text = "${(item.foodWeight ?: 0) / 1000.0f}kg"
            } else {
                tvDishName.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.black999
                    )
                )
                // Records with no weight get a dashed background and have the count line hidden.
                clBlock.setBackgroundResource(R.drawable.shape_white_dash_15_corners)
                tvDishCount.gone()
                tvShowState.text = "-"
            }
        }
    }

    inner class VH(var binding: ListItemDishBinding) : QuickViewHolder(binding.root)

}
