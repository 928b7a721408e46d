/*
 * Room DAO over the three tables. Seasoning rows come back as a Flow that Room re-runs whenever
 * dm_seasoning changes; every other call is a one-shot suspend query. Cooking records are keyed by
 * foodId together with canteenId, which callers pass in as cookMode. Their goods are found by
 * foodId alone, and the list queries keep only rows whose isDel is 0 or 1.
 */
package com.rendazo.dish.match.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.SeasoningEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Query("SELECT * FROM dm_seasoning ORDER BY sort DESC,id DESC")
    fun getAllStream(): Flow<List<SeasoningEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeasoningList(items: List<SeasoningEntity>): Array<Long>

    /**
     * The length test makes an empty query return no rows instead of all of them. Otherwise "salt"
     * matches any name containing it, and a % or _ in the query acts as a wildcard.
     */
    @Query("SELECT * FROM dm_seasoning WHERE length(:query) > 0 AND name LIKE '%' || :query || '%' ORDER BY sort DESC,id DESC")
    suspend fun search(query: String): List<SeasoningEntity>

    @Query("DELETE FROM dm_seasoning")
    suspend fun deleteBatch(): Int

    @Query("SELECT * FROM dm_seasoning WHERE id = :id ORDER BY sort DESC,id DESC")
    suspend fun getSeasoningById(id: Long): SeasoningEntity?

    @Query("SELECT COUNT(1) FROM dm_cook_food WHERE isDel IN (0,1) AND canteenId=:cookMode")
    suspend fun countCookFood(cookMode: Int): Int

    /**
     * Unlike the list queries, this ignores isDel, so a record is found whatever its flag.
     */
    @Query("SELECT * FROM dm_cook_food WHERE foodId=:foodId AND canteenId=:cookMode")
    suspend fun getCookFoodById(foodId: String, cookMode: Int): CookFoodEntity?

    @Query("SELECT * FROM dm_cook_food WHERE isDel IN (0,1) AND canteenId=:cookMode ORDER BY createTime DESC")
    suspend fun getCookFoodList(cookMode: Int): List<CookFoodEntity>

    @Query("SELECT * FROM dm_cook_food_goods WHERE isDel IN (0,1) AND foodId=:foodId ORDER BY sort DESC, id DESC")
    suspend fun getCookFoodGoodsList(foodId: String): List<CookFoodGoodsEntity>

    /**
     * materialType is matched against the relateionType column, and ties on sort fall back to
     * createTime, compared as text.
     */
    @Query("SELECT * FROM dm_cook_food_goods WHERE isDel IN (0,1) AND foodId=:foodId AND relateionType=:materialType ORDER BY sort DESC, createTime DESC")
    suspend fun getCookFoodGoodsListByType(foodId: String, materialType: Int): List<CookFoodGoodsEntity>

    @Update
    suspend fun updateCookFood(item: CookFoodEntity)

    /**
     * REPLACE deletes any row with the same foodId before inserting, so a repeated foodId
     * overwrites the whole record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCookFood(item: CookFoodEntity): Long

    @Update
    suspend fun updateSeasoning(item: SeasoningEntity)

    @Update
    suspend fun updateGoods(item: CookFoodGoodsEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGoods(item: CookFoodGoodsEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGoodsList(items: List<CookFoodGoodsEntity>): Array<Long>

    @Query("DELETE FROM dm_cook_food WHERE foodId=:foodId AND canteenId=:cookMode")
    suspend fun deleteCookFood(foodId: String, cookMode: Int)

    /**
     * Filters on foodId only, so goods are removed for that food in every canteen; deleteCookFood
     * leaves goods in place.
     */
    @Query("DELETE FROM dm_cook_food_goods WHERE foodId=:foodId")
    suspend fun deleteCookFoodGoodsList(foodId: String)
}
