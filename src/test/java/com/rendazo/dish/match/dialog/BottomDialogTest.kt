/*
 * Drives the goods search sheet from the dish list through the cook screen, against a loopback
 * Server that answers by path and query: one dish with no parts, and goods pages keyed by name and
 * pageNo. The test checks these steps. An empty search only toasts a prompt. A full first page
 * turns load more on, and pulling fetches page 2. A new name restarts at page 1. Picking a row
 * closes the sheet and makes that goods the dish's only part.
 */
package com.rendazo.dish.match.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.dish
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.loadMoreOn
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pull
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.text
import com.rendazo.dish.match.ui.PrepareCookActivity
import com.rendazo.dish.match.waitToast
import com.rendazo.dish.match.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BottomDialogTest {
    /** Goods: a full page of 16 then 2 more for 肉, one 蛋; the dish 9 has no parts. */
    private val server = Server { path, req ->
        val url = req.requestUrl!!
        // Each goods row carries only its id and a name built from name plus id: 肉1 to 肉16, then
        // 肉17 and 肉18.
        fun goods(n: IntRange, name: String) = page(n.map { mapOf("goodsId" to it, "goodsName" to "$name$it") })
        when {
            path.endsWith("/list") -> page(listOf(dish(9, "炒蛋")))
            path.endsWith("/queryById") -> ok(mapOf("foodId" to "9", "stFoodInfoConstituteList" to emptyList<Any>()))
            // Name is checked before pageNo, so the 蛋 search gets its single row whatever page it
            // asks for.
            url.queryParameter("name") == "蛋" -> goods(1..1, "蛋")
            // A first page of 16 rows is what the test expects to turn load more on.
            url.queryParameter("pageNo") == "1" -> goods(1..16, "肉")
            else -> goods(17..18, "肉")
        }
    }

    @After
    fun close() = server.close()

    @Test
    fun searchesGoodsByNamePageByPageAndGivesBackThePick() {
        val list = openMakeList().get()
        waitUntil { rows(list.findViewById(R.id.rvDishList)).size == 1 }
        rows(list.findViewById(R.id.rvDishList))[0].performClick()
        val cook = follow<PrepareCookActivity>(list).get()
        waitUntil { cook.findViewById<RecyclerView>(R.id.rvDishPartList).adapter != null }
        cook.findViewById<View>(R.id.tvAddFood).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("食材检索", sheet.findViewById<TextView>(R.id.tvSheetName).text.toString())
        sheet.findViewById<View>(R.id.ivSearch).performClick()
        // With the input empty, no goods request is sent; the call list checked below holds only
        // the two 肉 pages.
        waitToast("请输入食材名称或速记码")

        val rv = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        sheet.findViewById<EditText>(R.id.etSheetInput).setText("肉")
        sheet.findViewById<View>(R.id.ivSearch).performClick()
        waitUntil { rows(rv).size == 16 }
        val refresh = sheet.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(loadMoreOn(refresh))
        pull(refresh, more = true)
        waitUntil { rows(rv).size == 18 }
        val calls = server.calls("/queryGoodsInfoList").map { it.requestUrl!! }
        // Exactly two goods requests so far, both with goodsType 0: the first 肉 page, then the
        // load-more page.
        assertEquals(listOf("0:1", "0:2"), calls.map { it.queryParameter("goodsType") + ":" + it.queryParameter("pageNo") })

        sheet.findViewById<EditText>(R.id.etSheetInput).setText("蛋")
        sheet.findViewById<View>(R.id.ivSearch).performClick()
        waitUntil { rows(rv).size == 1 }
        // A new name restarts paging at 1 instead of going on to page 3.
        assertEquals("1", server.calls("/queryGoodsInfoList").last().requestUrl!!.queryParameter("pageNo"))
        rows(rv)[0].performClick()
        waitUntil { !sheet.isShowing }
        // The pick is the only part because dish 9 started with none.
        assertEquals(listOf("蛋1"), rows(cook.findViewById(R.id.rvDishPartList)).map { it.text(R.id.tvDishName) })
    }
}
