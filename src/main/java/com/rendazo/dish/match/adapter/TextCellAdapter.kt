/*
 * Binds a list of seasonings to a grid of text cells and draws each cell's text. onBindViewHolder
 * picks which positions are shown, sizes each cell and wires taps to onCellClick. The companion's
 * loadCell draws one of three forms: a grey placeholder when there is no name, the plain name in
 * page type 1, or a spanned name-plus-weight from getTextSpan. loadLayout lets grid cells that
 * keep goodsName and useWeight reuse the same drawing.
 */
package com.rendazo.dish.match.adapter

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ListItemCellBinding
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.utils.ext.appendText
import com.rendazo.dish.match.utils.ext.dp
import com.rendazo.dish.match.utils.ext.invisible
import com.rendazo.dish.match.utils.ext.visible

/**
 * The list is kept by reference, so SeasoningCellTool refills this same instance and then calls
 * notify instead of building a new adapter.
 */
class TextCellAdapter(var list: MutableList<SeasoningEntity>) : RecyclerView.Adapter<TextCellAdapter.VH>() {

    /**
     * Receives the adapter position of the tapped cell; onBindViewHolder only wires it for items
     * whose pageType is 1.
     */
    var onCellClick: ((Int) -> Unit)? = null

    inner class VH(var binding: ListItemCellBinding): QuickViewHolder(binding.root)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        val binding = ListItemCellBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = list[position]
        val binding = holder.binding
        when(position){
            // Positions 10, 11, 13 and 14 are hidden; the else branch shows every other position
            // again, because a recycled view may have been hidden for one of these positions.
            10,11,13,14-> binding.root.invisible()
            else->binding.root.visible()
        }

        loadCell(binding.tvCell,item)

        (binding.root.layoutParams as RecyclerView.LayoutParams).apply {
            // The size and bottom margin are set again on every bind, so each cell is 226 by 120
            // dp whatever the layout file gives.
            bottomMargin = 15.dp
            width = 226.dp
            height = 120.dp
        }

        if(item.pageType == 1){
            // The listener captures the position being bound and passes it to onCellClick.
            binding.root.setOnClickListener {
                onCellClick?.invoke(position)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    companion object{

        /**
         * Draws a seasoning as the grid screens keep it (goodsName, useWeight) into one tagged
         * cell of layout_grid, the way loadCell draws a list cell.
         */
        fun loadLayout(cell: FrameLayout, item: SeasoningEntity) {
            // A new entity is built so that loadCell reads goodsName as the name and useWeight as
            // the weight; its pageType stays at the entity's default.
            loadCell(
                cell.findViewById(R.id.tvCell),
                SeasoningEntity(sid = item.sid, name = item.goodsName, weight = item.useWeight?.toInt())
            )
        }

        fun loadCell(tvCell: TextView, item: SeasoningEntity) {
            // A null or blank name shows the grey placeholder, whatever the pageType.
            if (item.name.isNullOrBlank()) {
                tvCell.text = "未配置"
                tvCell.setTextColor(ContextCompat.getColor(tvCell.context, R.color.black999))
            } else {
                if(item.pageType == 1){
                    tvCell.text = item.name
                    tvCell.setTextColor(ContextCompat.getColor(tvCell.context, R.color.black))
                }else{
                    tvCell.text = getTextSpan(item)
                }
            }
        }

        /**
         * 获取单元格内容
         * 名称超过6个字时截断
         */
        fun getTextSpan(item: SeasoningEntity): SpannableStringBuilder {
            var text = item.name!!
            // Names longer than 6 characters are cut. An 8-character name keeps its first 6
            // characters plus "…", which makes 7 in all.
            if (text.length > 6) {
                text = text.substring(0, 6) + "…"
            }
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.appendText(
                text,
                ForegroundColorSpan(Color.parseColor("#000000")),
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(28, true),
                object :LineHeightSpan{
                    override fun chooseHeight(
                        text: CharSequence?,
                        start: Int,
                        end: Int,
                        spanstartv: Int,
                        v: Int,
                        fm: Paint.FontMetricsInt
                    ) {
                        // Adds 10 dp below the name line, which pushes the weight line further
                        // down.
                        fm.descent += 10.dp
                    }
                },
            )
            spannableStringBuilder.append("\n")
            // A missing weight counts as 0. It then shows as "0g" in grey, while a weight of 25
            // shows as "25g" in green.
            val weight = item.weight ?: 0
            val weightTextColor = if (weight == 0) "#999999" else "#00BC71"
            spannableStringBuilder.appendText(
                "${weight}g",
                ForegroundColorSpan(Color.parseColor(weightTextColor)),
                AbsoluteSizeSpan(30, true),
            )
            return spannableStringBuilder
        }
    }
}
