/*
 * Tests the SubmitFood screen, started directly with a foodItem and an optional goodsList. The
 * cooked weight comes from address 2, salt from address 14 and sugar from address 13. Cook keeps
 * the dish, its parts and its seasoning use locally and opens the list for its mode, storing the
 * meal as a code. Submit posts the meal as its name, and after a successful post the stored record
 * is deleted. A further test checks the refusal toasts for missing seasonings, parts or weight.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.rendazo.dish.match.cellText
import com.rendazo.dish.match.lastToast
import com.rendazo.dish.match.passDebounce
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.fail
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.SeasoningEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubmitFoodActivityTest {

    private val dao get() = BaseApp.instance!!.database.appDao()

    /**
     * Stores salt (sort 0) and sugar (sort 1), which are drawn as cells 0 and 1.
     */
    private fun storeSeasonings() = runBlocking {
        dao.insertSeasoningList(listOf(
            SeasoningEntity(sid = 0, sort = 0, goodsId = "11", goodsName = "盐", materialType = 3),
            SeasoningEntity(sid = 0, sort = 1, goodsId = "12", goodsName = "糖", materialType = 3),
        ))
    }

    private fun pork() = arrayListOf(CookFoodGoodsEntity(goodsId = 5, goodsName = "五花肉", materialType = 1, useWeight = 500))

    /**
     * A null parts list leaves the goodsList extra out, as for a resumed record or a missing part
     * list.
     */
    private fun start(food: FoodRecord, parts: ArrayList<CookFoodGoodsEntity>?): SubmitFoodActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubmitFoodActivity::class.java)
            .putExtra("foodItem", food)
        parts?.let { intent.putExtra("goodsList", it) }
        return Robolectric.buildActivity(SubmitFoodActivity::class.java, intent).setup().get()
    }

    private fun click(activity: SubmitFoodActivity, id: Int) {
        passDebounce()
        activity.findViewById<View>(id).performClick()
    }

    /**
     * peekNextStartedActivity leaves the recorded start in place, so repeated checks see the same
     * screen; it is null until something has started.
     */
    private fun startedClass(activity: SubmitFoodActivity): String? =
        shadowOf(activity).peekNextStartedActivity()?.component?.className

    @Test
    fun cookKeepsTheDishItsPartsAndSeasoningUseLocallyAndOpensTheDishList() {
        storeSeasonings()
        // The meal "午餐" is kept as the code "2".
        val food = FoodRecord(foodId = "F1", foodName = "红烧肉", cookMode = 0).apply { dinnerType = "午餐" }
        val activity = start(food, pork())
        waitUntil("seasonings drawn") { cellText(activity, 0) == "盐\n0g" }

        weigh(2, 1.25)
        assertEquals("1.25", activity.findViewById<TextView>(R.id.tvTotalWeight).text.toString())
        // Salt (address 14): an unstable reading is no baseline; the first stable one is.
        weigh(14, 0.625, state = 0)
        weigh(14, 0.5)
        weigh(14, 0.375)
        // Sugar (address 13): a reading above the baseline counts as no use.
        weigh(13, 0.25)
        weigh(13, 0.375)
        assertEquals(listOf("盐\n125g", "糖\n0g"), listOf(cellText(activity, 0), cellText(activity, 1)))

        click(activity, R.id.btnCook)
        waitUntil("list opened") { startedClass(activity) != null }
        assertEquals(SelectDishActivity::class.java.name, startedClass(activity))
        val record = runBlocking { dao.getCookFoodById("F1", 0) }!!
        // The 1.25 kg reading is kept as 1250 g.
        assertEquals(listOf("红烧肉", "2", 1250), listOf(record.foodName, record.dinnerType, record.foodWeight))
        val goods = runBlocking { dao.getCookFoodGoodsList("F1") }.filter { it.goodsName != null }
        assertEquals(setOf(Triple("五花肉", 1, 500), Triple("盐", 3, 125), Triple("糖", 3, 0)),
            goods.map { Triple(it.goodsName, it.materialType, it.useWeight) }.toSet())
    }

    @Test
    fun submitOfAResumedSamplingRecordPostsTheMealNameWithBlankIdsAndDeletesIt() {
        runBlocking {
            // A stored mode-1 record with meal code "3" already has 5 g of 糖 recorded.
            dao.insertCookFood(CookFoodEntity(foodId = "1700", foodName = "番茄炒蛋", canteenId = 1, cookMode = 1).apply { dinnerType = "3" })
            dao.insertGoodsList(listOf(
                CookFoodGoodsEntity(goodsId = 7, goodsName = "番茄", foodId = "1700", materialType = 1, useWeight = 300),
                CookFoodGoodsEntity(goodsId = 12, goodsName = "糖", foodId = "1700", sort = 1, materialType = 3, useWeight = 5),
            ))
        }
        // isCooking is set and no parts are passed, so the screen draws the stored goods and their
        // recorded use.
        val food = FoodRecord(foodId = "1700", foodName = "番茄炒蛋", isCooking = true, cookMode = 1).apply { dinnerType = "3" }
        val activity = start(food, null)
        waitUntil("recorded use drawn") { cellText(activity, 1) == "糖\n5g" }
        weigh(2, 0.8)
        // New use at address 13 adds to the use the record kept.
        weigh(13, 0.5)
        weigh(13, 0.375)
        assertEquals("糖\n130g", cellText(activity, 1))

        // use closes the server when the block ends, after the screen has opened its next page.
        Server { _, _ -> ok(null) }.use { server ->
            click(activity, R.id.btnSubmit)
            waitUntil("submit posted") { server.requests.isNotEmpty() }
            val request = server.requests.first()
            assertEquals("/food/stFoodInfoMatching/saveoredit", request.path)
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            // Meal code "3" is posted as "晚餐", the foodId is sent blank, and 0.8 kg becomes 800.
            assertEquals(listOf("晚餐", "", "800"),
                listOf("dinnerType", "foodId", "foodWeight").map { body.get(it).asString })
            val parts = body.getAsJsonArray("stFoodInfoConstituteList").map { it.asJsonObject }
            assertEquals(listOf("番茄:300:", "糖:130:"),
                parts.map { "${it["goodsName"].asString}:${it["useWeight"].asInt}:${it["foodId"].asString}" })
            waitUntil("list opened") { startedClass(activity) != null }
        }
        // A sampling record leads to SamplingListActivity, and the successful submit deletes the
        // record and its goods.
        assertEquals(SamplingListActivity::class.java.name, startedClass(activity))
        assertNull(runBlocking { dao.getCookFoodById("1700", 1) })
        assertEquals(0, runBlocking { dao.getCookFoodGoodsList("1700") }.size)
    }

    @Test
    fun theMealIsKeptAsItsCodeAndPostedAsItsName() {
        storeSeasonings()
        val food = FoodRecord(foodId = "F2", foodName = "白粥", cookMode = 0).apply { dinnerType = "早餐" }
        val activity = start(food, pork())
        waitUntil("seasonings drawn") { cellText(activity, 0) == "盐\n0g" }
        weigh(2, 0.5)
        click(activity, R.id.btnCook)
        waitUntil("kept") { startedClass(activity) != null }
        // "早餐" is kept as code "1".
        assertEquals("1", runBlocking { dao.getCookFoodById("F2", 0) }!!.dinnerType)

        // The first submit fails and the second succeeds, which shows that the retry still posts
        // the name "早餐" rather than the code.
        Server { _, _ -> fail("提交失败") }.use {
            click(activity, R.id.btnSubmit)
            waitUntil("failure shown") { lastToast() == "提交失败" }
        }
        // A second try posts the meal's name again.
        Server { _, _ -> ok(null) }.use { server ->
            click(activity, R.id.btnSubmit)
            waitUntil("submit posted") { server.requests.isNotEmpty() }
            val body = JsonParser.parseString(server.requests.first().body.readUtf8()).asJsonObject
            assertEquals("早餐", body["dinnerType"].asString)
            // Waits until the dialog has closed, before use closes the server.
            waitUntil("submit finished") { !ShadowDialog.getLatestDialog().isShowing }
        }
    }

    @Test
    fun missingWeightPartsOrSeasoningsEachSayWhyNot() {
        val food = FoodRecord(foodId = "F3", foodName = "炒青菜", cookMode = 0).apply { dinnerType = "午餐" }
        val unset = start(food, pork())
        // Nothing is stored yet, so the test waits on the private seasoningItems field through
        // reflection rather than on a cell's text.
        val loaded = SubmitFoodActivity::class.java.getDeclaredField("seasoningItems").apply { isAccessible = true }
        waitUntil("seasonings loaded") { (loaded.get(unset) as List<*>).isNotEmpty() }
        click(unset, R.id.btnCook)
        // With no seasonings stored, cooking is refused first for that reason.
        assertEquals("还未设置调料信息，请去设置页面操作", lastToast())

        storeSeasonings()
        val noParts = start(food, null)
        waitUntil("seasonings drawn") { cellText(noParts, 0) == "盐\n0g" }
        click(noParts, R.id.btnCook)
        // Started without a goodsList, cooking is refused for the missing part information.
        assertEquals("未获取到菜品或构成信息", lastToast())

        val noWeight = start(food, pork())
        waitUntil("seasonings drawn") { cellText(noWeight, 0) == "盐\n0g" }
        click(noWeight, R.id.btnSubmit)
        // With seasonings and parts present but no cooked weight read, submit is refused.
        assertEquals("未识别到菜品熟重", lastToast())
        // None of the three refused screens started another screen.
        assertNull(startedClass(unset) ?: startedClass(noParts) ?: startedClass(noWeight))
    }
}
