/*
 * Shows goods search results as selectable rows whose name, background and text color follow the
 * entity's isClicked flag. A row only changes its look when it is bound again after that flag
 * changes.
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
import com.rendazo.dish.match.entity.GoodsInfoEntity

class GoodsInfoSearchAdapter(private var list: MutableList<GoodsInfoEntity>) :
    BaseQuickAdapter<GoodsInfoEntity, GoodsInfoSearchAdapter.VH>(list) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(
            ListItemSearchGoodsInfoBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: GoodsInfoEntity?) {
        holder.binding.apply {
            // Null items show empty text and fall through to the unclicked style below.
            tvGoodsInfo.text = item?.goodsName
            // Comparing with true treats a null item or flag as not clicked; clicked rows get a
            // green stroke and green text, others a white rounded box and grey text.
            tvGoodsInfo.setBackgroundResource(if (item?.isClicked == true) R.drawable.shape_green_stroke else R.drawable.shape_white_12_corners)
            tvGoodsInfo.setTextColor(
                ContextCompat.getColor(
                    tvGoodsInfo.context,
                    if (item?.isClicked == true) R.color.dish_green else R.color.black666
                )
            )
        }
    }


    inner class VH(var binding: ListItemSearchGoodsInfoBinding) : QuickViewHolder(binding.root)

}
