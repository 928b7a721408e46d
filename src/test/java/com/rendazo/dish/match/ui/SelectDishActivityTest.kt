/*
 * Tests the make-mode dish list. Each test installs its own stub server, so the field is nullable
 * and closed only when set. The tests cover meal tabs reloading page 1 by dinnerType and the bars
 * that open search and device settings with mode 1. They also cover 30-row paging with load-more
 * and refresh, the empty view on an empty or failed first page, and how locally stored cooking
 * dishes are ordered first and are the only rows that can be swiped away.
 */
package com.rendazo.dish.match.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.dish
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.fail
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.loadMoreOn
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pull
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.startHome
import com.rendazo.dish.match.swipe
import com.rendazo.dish.match.text
import com.rendazo.dish.match.waitToast
import com.rendazo.dish.match.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectDishActivityTest {
    /**
     * Each test builds its own server, and close() skips the null case.
     */
    private var server: Server? = null

    @After
    fun close() {
        server?.close()
    }

    /**
     * mapNotNull drops rows that have no tvDishName, such as the empty view's row.
     */
    private fun names(a: SelectDishActivity) =
        rows(a.findViewById(R.id.rvDishList)).mapNotNull { it.findViewById<TextView>(R.id.tvDishName)?.text?.toString() }

    @Test
    fun mealTabsReloadTheListAndTheBarsOpenSearchAndSetting() {
        // The stub echoes the dinnerType it receives into the dish name, so the first load shows
        // "早餐菜" and the dinner tab shows "晚餐菜".
        server = Server { _, req -> page(listOf(dish(1, req.requestUrl!!.queryParameter("dinnerType")!! + "菜"))) }
        val list = openMakeList().get()
        waitUntil { names(list) == listOf("早餐菜") }
        list.findViewById<View>(R.id.rbDinner).performClick()
        waitUntil { names(list) == listOf("晚餐菜") }
        // Switching meals starts again from page 1.
        assertEquals("1", server!!.requests.last().requestUrl!!.queryParameter("pageNo"))

        list.findViewById<View>(R.id.llSearchBar).performClick()
        val search = shadowOf(list).nextStartedActivity
        assertEquals(FoodSearchActivity::class.java.name, search.component!!.className)
        assertEquals(1, search.getIntExtra("pageType", 0))
        list.findViewById<View>(R.id.ivRightIcon).performClick()
        val setting = shadowOf(list).nextStartedActivity
        assertEquals(DeviceSettingActivity::class.java.name, setting.component!!.className)
        assertEquals(1, setting.getIntExtra("cookMode", 0))
    }

    @Test
    fun aFullPageOpensLoadMoreAndRefreshStartsAgain() {
        server = Server { _, req ->
            val p = req.requestUrl!!.queryParameter("pageNo")!!.toInt()
            // This assert runs inside the stub for every request, so every page must ask for 30
            // rows.
            assertEquals("30", req.requestUrl!!.queryParameter("pageSize"))
            // Page 1 is full with 30 dishes; any later page has 2 (菜31 and 菜32).
            page(if (p == 1) (1..30).map { dish(it) } else listOf(dish(31), dish(32)))
        }
        val list = openMakeList().get()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil { names(list).size == 30 }
        // A full page of 30 leaves load-more on; the 2-row page 2 turns it off.
        assertTrue(loadMoreOn(refresh))
        pull(refresh, more = true)
        waitUntil { names(list).size == 32 }
        assertEquals("2", server!!.requests.last().requestUrl!!.queryParameter("pageNo"))
        assertEquals("菜32", names(list).last())
        assertFalse(loadMoreOn(refresh))
        // Refresh asks for page 1 again and replaces the 32 rows with 30.
        pull(refresh, more = false)
        waitUntil { names(list).size == 30 }
        assertEquals("1", server!!.requests.last().requestUrl!!.queryParameter("pageNo"))
    }

    @Test
    fun anEmptyPageAfterAFullOneEndsLoadMore() {
        server = Server { _, req -> page(if (req.requestUrl!!.queryParameter("pageNo") == "1") (1..30).map { dish(it) } else emptyList()) }
        val list = openMakeList().get()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil { names(list).size == 30 }
        pull(refresh, more = true)
        // The check waits for the second /list call, then for load-more to go off, because the
        // empty reply arrives asynchronously; the 30 rows already shown stay.
        waitUntil { server!!.calls("/list").size == 2 }
        waitUntil("load-more off") { !loadMoreOn(refresh) }
        assertEquals(30, names(list).size)
    }

    @Test
    fun anEmptyOrFailedFirstPageShowsTheEmptyView() {
        // The stub reads answer on each request, so reassigning it changes what the next load
        // gets.
        var answer = page(emptyList())
        server = Server { _, _ -> answer }
        val list = openMakeList().get()
        val rv = list.findViewById<RecyclerView>(R.id.rvDishList)
        // The empty view is a single row holding tvContent.
        waitUntil { rows(rv).firstOrNull()?.findViewById<View>(R.id.tvContent) != null }
        assertEquals("暂无数据", rows(rv)[0].text(R.id.tvContent))
        answer = page(listOf(dish(1)))
        list.findViewById<View>(R.id.rbLunch).performClick()
        waitUntil { names(list) == listOf("菜1") }
        // A failed load shows the server's message and then the empty view again in place of 菜1.
        answer = fail("服务器忙")
        list.findViewById<View>(R.id.rbDinner).performClick()
        waitToast("服务器忙")
        waitUntil { rows(rv).firstOrNull()?.findViewById<View>(R.id.tvContent) != null }
    }

    @Test
    fun cookingDishesComeFirstAndOnlyTheyCanBeSwipedAway() {
        // Six dishes are served; 3, 5 and 6 are also stored locally before the list opens.
        server = Server { _, _ -> page((1..6).map { dish(it) }) }
        val home = startHome()
        val dao = BaseApp.instance!!.database.appDao()
        runBlocking {
            // 菜5 is newer than 菜3 and so comes first, and 菜6 is stored under canteenId 1 and
            // cookMode 1, so in this mode it stays in the served order.
            dao.insertCookFood(CookFoodEntity("3", "菜3", canteenId = 0, createTime = "2026-01-01 10:00:00"))
            dao.insertCookFood(CookFoodEntity("5", "菜5", canteenId = 0, createTime = "2026-01-01 11:00:00"))
            dao.insertCookFood(CookFoodEntity("6", "菜6", canteenId = 1, cookMode = 1))
        }
        rows(home.findViewById(R.id.rvModeList))[0].findViewById<View>(R.id.layoutCard).performClick()
        val list = follow<SelectDishActivity>(home).get()
        val rv = list.findViewById<RecyclerView>(R.id.rvDishList)
        waitUntil { names(list).take(2) == listOf("菜5", "菜3") }
        // After the local cooking dishes come the served ones in server order, without repeating
        // 菜3 and 菜5.
        assertEquals(listOf("菜5", "菜3", "菜1", "菜2", "菜4", "菜6"), names(list))
        // Cooking rows show 烹饪中 and the others show "-".
        assertEquals(listOf("烹饪中", "烹饪中", "-"), rows(rv).take(3).map { it.text(R.id.tvShowState) })

        // Row 2 is 菜1, which is not cooking, so the swipe is refused and all six rows remain.
        swipe(rv, 2)
        waitToast("只能删除烹饪中的菜品")
        assertEquals(6, names(list).size)
        // Swiping row 0 deletes 菜5 locally, leaving 菜3 as the only stored cooking dish in mode 0.
        swipe(rv, 0)
        waitToast("已删除")
        assertEquals(listOf("菜3", "菜1"), names(list).take(2))
        assertEquals(listOf("3"), runBlocking { dao.getCookFoodList(0) }.map { it.foodId })
    }
}
