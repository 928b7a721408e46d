/*
 * Robolectric tests of the dish search screen, run against a stub server that answers every
 * request by its foodName query parameter. One test starts from the make list's search bar. It
 * checks the empty-input and no-match prompts, a real hit, the paging parameters sent and that a
 * picked row opens the cooking screen with that dish. The other test starts the screen directly
 * with a name and no page type, and checks that a pick hands the dish back to the caller.
 */
package com.rendazo.dish.match.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.dish
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.page
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.text
import com.rendazo.dish.match.waitToast
import com.rendazo.dish.match.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodSearchActivityTest {
    private val server = Server { _, req ->
        when (req.requestUrl!!.queryParameter("foodName")) {
            "鱼" -> page(listOf(dish(7, "红烧鱼"), dish(8, "清蒸鱼")))
            // Any request without a foodName parameter, such as the make list's own load, gets a
            // single dish.
            null -> page(listOf(dish(1)))
            else -> page(emptyList())
        }
    }

    @After
    fun close() = server.close()

    /**
     * Reads the tvDishInfo text of each row in the search results, top to bottom.
     */
    private fun names(a: Activity) = rows(a.findViewById(R.id.rvDishSearchList)).map { it.text(R.id.tvDishInfo) }

    @Test
    fun searchFromTheListOpensThePickedDish() {
        val list = openMakeList().get()
        list.findViewById<View>(R.id.llSearchBar).performClick()
        val search = follow<FoodSearchActivity>(list).get()
        val button = search.findViewById<View>(R.id.ivDishSearch)
        button.performClick()
        waitToast("请输入菜品名称")
        search.findViewById<EditText>(R.id.etInputDish).setText("无此菜")
        button.performClick()
        waitToast("暂未搜索到相关菜品信息")
        // The stub only matches "鱼" exactly, so the two fish rows appearing shows that the
        // surrounding spaces are stripped before the query is sent.
        search.findViewById<EditText>(R.id.etInputDish).setText(" 鱼 ")
        button.performClick()
        waitUntil { names(search) == listOf("红烧鱼", "清蒸鱼") }
        val url = server.requests.last().requestUrl!!
        // A search asks for the first page with room for 100 results.
        assertEquals(listOf("1", "100"), listOf(url.queryParameter("pageNo"), url.queryParameter("pageSize")))

        // Row 1 is 清蒸鱼, so the started screen must carry the dish whose foodId is 8.
        rows(search.findViewById(R.id.rvDishSearchList))[1].performClick()
        val next = shadowOf(search).nextStartedActivity
        assertEquals(PrepareCookActivity::class.java.name, next.component!!.className)
        assertEquals("8", (next.getSerializableExtra("foodItem") as FoodRecord).foodId)

        search.findViewById<EditText>(R.id.etInputDish).setText("无此菜")
        button.performClick()
        // A no-match search after a hit must empty the list rather than leave the fish rows
        // showing.
        waitUntil("earlier results cleared") { names(search).isEmpty() }
    }

    @Test
    fun withoutPageTypeThePickGoesBackToTheCaller() {
        // Unlike the make list's search bar, this intent carries no pageType, and the foodName
        // extra makes the screen search as soon as it opens.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), FoodSearchActivity::class.java)
            .putExtra("foodName", "鱼")
        val search = Robolectric.buildActivity(FoodSearchActivity::class.java, intent).setup().get()
        waitUntil { names(search).size == 2 }
        rows(search.findViewById(R.id.rvDishSearchList))[0].performClick()
        // Row 0 is 红烧鱼, so the screen finishes with RESULT_OK and puts foodId 7 and its name on
        // the result intent.
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        val back = shadowOf(search).resultIntent
        assertEquals(listOf("7", "红烧鱼"), listOf(back.getStringExtra("foodId"), back.getStringExtra("foodName")))
    }
}
