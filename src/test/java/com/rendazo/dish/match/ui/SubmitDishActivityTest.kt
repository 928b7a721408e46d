/*
 * Tests the SubmitDish screen, reached through weighedToSubmit after three seasonings are stored.
 * The server serves the dish, and /saveoredit answers with whatever answer holds when the request
 * arrives. The tests cover keeping a dish locally and resuming it with its seasoning use, and
 * failed and successful submits. They also check that records are kept under their mode, that a
 * sampling record keeps its id, and how seasoning use is worked out from scale readings.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.fail
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.recordZeros
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.text
import com.rendazo.dish.match.waitToast
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SubmitDishActivityTest {
    /**
     * Read on each /saveoredit request; tests switch it to a failure and back.
     */
    private var answer = ok("saved")
    private val server = dishServer { path, _ -> if (path.endsWith("/saveoredit")) answer else null }
    /**
     * A getter, so every use reads the database of the running application.
     */
    private val dao get() = BaseApp.instance!!.database.appDao()

    @After
    fun close() = server.close()

    private fun cells(a: SubmitDishActivity) = rows(a.findViewById(R.id.rvSeasoning)).map { it.text(R.id.tvCell) }

    /** Seasonings 盐 (cell 0, scale 12), 糖 (cell 3, scale 9) and 油 (cell 14, scale 3), then 红烧鱼 weighed to SubmitDish. */
    private lateinit var list: ActivityController<SelectDishActivity>

    /**
     * The list controller is kept in a field because the first test later delivers the return
     * intent to it. Seasonings are stored before SubmitDish opens, so the test waits until 盐 is
     * drawn in cell 0.
     */
    private fun openSubmit(): SubmitDishActivity {
        list = openMakeList()
        runBlocking {
            dao.insertSeasoningList(listOf(SeasoningEntity(sid = 31, name = "盐", sort = 0),
                SeasoningEntity(sid = 33, name = "糖", sort = 3), SeasoningEntity(sid = 35, name = "油", sort = 14)))
        }
        return weighedToSubmit(list.get()).also { s -> waitUntil { cells(s).getOrNull(0) == "盐\n0g" } }
    }

    @Test
    fun keptDishIsSavedListedAsCookingAndResumedWithItsSeasonings() {
        val submit = openSubmit()
        // 油, stored with sort 14, is shown in tvRightBottomCell.
        assertEquals("油\n0g", submit.text(R.id.tvRightBottomCell))
        val zeros = recordZeros()
        submit.findViewById<View>(R.id.btnWeightClear).performClick()
        // The clear button on this screen zeros scale 1, where PrepareCook's zeros scale 2.
        assertEquals(listOf(1), zeros)
        weigh(1, 1.5)
        // Scale 1 gives the cooked weight: 1.5 kg is shown as "1.5" and kept as 1500 g.
        assertEquals("1.5", submit.text(R.id.tvTotalWeight))
        // Scale 12 belongs to 盐: 0.5 kg is its first reading, and 0.375 kg gives 500 − 375 = 125 g
        // used.
        weigh(12, 0.5)
        weigh(12, 0.375)
        assertEquals("盐\n125g", cells(submit)[0])
        // Cook keeps the dish locally, finishes and reopens SelectDish.
        submit.findViewById<View>(R.id.btnCook).performClick()
        waitUntil { submit.isFinishing }
        val back = shadowOf(submit).nextStartedActivity
        assertEquals(SelectDishActivity::class.java.name, back.component!!.className)
        val saved = runBlocking { dao.getCookFoodList(0) }.single()
        assertEquals(listOf("7", "红烧鱼", "1500"), listOf(saved.foodId, saved.foodName, "${saved.foodWeight}"))
        val goods = runBlocking { dao.getCookFoodGoodsList("7") }.filter { it.goodsId > 0 }
        // The two parts weighed at 250 g are kept with each seasoning as type 3: 盐 with 125 g and
        // the untouched 糖 and 油 with 0.
        assertEquals(setOf("11:1:250", "12:2:250", "31:3:125", "33:3:0", "35:3:0"),
            goods.map { "${it.goodsId}:${it.materialType}:${it.useWeight}" }.toSet())

        // Delivers the return intent to the existing list so it reloads, and the kept dish appears
        // first as cooking.
        list.newIntent(back)
        val rv = list.get().findViewById<RecyclerView>(R.id.rvDishList)
        waitUntil { rows(rv).firstOrNull()?.text(R.id.tvShowState) == "烹饪中" }
        rows(rv)[0].performClick()
        val resumed = follow<SubmitDishActivity>(list.get()).get()
        // Reopening the kept dish restores the recorded 125 g for 盐.
        waitUntil { cells(resumed).getOrNull(0) == "盐\n125g" }
        assertEquals(listOf("糖\n0g", "油\n0g"), listOf(cells(resumed)[3], resumed.text(R.id.tvRightBottomCell)))

        weigh(1, 1.25)
        answer = fail("提交失败")
        resumed.findViewById<View>(R.id.btnSubmit).performClick()
        // A failed submit shows the server's message, keeps the screen open and leaves the kept
        // record in place.
        waitToast("提交失败")
        assertFalse(resumed.isFinishing)
        assertEquals(1, runBlocking { dao.countCookFood(0) })
        answer = ok("saved")
        resumed.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { resumed.isFinishing }
        // A successful submit removes both the kept record and its goods.
        assertEquals(0, runBlocking { dao.countCookFood(0) })
        assertEquals(0, runBlocking { dao.getCookFoodGoodsList("7") }.size)
    }

    @Test
    fun submitNeedsAWeightAndPostsTheDish() {
        val submit = openSubmit()
        submit.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting before scale 1 has read a cooked weight is refused.
        waitToast("未识别到菜品熟重")
        weigh(1, 2.0)
        // Scale 9 belongs to 糖: 0.5 then 0.25 kg gives 250 g used.
        weigh(9, 0.5)
        weigh(9, 0.25)
        submit.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { submit.isFinishing }
        assertEquals(SelectDishActivity::class.java.name, shadowOf(submit).nextStartedActivity.component!!.className)
        val body = JsonParser.parseString(server.calls("/saveoredit").single().body.readUtf8()).asJsonObject
        assertEquals(listOf("7", "2000"), listOf(body["foodId"].asString, body["foodWeight"].asString))
        val goods = body["stFoodInfoConstituteList"].asJsonArray.map { it.asJsonObject }.filter { it["goodsId"].asInt > 0 }
            .map { "${it["goodsId"]}:${it["materialType"]}:${it["useWeight"]}" }
        // The post lists the parts first and then the seasonings in sort order, each with its use
        // in grams.
        assertEquals(listOf("11:1:250", "12:2:250", "31:3:0", "33:3:250", "35:3:0"), goods)
    }

    @Test
    fun aRecordIsKeptUnderTheModeItWasMadeIn() {
        list = openMakeList()
        // A record with a blank foodId and cookMode 1 is kept under mode 1, not mode 0.
        val sampled = FoodRecord("", "新菜", cookMode = 1)
        val goods = arrayListOf(CookFoodGoodsEntity(goodsId = 21, goodsName = "葱", materialType = 1, useWeight = 90))
        val intent = Intent(list.get(), SubmitDishActivity::class.java).putExtra("foodItem", sampled).putExtra("goodsList", goods)
        val submit = Robolectric.buildActivity(SubmitDishActivity::class.java, intent).setup().get()
        // No seasonings are stored in this test, yet the screen still draws 15 cells.
        waitUntil { cells(submit).size == 15 }
        submit.findViewById<View>(R.id.btnCook).performClick()
        waitUntil { submit.isFinishing }
        assertEquals(listOf(1, 0), runBlocking { listOf(dao.countCookFood(1), dao.countCookFood(0)) })
        assertEquals("新菜", runBlocking { dao.getCookFoodList(1) }.single().foodName)
    }

    @Test
    fun aSamplingRecordKeepsItsIdAfterAFailedSubmit() {
        list = openMakeList()
        // A mode-1 record S1 already exists, and keeping it after a failed submit must leave it
        // under the same id.
        runBlocking { dao.insertCookFood(CookFoodEntity("S1", "旧菜", canteenId = 1, cookMode = 1)) }
        val goods = arrayListOf(CookFoodGoodsEntity(goodsId = 21, goodsName = "葱", materialType = 1, useWeight = 90))
        val intent = Intent(list.get(), SubmitDishActivity::class.java)
            .putExtra("foodItem", FoodRecord("S1", "旧菜", cookMode = 1)).putExtra("goodsList", goods)
        val submit = Robolectric.buildActivity(SubmitDishActivity::class.java, intent).setup().get()
        waitUntil { cells(submit).size == 15 }
        weigh(1, 0.5)
        answer = fail("提交失败")
        submit.findViewById<View>(R.id.btnSubmit).performClick()
        waitToast("提交失败")
        submit.findViewById<View>(R.id.btnCook).performClick()
        waitUntil { submit.isFinishing }
        assertEquals(listOf("S1"), runBlocking { dao.getCookFoodList(1) }.map { it.foodId })
    }

    @Test
    fun seasoningUseIsTheFirstReadingLessTheCurrentNeverBelowZero() {
        val submit = openSubmit()
        weigh(9, 0.5)
        assertEquals("糖\n0g", cells(submit)[3])
        weigh(9, 0.125)
        assertEquals("糖\n375g", cells(submit)[3])
        weigh(9, 0.75)
        assertEquals("糖\n0g", cells(submit)[3])
        weigh(3, 1.0)
        weigh(3, 0.875)
        assertEquals("油\n125g", submit.text(R.id.tvRightBottomCell))
        assertEquals("盐\n0g", cells(submit)[0])
    }
}
