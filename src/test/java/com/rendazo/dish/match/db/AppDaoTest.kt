/*
 * Runs the DAO of the database BaseApp opens at start; each test inserts rows and checks the order
 * and filtering the queries give back.
 */
package com.rendazo.dish.match.db

import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.SeasoningEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The store the app opens at start answers the DAO's given queries. */
@RunWith(RobolectricTestRunner::class)
class AppDaoTest {
    private val dao = (RuntimeEnvironment.getApplication() as BaseApp).database.appDao()

    /**
     * Every row has id 0, so the store assigns the ids, and insertion order breaks ties in sort.
     */
    private fun seasoning(name: String, sort: Int) = SeasoningEntity().apply { this.name = name; this.sort = sort; id = 0 }

    @Test
    fun seasoningsComeBackBySortThenIdAndSearchNeedsText() = runBlocking {
        dao.insertSeasoningList(listOf(seasoning("salt", 1), seasoning("sugar", 3), seasoning("sea salt", 1)))
        // Higher sort comes first, then the later insert first: sugar (3), sea salt (1, inserted
        // last), salt (1).
        assertEquals(listOf("sugar", "sea salt", "salt"), dao.getAllStream().first().map { it.name })
        assertEquals(listOf("sea salt", "salt"), dao.search("salt").map { it.name })
        // An empty term gives no rows, not every row.
        assertEquals(emptyList<SeasoningEntity>(), dao.search(""))
        // deleteBatch returns the number of rows removed: all three.
        assertEquals(3, dao.deleteBatch())
    }

    @Test
    fun goodsListLeavesOutDeletedRowsAndOrdersBySort() = runBlocking {
        fun goods(name: String, sort: Int, del: Int) =
            CookFoodGoodsEntity(goodsId = 1, goodsName = name, foodId = "F1", sort = sort, isDel = del)
        dao.insertGoodsList(listOf(goods("a", 1, 0), goods("b", 2, 1), goods("c", 3, 2)))
        // The isDel 2 row is left out while the isDel 1 row stays, and b (sort 2) comes before a
        // (sort 1).
        assertEquals(listOf("b", "a"), dao.getCookFoodGoodsList("F1").map { it.goodsName })
        dao.deleteCookFoodGoodsList("F1")
        assertEquals(0, dao.getCookFoodGoodsList("F1").size)
    }
}
