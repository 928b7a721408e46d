package com.rendazo.dish.match.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.dialog.BottomDialog
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.ui.DeviceSettingActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Keeps the most recent page's activity, page type and cell list between calls, so every loadData
 * call replaces the previous page's state. The activity is held weakly, and each page's adapter
 * stays with its RecyclerView, so a closed page is not kept.
 */
object SeasoningCellTool {

    private const val TAG = "SeasoningCellTool"

    private var activity: WeakReference<BaseActivity>? = null
    private var pageType = 0
    private val list = mutableListOf<SeasoningEntity>()

    fun loadData(
        activity: BaseActivity,
        initList: List<SeasoningEntity>? = null,
        recyclerView: RecyclerView,
        tvCell: TextView,
        pageType: Int = 0,
    ) {
        this.activity = WeakReference(activity)
        this.pageType = pageType
        list.clear()
        list.addAll(buildData(initList,pageType))
        // The adapter wraps this same list instance, so a later call only refills the list and
        // refreshes this RecyclerView's own adapter instead of creating a new one.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            val adapter = TextCellAdapter(list)
            adapter.onCellClick = {
                BottomDialog(1).show(activity) {entity->
                    val item = adapter.list[it]
                    item.sid = entity.goodsId
                    item.name = entity.goodsName
                    item.sort = it
                    adapter.notifyItemChanged(it)

                    // 14号格子的佐料同步到10、11、13号格子
                    if (it == 14) {

                        // syncItem reads list[14], the same object as adapter.list[14], which now
                        // holds the picked seasoning.
                        syncItem(adapter.list[10])
                        syncItem(adapter.list[11])
                        syncItem(adapter.list[13])

                        TextCellAdapter.loadCell(tvCell,adapter.list[14])
                        adapter.notifyItemChanged(10)
                        adapter.notifyItemChanged(11)
                        adapter.notifyItemChanged(13)
                        adapter.notifyItemChanged(14)
                    }

                    when(activity){
                        is DeviceSettingActivity -> {
                            activity.list = adapter.list
                        }
                    }
                }
            }
            recyclerView.adapter = adapter
        } else {
            (recyclerView.adapter as TextCellAdapter).notifyDataSetChanged()
        }
        when(activity){
            is SubmitDishActivity -> {
                activity.updateSeasoningList(list)
            }
        }
        // In page type 1, tapping tvCell opens the same picker as tapping cell 14 of this page.
        if(pageType == 1){
            tvCell.setOnClickListener {
                (recyclerView.adapter as TextCellAdapter).onCellClick?.invoke(14)
            }
        }

        // buildData always returns 15 cells, so this is cell 14.
        TextCellAdapter.loadCell(tvCell,list[list.size-1])
    }

    /**
     * 构建数据
     */
    private fun buildData(initList: List<SeasoningEntity>?,pageType: Int = 0): List<SeasoningEntity> {
        val result = mutableListOf<SeasoningEntity>()
        for (i in 0 until 15) {
            result.add(SeasoningEntity(sid = -1, sort = i).also { it.pageType = pageType })
        }
        if (!initList.isNullOrEmpty()) {
            initList.forEach {
                // Each sort must be 0..14 or this throws; with duplicate sorts, the later entry
                // wins.
                result[it.sort] = it.also { item->item.pageType = pageType }
            }
            // With no sort-14 entry, the blank placeholder is copied, which clears any given cells
            // 10, 11 and 13.
            val lastSeasoning =  initList.find { i-> i.sort == 14 } ?: result[result.size - 1]
            result[10] = getNewItem(lastSeasoning,pageType)
            result[11] = getNewItem(lastSeasoning,pageType)
            result[13] = getNewItem(lastSeasoning,pageType)
        }
        return result
    }

    /**
     * Builds a separate object, so later edits to cell 14 reach its mirrors only through syncItem.
     * It also keeps the source's sort rather than the target index.
     */
    private fun getNewItem(lastItem: SeasoningEntity,pageType: Int = 0): SeasoningEntity {
        return SeasoningEntity(
            sid = lastItem.sid,
            name = lastItem.name,
            sort = lastItem.sort,
        ).also {
            it.pageType = pageType
        }
    }

    private fun syncItem(item: SeasoningEntity) {
        item.sid = list[14].sid
        item.name = list[14].name
        item.sort = list[14].sort
    }
}
