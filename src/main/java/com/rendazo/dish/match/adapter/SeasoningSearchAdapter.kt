/*
 * Binds seasoning entities to grid cells inflated from ListItemSearchGoodsInfoBinding, showing
 * each name and restyling the cell from the entity's isClicked flag on every bind, so a recycled
 * cell always takes the look of its new entity.
 */
package com.rendazo.dish.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ListItemSearchGoodsInfoBinding
import com.rendazo.dish.match.entity.SeasoningEntity

class SeasoningSearchAdapter(private var list:List<SeasoningEntity>) :
    BaseQuickAdapter<SeasoningEntity, SeasoningSearchAdapter.VH>(list) {
    /**
     * Holds the inflated binding so binding can reach the text view directly.
     */
    inner class VH(var binding:ListItemSearchGoodsInfoBinding):QuickViewHolder(binding.root){
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val inflate = ListItemSearchGoodsInfoBinding.inflate(LayoutInflater.from(context),parent,false)
        return VH(inflate)
    }
    override fun onBindViewHolder(holder: VH, position: Int, item: SeasoningEntity?) {
        holder.binding.tvGoodsInfo.text = item?.goodsName
        // Only isClicked == true gives the green stroke and green text. A null item or false falls
        // to the white rounded style with grey text, so both background and colour must be set on
        // every bind.
        holder.binding.tvGoodsInfo.setBackgroundResource(if (item?.isClicked == true) R.drawable.shape_green_stroke else R.drawable.shape_white_12_corners)
        holder.binding.tvGoodsInfo.setTextColor(ContextCompat.getColor(holder.binding.tvGoodsInfo.context,if (item?.isClicked == true) R.color.dish_green else R.color.black666))
    }
}
