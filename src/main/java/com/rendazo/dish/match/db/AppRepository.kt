/*
 * Wraps every AppDao call in a suspending function that switches to Dispatchers.IO, so callers on
 * the main thread can run database work without blocking. Each method forwards its arguments
 * unchanged and returns the DAO's result as is. The only state is the appDao passed in, which is
 * shared by all calls.
 */
package com.rendazo.dish.match.db

import com.rendazo.dish.match.db.dao.AppDao
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.SeasoningEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Repository
class AppRepository(val appDao: AppDao) {

    suspend fun insertCookFood(item: CookFoodEntity): Long = withContext(Dispatchers.IO) {
        appDao.insertCookFood(item)
    }

    suspend fun updateCookFood(item: CookFoodEntity): Unit = withContext(Dispatchers.IO) {
        appDao.updateCookFood(item)
    }

    /**
     * Returns null when the DAO finds nothing for this foodId and cookMode pair; callers must
     * handle that case.
     */
    suspend fun getCookFoodById(foodId: String, cookMode: Int): CookFoodEntity? = withContext(Dispatchers.IO) {
        appDao.getCookFoodById(foodId, cookMode)
    }

    suspend fun getCookFoodList(cookMode: Int): List<CookFoodEntity> = withContext(Dispatchers.IO) {
        appDao.getCookFoodList(cookMode)
    }

    suspend fun countCookFood(cookMode: Int): Int = withContext(Dispatchers.IO) {
        appDao.countCookFood(cookMode)
    }

    // --- CRUD for CookFoodGoodsEntity ---
    suspend fun insertGoods(item: CookFoodGoodsEntity): Long = withContext(Dispatchers.IO) {
        appDao.insertGoods(item)
    }

    suspend fun insertGoodsList(items: List<CookFoodGoodsEntity>): Array<Long> = withContext(Dispatchers.IO) {
        appDao.insertGoodsList(items)
    }


    suspend fun updateGoods(item: CookFoodGoodsEntity): Unit = withContext(Dispatchers.IO) {
        appDao.updateGoods(item)
    }

    suspend fun getCookFoodGoodsList(foodId: String): List<CookFoodGoodsEntity> = withContext(Dispatchers.IO) {
        appDao.getCookFoodGoodsList(foodId)
    }

    /**
     * Narrows the goods list by both foodId and materialType, unlike getCookFoodGoodsList, which
     * uses foodId alone.
     */
    suspend fun getCookFoodGoodsListByType(foodId: String, materialType: Int): List<CookFoodGoodsEntity> = withContext(Dispatchers.IO) {
        appDao.getCookFoodGoodsListByType(foodId, materialType)
    }

    /**
     * The return type is inferred from the DAO, so changing the DAO's signature silently changes
     * this method's type too.
     */
    suspend fun getSeasoningById(id: Long) = withContext(Dispatchers.IO) { appDao.getSeasoningById(id) }

    suspend fun getAllStream() = withContext(Dispatchers.IO) { appDao.getAllStream() }

    suspend fun search(query: String): List<SeasoningEntity> = withContext(Dispatchers.IO) { appDao.search(query) }

    /**
     * Takes no arguments, so what gets deleted depends entirely on the DAO.
     */
    suspend fun deleteBatch(): Int = withContext(Dispatchers.IO) { appDao.deleteBatch() }

}
