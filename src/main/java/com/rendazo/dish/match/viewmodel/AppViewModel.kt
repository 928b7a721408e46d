/*
 * A ViewModel that runs each data operation on its repository's DAO inside a viewModelScope
 * coroutine and passes results to caller-supplied callbacks instead of returning them. It covers
 * cooking records keyed by foodId and cookMode, the goods linked to them by foodId alone, and a
 * table of seasonings. Callbacks run in the launched coroutine only after the DAO calls before
 * them have returned. The save methods look up an existing record first to choose between insert
 * and update. Seasoning loading shares isProcessing and seasoningJob so that one collector of the
 * seasoning stream stays active at a time.
 */
package com.rendazo.dish.match.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.SeasoningEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppViewModel(private val rep: AppRepository) : ViewModel() {

    /**
     * Set when loadSeasoning starts a collector and cleared on each emission; while it is set,
     * further loadSeasoning calls do nothing.
     */
    private var isProcessing = false
    /**
     * The Job of the coroutine currently collecting the seasoning stream, kept so the next
     * collector can cancel it.
     */
    private var seasoningJob: Job? = null

    fun updateCookFood(entity: CookFoodEntity) {
        viewModelScope.launch {
            rep.appDao.updateCookFood(entity)
        }
    }

    /**
     * action receives null when no record matches both foodId and cookMode.
     */
    fun getCookFoodById(foodId: String, cookMode: Int, action: (CookFoodEntity?) -> Unit) {
        viewModelScope.launch {
            val cookFood = rep.appDao.getCookFoodById(foodId, cookMode)
            action(cookFood)
        }
    }

    fun getCookFoodList(cookMode: Int, action: (List<CookFoodEntity>) -> Unit) {
        viewModelScope.launch {
            val cookFoodList = rep.appDao.getCookFoodList(cookMode)
            action(cookFoodList)
        }
    }

    fun countCookFood(cookMode: Int, action: (Int) -> Unit) {
        viewModelScope.launch {
            val count = rep.appDao.countCookFood(cookMode)
            action(count)
        }
    }

    /**
     * Upsert by lookup: a row found for entity.foodId under the given cookMode is updated,
     * otherwise the entity is inserted.
     */
    fun saveCookFood(cookMode: Int, entity: CookFoodEntity) {
        viewModelScope.launch {
            val exist = rep.appDao.getCookFoodById(entity.foodId, cookMode)
            if (exist == null) {
                rep.appDao.insertCookFood(entity)
            } else {
                rep.appDao.updateCookFood(entity)
            }
        }
    }

    fun saveCookFoodAndGoods(
        cookMode: Int, entity: CookFoodEntity, list: List<CookFoodGoodsEntity>?, onFinish: () -> Unit
    ) {
        viewModelScope.launch {
            val exist = rep.appDao.getCookFoodById(entity.foodId, cookMode)
            if (exist == null) {
                rep.appDao.insertCookFood(entity)
            } else {
                rep.appDao.updateCookFood(entity)
            }
            // With a null or empty list only the food row is saved, and onFinish still runs.
            if (list.isNullOrEmpty()) {
                onFinish.invoke()
                return@launch
            }
            // 只更新删除辅料
            val foodId = list[0].foodId
            val existGoodsList = rep.appDao.getCookFoodGoodsList(foodId!!)

            // With no stored goods, the whole list is inserted. Otherwise only type 3 goods are
            // replaced: stored type 3 rows are flagged isDel = 1 and the incoming type 3 items are
            // inserted. For example, with stored types 1 and 3 and incoming types 1, 2 and 3, the
            // stored 3 is flagged, the new 3 is inserted, and the incoming 1 and 2 are not saved.
            if (existGoodsList == null || existGoodsList.isEmpty()) {
                rep.appDao.insertGoodsList(list)
            } else {
                rep.appDao.getCookFoodGoodsListByType(foodId, 3).forEach {
                    it.isDel = 1
                    rep.appDao.updateGoods(it)
                }
                val delItems = list.filter { it.materialType == 3 }.toMutableList()
                rep.appDao.insertGoodsList(delItems)
            }

            onFinish.invoke()
        }
    }

    /**
     * The record is deleted for this cookMode only, while its goods are deleted by foodId alone,
     * across every cookMode.
     */
    fun deleteCookFoodAndGoods(cookMode: Int, foodId: String, onFinish: () -> Unit) {
        viewModelScope.launch {
            rep.appDao.deleteCookFood(foodId, cookMode)
            rep.appDao.deleteCookFoodGoodsList(foodId)
            onFinish.invoke()
        }
    }

    /**
     * Returns goods for foodId whatever the cookMode, even when no cooking record exists.
     */
    fun getCookFoodGoodsList(foodId: String, action: (List<CookFoodGoodsEntity>) -> Unit) {
        viewModelScope.launch {
            val goodsList = rep.appDao.getCookFoodGoodsList(foodId)
            action.invoke(goodsList)
        }
    }

    /**
     * The goods of the cooking record kept for foodId in cookMode; none when there is no such
     * record.
     */
    fun getCookFoodGoodsList(foodId: String, cookMode: Int, action: (List<CookFoodGoodsEntity>) -> Unit) {
        viewModelScope.launch {
            val exist = rep.appDao.getCookFoodById(foodId, cookMode)
            action.invoke(if (exist == null) emptyList() else rep.appDao.getCookFoodGoodsList(foodId))
        }
    }

    fun updateGoods(entity: CookFoodGoodsEntity) {
        viewModelScope.launch {
            rep.appDao.updateGoods(entity)
        }
    }

    /**
     * Applies the same goods rules as saveCookFoodAndGoods but leaves the cooking record
     * untouched.
     */
    fun saveCookFoodGoods(list: List<CookFoodGoodsEntity>) {
        viewModelScope.launch {
            // An empty list has nothing to save.
            if (list.isEmpty()) return@launch
            // 只更新删除辅料
            val foodId = list[0].foodId

            // 获取该菜品原有的关联数据
            val existGoodsList = rep.appDao.getCookFoodGoodsList(foodId!!)

            // 看是否为空
            if (existGoodsList == null || existGoodsList.isEmpty()) {
                // 新增插入
                rep.appDao.insertGoodsList(list)
            } else {
                // 标记删除
                rep.appDao.getCookFoodGoodsListByType(foodId, 3).forEach {
                    it.isDel = 1
                    rep.appDao.updateGoods(it)
                }

                val delItems = list.filter { it.materialType == 3 }.toMutableList()
                rep.appDao.insertGoodsList(delItems)
            }
        }
    }

    // 调味料的
    fun addSeasoning(list: List<SeasoningEntity>, callback: () -> Unit) {
        // Replaces the whole seasoning table: all rows are deleted, then after a 500 ms pause the
        // list is inserted.
        viewModelScope.launch {
            rep.appDao.deleteBatch()
            delay(500)
            val ls = rep.appDao.insertSeasoningList(list)
            // A null or empty id list is only logged; callback runs either way.
            if (ls == null || ls.isEmpty()) {
                Log.d("addSeasoning", "addSeasoning: 保存失败")
            }
            callback.invoke()
        }
    }

    fun loadSeasoning(action: (List<SeasoningEntity>) -> Unit) {
        viewModelScope.launch {
            // A second call made before the first emission returns without collecting; after any
            // emission the flag is cleared, so a later call starts a collector that replaces the
            // earlier one.
            if (isProcessing) return@launch
            isProcessing = true
            seasoningJob?.cancel()
            // Stores this coroutine's own Job, so a later call, made once isProcessing is cleared,
            // cancels this collector.
            seasoningJob = coroutineContext[Job]
            // collect does not return while the stream stays open, so this coroutine lives until
            // it is cancelled or viewModelScope ends, and action runs on every emission.
            rep.appDao.getAllStream().collect {
                action.invoke(it)
                isProcessing = false
            }
        }
    }

    /**
     * Same delete as deleteAll, with a callback after the rows are gone.
     */
    fun clearAllSeasoning(callback: () -> Unit) {
        viewModelScope.launch {
            rep.appDao.deleteBatch()
            callback.invoke()
        }
    }

    /**
     * Saves one seasoning cell. An entity not stored yet (id -1 from the no-argument constructor)
     * gets a new id, written back so that saving it again replaces the same row.
     */
    fun saveSeasoning(item: SeasoningEntity, callback: () -> Unit) {
        viewModelScope.launch {
            if (item.id < 0) item.id = 0
            // Only one item is inserted, so the first returned id belongs to it.
            item.id = rep.appDao.insertSeasoningList(listOf(item))[0]
            callback.invoke()
        }
    }

    fun deleteAll() {
        viewModelScope.launch {
            rep.appDao.deleteBatch()
        }
    }

    /**
     * Each entity is updated in list order within one coroutine; an empty list does nothing.
     */
    fun updateAll(list: List<SeasoningEntity>) {
        viewModelScope.launch {
            list.forEach { rep.appDao.updateSeasoning(it) }
        }
    }
}
