/*
 * Binds the ingredient entries of a dish into list rows, each showing the goods name, a main or
 * auxiliary material label and a gram weight. Row styling follows three flags on the entity:
 * isSamplingPage picks a grey weight and a delete icon, otherwise isSetFinished picks the selected
 * or unselected icon, and isItemClicked picks the highlighted background.
 */
package com.rendazo.dish.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ListItemDishCookBinding
import com.rendazo.dish.match.entity.CookFoodGoodsEntity

class DishPartAdapter(list: MutableList<CookFoodGoodsEntity>) :
    BaseQuickAdapter<CookFoodGoodsEntity, DishPartAdapter.VH>(list) {

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): VH {
        // Inflated with attachToRoot false so that the RecyclerView attaches the row itself.
        return VH(
            ListItemDishCookBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: CookFoodGoodsEntity?) {
        holder.binding.apply {
            tvDishName.text = item!!.goodsName
            // materialType 1 means main material and 2 means auxiliary material; any other value
            // clears the label, so a recycled row keeps no old text.
            tvDishType.text = when (item.materialType) {
                1 -> "主辅材：主材"
                2 -> "主辅材：辅材"
                else -> ""
            }
            // Null and zero both show nothing, while 150 shows as 150克.
            tvDishWeight.text = when (item.useWeight) {
                null -> ""
                0 -> ""
                else -> "${item.useWeight}克"
            }
            tvDishWeight.setTextColor(ContextCompat.getColor(context, if(item.isSamplingPage) R.color.black999 else R.color.dish_green))
            // Sampling page shows a delete icon, otherwise the finished state
            ivOperateIcon.setImageResource(when{ item.isSamplingPage -> R.drawable.ic_delete
                else -> {if (item.isSetFinished) R.drawable.ic_dish_selected else R.drawable.ic_dish_unselected}
            })
            root.setBackgroundResource(
                if (item.isItemClicked) R.drawable.shape_item_cook_dish else R.drawable.shape_white_fb_15_corners
            )
        }
    }


    inner class VH(var binding: ListItemDishCookBinding) : QuickViewHolder(binding.root)

}
