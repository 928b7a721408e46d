/*
 * Runs AppViewModel against the DAO of the database that BaseApp opens under Robolectric, with
 * waitUntil polling until the asynchronous callbacks have run.
 */
package com.rendazo.dish.match.viewmodel

import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view model the screens share, on the store the app opens. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val dao = BaseApp.instance!!.database.appDao()
    private val model = AppViewModel(AppRepository(dao))

    @Test
    fun aSeasoningLoadMadeAgainReplacesTheEarlierOne() {
        var earlier = 0
        var later = 0
        model.loadSeasoning { earlier++ }
        waitUntil { earlier == 1 }
        model.loadSeasoning { later++ }
        waitUntil { later == 1 }
        // After the second load, inserting a seasoning fires only the later callback again, which
        // raises later to 2. earlier stays at 1 because the second load replaced the first load's
        // observation.
        runBlocking { dao.insertSeasoningList(listOf(SeasoningEntity(sid = 1, name = "盐", sort = 0))) }
        waitUntil { later == 2 }
        assertEquals(1, earlier)
    }

    @Test
    fun aDishWithNoGoodsIsSavedAndFinishes() {
        var finished = false
        // An empty goods list still reaches the finish callback, and afterwards the dish can be
        // found by id F9 in canteen 0.
        model.saveCookFoodAndGoods(0, CookFoodEntity("F9", "白饭", canteenId = 0), emptyList()) { finished = true }
        waitUntil { finished }
        assertNotNull(runBlocking { dao.getCookFoodById("F9", 0) })
    }
}
