/*
 * Drives the sampling mode end to end under Robolectric, starting each job at the home screen and
 * moving between screens by reading the Intent each click starts and launching it by hand with the
 * kit's start and startedFrom helpers. Each test has its own fake Server, whose routes map request
 * paths to canned answers and whose recorded calls are checked for query strings and posted JSON
 * bodies. Local records are set up and read back through db, which runs DAO calls blocking. Routes
 * must be set before the screen that calls them opens, and a started Intent is read only after the
 * click that starts it.
 */
package com.rendazo.dish.match.sampling

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.lastToast
import com.rendazo.dish.match.loadMoreOn
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pull
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.startHome
import com.rendazo.dish.match.swipe
import com.rendazo.dish.match.text
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.ui.DeviceSettingActivity
import com.rendazo.dish.match.ui.DishSamplingActivity
import com.rendazo.dish.match.ui.SamplingListActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The sampling-mode jobs, each from HomeActivity as a user goes. */
@RunWith(RobolectricTestRunner::class)
class SamplingJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server with empty
     * routes and no recorded calls.
     */
    private val server = Server()

    /**
     * Runs after every test, including failing ones, so each server is closed.
     */
    @After fun down() = server.close()

    @Test
    fun job1_samplingScreenWeighsIngredientsAndGoesOnToSubmit() {
        // searchDish below relies on this route answering with exactly this one dish, whose id F1
        // later shows up in the Intent extras.
        server.routes[FOOD_LIST] = { page(listOf(mapOf("foodId" to "F1", "foodName" to "番茄炒蛋"))) }
        // Serves goods 11 and 12 in that order, so pickGoods index 0 picks 11 and index 1 picks
        // 12.
        goodsRoute(server)
        val s = start(DishSamplingActivity::class.java, tapSampling(startHome()))
        searchDish(s, "番茄")
        // Only the first query parameter is compared, and it must carry the typed text rather than
        // the full name that is picked afterwards.
        assertEquals("foodName=番茄", server.calls(FOOD_LIST).single().requestUrl!!.query!!.split('&')[0])
        assertEquals("番茄炒蛋", s.text(R.id.etInputDish))

        pickGoods(s, 0)
        assertEquals("鸡蛋", s.text(R.id.tvInputDishType))
        // A reading of 0.25 from address 2 is shown as 250, so the screen shows the reading times
        // 1000.
        weigh(2, 0.25)
        weigh(1, 0.5) // another scale's reading is not this ingredient's
        assertEquals("250", s.text(R.id.tvDishPartWeight))
        // After ivWeightClear is tapped, the row added next still carries 250, as the list
        // assertions below show.
        click(s, R.id.ivWeightClear)
        click(s, R.id.ivWeightAdd)
        pickGoods(s, 1)
        weigh(2, 0.125)
        // The second radio button is chosen before the second add, so the rows read main then
        // secondary material, each following the choice made when it was added.
        click(s, R.id.rbDishTypeSecond)
        click(s, R.id.ivWeightAdd)
        val parts = s.findViewById<RecyclerView>(R.id.rvDishPartList)
        assertEquals(listOf("鸡蛋", "番茄"), parts.texts(R.id.tvDishName))
        assertEquals(listOf("主辅材：主材", "主辅材：辅材"), parts.texts(R.id.tvDishType))
        assertEquals(listOf("250克", "125克"), parts.texts(R.id.tvDishWeight))
        // Tapping the operate icon on row 1 removes that row; idle lets the adapter update before
        // the list is read again.
        parts.getChildAt(1).findViewById<View>(R.id.ivOperateIcon).performClick()
        idle()
        assertEquals(listOf("鸡蛋"), parts.texts(R.id.tvDishName))

        click(s, R.id.btnCook)
        val next = startedFrom(s)
        assertEquals(SubmitDishActivity::class.java.name, next.component!!.className)
        // A searched dish keeps its server id and name, and cookMode 1 is the mode these tests use
        // for sampling records.
        assertEquals(FoodRecord(foodId = "F1", foodName = "番茄炒蛋", cookMode = 1), next.getSerializableExtra("foodItem"))
        @Suppress("UNCHECKED_CAST")
        val goods = next.getSerializableExtra("goodsList") as List<CookFoodGoodsEntity>
        // Each part is flattened to one string: id 11, its name, materialType 1, useWeight 250
        // from the 0.25 reading, the dish id F1 and isSamplingPage true.
        assertEquals(listOf("11 鸡蛋 1 250 F1 true"),
            goods.map { "${it.goodsId} ${it.goodsName} ${it.materialType} ${it.useWeight} ${it.foodId} ${it.isSamplingPage}" })
    }

    @Test
    fun job2_submitSavesTheSamplingRecordAndLaterPostsIt() {
        goodsRoute(server)
        // The post at the end of the test is read back from this route's recorded call.
        server.routes[SUBMIT] = { ok(true) }
        val home = startHome()
        // Fills the seasoning store before the submit screen opens, so waitSeasonings has cells to
        // wait for.
        storeSeasonings()
        // The name is typed, not searched, so the dish has no server id.
        val submitIntent = sampleDish(start(DishSamplingActivity::class.java, tapSampling(home)), "红烧肉")
        var submit = start(SubmitDishActivity::class.java, submitIntent)
        waitSeasonings(submit)
        // btnCook on the submit screen saves the record locally, opens the sampling list and
        // finishes the submit screen.
        click(submit, R.id.btnCook)
        val listIntent = startedFrom(submit)
        assertEquals(SamplingListActivity::class.java.name, listIntent.component!!.className)
        assertTrue(submit.isFinishing)
        val saved = db { getCookFoodList(1) }.single()
        assertEquals("红烧肉", saved.foodName)
        // With no server id, the saved record gets a 13-digit id; the assertion message shows the
        // id on failure.
        assertTrue(saved.foodId, saved.foodId.matches(Regex("\\d{13}")))
        // Parts of materialType 3, the type the seasoning picks carry in DeviceConfigActivityTest,
        // are left out, so only the weighed ingredient 11 is compared.
        assertEquals(listOf(11), db { getCookFoodGoodsList(saved.foodId) }.filter { it.materialType != 3 }.map { it.goodsId })

        // resumed from the sampling list, then posted
        val list = start(SamplingListActivity::class.java, listIntent)
        val rv = list.findViewById<RecyclerView>(R.id.rvSamplingList)
        waitUntil("cooking list") { rv.adapter!!.itemCount == 1 }
        rows(rv)[0].performClick()
        submit = start(SubmitDishActivity::class.java, startedFrom(list))
        waitSeasonings(submit)
        // A reading of 0.5 from address 1 on the submit screen becomes the posted foodWeight of
        // 500.
        weigh(1, 0.5)
        click(submit, R.id.btnSubmit)
        assertEquals(SamplingListActivity::class.java.name, startedFrom(submit).component!!.className)
        val body = JsonParser.parseString(server.calls(SUBMIT).single().body.readUtf8()).asJsonObject
        // The locally generated id is not sent: the post carries a blank foodId.
        assertEquals("", body["foodId"].asString)
        assertEquals("红烧肉", body["foodName"].asString)
        assertEquals(500, body["foodWeight"].asInt)
        val parts = body["stFoodInfoConstituteList"].asJsonArray.map { it.asJsonObject }.filter { it["materialType"].asInt != 3 }
        assertEquals(listOf("11 250"), parts.map { "${it["goodsId"].asInt} ${it["useWeight"].asInt}" })
        // Once posted, the record and its parts are gone from the local store.
        assertEquals(0, db { countCookFood(1) })
        assertEquals(0, db { getCookFoodGoodsList(saved.foodId) }.size)
    }

    @Test
    fun job3_cookingTabListsLocalRecordsNewestFirst() {
        val home = startHome()
        db {
            // Records are inserted after home starts, with createTime a day apart; the list orders
            // by it, newest first.
            insertCookFood(CookFoodEntity("A1", "老菜", canteenId = 1, cookMode = 1, createTime = "2026-01-01 09:00:00"))
            insertCookFood(CookFoodEntity("A2", "新菜", canteenId = 1, cookMode = 1, createTime = "2026-01-02 09:00:00"))
        }
        // The controller is kept so that a new Intent can be delivered to this same list later.
        val controller = Robolectric.buildActivity(SamplingListActivity::class.java, tapSampling(home)).setup()
        val list = controller.get()
        val rv = list.findViewById<RecyclerView>(R.id.rvSamplingList)
        waitUntil("cooking list") { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("新菜", "老菜"), rv.texts(R.id.tvDishName))
        assertEquals(listOf("烹饪中", "烹饪中"), rv.texts(R.id.tvShowState))

        rv.getChildAt(0).performClick()
        val resume = startedFrom(list)
        assertEquals(SubmitDishActivity::class.java.name, resume.component!!.className)
        // Resuming from the list marks the record isCooking, unlike the fresh record in job1.
        assertEquals(FoodRecord(foodId = "A2", foodName = "新菜", isCooking = true, cookMode = 1), resume.getSerializableExtra("foodItem"))

        // Swiping row 1, the older A1, deletes it from both the list and the store and shows a
        // toast.
        swipe(rv, 1)
        waitUntil("row removed") { rv.adapter!!.itemCount == 1 }
        assertEquals("已删除", lastToast())
        assertEquals(listOf("A2"), db { getCookFoodList(1) }.map { it.foodId })

        click(list, R.id.btnAddSampling)
        assertEquals(DishSamplingActivity::class.java.name, startedFrom(list).component!!.className)
        click(list, R.id.ivRightIcon)
        val setting = startedFrom(list)
        assertEquals(DeviceSettingActivity::class.java.name, setting.component!!.className)
        // The settings screen opened from this list gets cookMode 2 as an extra.
        assertEquals(2, setting.getIntExtra("cookMode", 0))

        // a record saved elsewhere shows when the list is brought back
        db { insertCookFood(CookFoodEntity("A3", "又一菜", canteenId = 1, cookMode = 1, createTime = "2026-01-03 09:00:00")) }
        // singleTask means a later start reaches this instance through newIntent, which must
        // reload from the store: A3 is now newest and A1 is deleted, so two rows remain.
        val info = list.packageManager.getActivityInfo(list.componentName, 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode) // the list is brought back, not stacked
        controller.newIntent(Intent(list, SamplingListActivity::class.java))
        waitUntil("list reloaded") { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("又一菜", "新菜"), rv.texts(R.id.tvDishName))
    }

    @Test
    fun job3_finishedTabPagesTheServerHistory() {
        // The route reads this variable on every call, so changing it changes the next page 1
        // answer.
        var records = 30
        // Page 1 returns min(records, 30) rows and every later page returns 1. With records 30,
        // page 1 is a full page of 30 and page 2 is short, which gives 31 rows and turns load-more
        // off.
        server.routes[HISTORY] = { req ->
            val p = req.requestUrl!!.queryParameter("pageNo")!!.toInt()
            val n = if (p == 1) minOf(records, 30) else 1
            page(List(n) { mapOf("foodId" to "H$p-$it", "foodName" to "历史$p-$it", "foodWeight" to 800, "totalWeight" to 1600, "count" to 2) })
        }
        val home = startHome()
        // One local cooking record lets the wait below confirm that the cooking tab has loaded
        // before the switch.
        db { insertCookFood(CookFoodEntity("A1", "老菜", canteenId = 1, cookMode = 1)) }
        val list = start(SamplingListActivity::class.java, tapSampling(home))
        val rv = list.findViewById<RecyclerView>(R.id.rvSamplingList)
        waitUntil("cooking list") { rv.adapter!!.itemCount == 1 }

        click(list, R.id.rbFinished)
        waitUntil("history page 1") { rv.adapter!!.itemCount == 30 }
        assertEquals("pageNo=1&pageSize=30&canteenId=0", server.calls(HISTORY).last().requestUrl!!.query)
        assertEquals("历史1-0", rv.texts(R.id.tvDishName)[0])
        // totalWeight 1600 and count 2 read as 1.6kg with a count of 2, and foodWeight 800 reads
        // as 0.8kg: grams divided by 1000.
        assertEquals("累计统计：1.6kg(2次)", rv.texts(R.id.tvDishCount)[0])
        assertEquals("0.8kg", rv.texts(R.id.tvShowState)[0])

        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(loadMoreOn(refresh))
        pull(refresh, more = true)
        waitUntil("history page 2") { rv.adapter!!.itemCount == 31 }
        assertEquals("pageNo=2", server.calls(HISTORY).last().requestUrl!!.query!!.substringBefore('&'))
        assertFalse(loadMoreOn(refresh))

        // Finished rows cannot be deleted: a toast is shown and the count stays 31.
        swipe(rv, 0)
        assertEquals("只能删除烹饪中的菜品", lastToast())
        assertEquals(31, rv.adapter!!.itemCount)
        // Tapping a history row opens the sampling screen again with that dish's name as an extra.
        rows(rv)[0].performClick()
        val again = startedFrom(list)
        assertEquals(DishSamplingActivity::class.java.name, again.component!!.className)
        assertEquals("历史1-0", again.getStringExtra("foodName"))

        records = 0 // a refresh that finds nothing shows the empty view
        pull(refresh, more = false)
        // Waiting for the third call keeps the old 31 rows from passing the check; the single row
        // is the empty view.
        waitUntil("empty view") { server.calls(HISTORY).size == 3 && rv.adapter!!.itemCount == 1 }
        assertEquals("pageNo=1", server.calls(HISTORY).last().requestUrl!!.query!!.substringBefore('&'))
        assertEquals(listOf("暂无数据"), rv.texts(R.id.tvContent))
    }

    @Test
    fun job4_homeOpensTheSamplingScreenUntilARecordExists() {
        goodsRoute(server)
        val home = startHome()
        val submit = start(SubmitDishActivity::class.java,
            sampleDish(start(DishSamplingActivity::class.java, tapSampling(home)), "宫保鸡丁"))
        waitSeasonings(submit)
        click(submit, R.id.btnCook)
        // Waits until the save has started the list before the home tap is read again.
        startedFrom(submit)
        assertEquals(SamplingListActivity::class.java.name, tapSampling(home).component!!.className)
    }
}
