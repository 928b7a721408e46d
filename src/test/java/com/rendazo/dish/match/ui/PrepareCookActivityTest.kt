/*
 * Tests the cooking-preparation screen. Parts are weighed on scale 2, and goods added from a sheet
 * need a main or aux type. The weighed parts travel on to SubmitDish, the screen follows the scale
 * again after coming back, and refusals are shown as toasts. The top-level helpers are shared with
 * other test files. dishServer serves one dish and the goods search. openFirstDishScreen and
 * openFirstDish walk from the make list to that dish. weighedToSubmit weighs both listed parts at
 * 250 g and returns the SubmitDish screen that follows.
 */
package com.rendazo.dish.match.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.dish
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pickInSheet
import com.rendazo.dish.match.recordZeros
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.swipe
import com.rendazo.dish.match.text
import com.rendazo.dish.match.toAndBack
import com.rendazo.dish.match.waitToast
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Builds one served constituent; every part is served with useWeight 80, and the tests expect the
 * weights the screen records from the scale instead.
 */
fun part(id: Int, name: String, type: Int) = mapOf("goodsId" to id, "goodsName" to name, "materialType" to type, "useWeight" to 80)

/** A server with one dish (7 红烧鱼: 鱼 main, 姜 aux, 盐 seasoning) and the goods 葱 and 葱油. */
fun dishServer(more: (String, RecordedRequest) -> String? = { _, _ -> null }) = Server { path, req ->
    when {
        path.endsWith("/list") -> page(listOf(dish(7, "红烧鱼")))
        path.endsWith("/queryById") -> ok(mapOf("foodId" to "7", "foodName" to "红烧鱼",
            "stFoodInfoConstituteList" to listOf(part(11, "鱼", 1), part(12, "姜", 2), part(13, "盐", 3))))
        // Only a goods search for exactly "葱" gets results: 葱 (id 21) and 葱油 (id 22).
        path.endsWith("/queryGoodsInfoList") && req.requestUrl!!.queryParameter("name") == "葱" ->
            page(listOf(mapOf("goodsId" to 21, "goodsName" to "葱"), mapOf("goodsId" to 22, "goodsName" to "葱油")))
        else -> more(path, req)
    }
}

/** Home, 制作模式, then the first dish of the list. */
fun openFirstDishScreen(): ActivityController<PrepareCookActivity> {
    val list = openMakeList().get()
    // The list loads asynchronously, so the test waits for the one row before tapping it.
    waitUntil { rows(list.findViewById(R.id.rvDishList)).size == 1 }
    rows(list.findViewById(R.id.rvDishList))[0].performClick()
    return follow(list)
}

fun openFirstDish(): PrepareCookActivity = openFirstDishScreen().get()

/** From the list: the first dish, each part weighed 250 g, on to SubmitDish. */
fun weighedToSubmit(list: SelectDishActivity): SubmitDishActivity {
    waitUntil { rows(list.findViewById(R.id.rvDishList)).size == 1 }
    rows(list.findViewById(R.id.rvDishList))[0].performClick()
    val cook = follow<PrepareCookActivity>(list).get()
    val rv = cook.findViewById<RecyclerView>(R.id.rvDishPartList)
    waitUntil { rows(rv).size == 2 }
    // A reading of 0.25 kg on scale 2 is taken as 250 g by each part added while it stands.
    weigh(2, 0.25)
    for (i in 0..1) {
        rows(rv)[i].performClick()
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
    }
    cook.findViewById<View>(R.id.btnCook).performClick()
    return follow<SubmitDishActivity>(cook).get()
}

@RunWith(RobolectricTestRunner::class)
class PrepareCookActivityTest {
    private val server = dishServer()

    @After
    fun close() = server.close()

    /**
     * Lists the part names as shown in the part list.
     */
    private fun parts(cook: PrepareCookActivity) = rows(cook.findViewById(R.id.rvDishPartList)).map { it.text(R.id.tvDishName) }

    @Test
    fun partsAreWeighedOnScaleTwoAndGoOnToSubmit() {
        val cook = openFirstDish()
        val rv = cook.findViewById<RecyclerView>(R.id.rvDishPartList)
        // The served dish has three parts, but 盐 (materialType 3) is not listed; only the main and
        // aux parts appear.
        waitUntil { parts(cook) == listOf("鱼", "姜") }
        val zeros = recordZeros()
        // recordZeros captures which scales are told to zero, and the clear button zeros scale 2
        // only.
        cook.findViewById<View>(R.id.ivWeightClear).performClick()
        assertEquals(listOf(2), zeros)
        rows(rv)[0].performClick()
        val panel = cook.findViewById<View>(R.id.tvDishShowName).parent as View
        assertEquals(listOf("鱼", "主材"), listOf(panel.text(R.id.tvDishShowName), panel.text(R.id.tvDishType)))
        weigh(2, 0.25)
        // A reading on scale 1 leaves the part weight at 250, because this screen follows scale 2
        // alone.
        weigh(1, 2.0)
        assertEquals("250", cook.text(R.id.tvDishPartWeight))
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        assertEquals("250克", rows(rv)[0].text(R.id.tvDishWeight))

        cook.findViewById<View>(R.id.tvAddFood).performClick()
        // Index 1 of the sheet's results for "葱" is 葱油, id 22.
        pickInSheet("葱", 1)
        assertEquals(listOf("鱼", "姜", "葱油"), parts(cook))
        // A newly added good has no type until one is chosen; the second button makes it aux,
        // shown as "主辅材：辅材".
        cook.findViewById<View>(R.id.rbDishTypeSecond).performClick()
        weigh(2, 0.125)
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        assertEquals(listOf("主辅材：辅材", "125克"), listOf(rows(rv)[2].text(R.id.tvDishType), rows(rv)[2].text(R.id.tvDishWeight)))

        cook.findViewById<View>(R.id.btnCook).performClick()
        val remind = ShadowDialog.getLatestDialog()
        remind.findViewById<View>(R.id.btnRight).performClick()
        val next = shadowOf(cook).nextStartedActivity
        assertEquals(SubmitDishActivity::class.java.name, next.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val goods = next.getSerializableExtra("goodsList") as List<CookFoodGoodsEntity>
        // Only weighed parts are passed on as foodId:goodsId:type:grams, so 姜, which was never
        // weighed, is missing, and 葱油 goes as type 2 at 125 g.
        assertEquals(listOf("7:11:1:250", "7:22:2:125"), goods.map { "${it.foodId}:${it.goodsId}:${it.materialType}:${it.useWeight}" })
    }

    @Test
    fun backFromSubmitTheScreenAndItsPartFollowTheScaleAgainUntilItCloses() {
        val screen = openFirstDishScreen()
        val cook = screen.get()
        val rv = cook.findViewById<RecyclerView>(R.id.rvDishPartList)
        waitUntil { parts(cook).size == 2 }
        rows(rv)[1].performClick()
        weigh(2, 0.8)
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        cook.findViewById<View>(R.id.btnCook).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        // Goes to SubmitDish and comes back, so the following readings check that the screen
        // listens to the scale again.
        toAndBack(screen)
        weigh(2, 0.3)
        assertEquals("300", cook.text(R.id.tvDishPartWeight))
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        assertEquals("300克", rows(rv)[1].text(R.id.tvDishWeight))
        // Once the screen is destroyed, a 0.6 kg reading no longer reaches it, and the shown
        // weight stays at 300.
        screen.pause().stop().destroy()
        weigh(2, 0.6)
        assertEquals("300", cook.text(R.id.tvDishPartWeight))
    }

    @Test
    fun weighingAndSwipingSayWhyNot() {
        val cook = openFirstDish()
        val rv = cook.findViewById<RecyclerView>(R.id.rvDishPartList)
        waitUntil { parts(cook).size == 2 }
        // Adding a weight with no part selected is refused.
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        waitToast("请选择菜品构成")
        rows(rv)[1].performClick()
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        // Selecting a part with nothing on the scale is refused, because the weight must be above
        // 0.
        waitToast("食材用量需要大于0")
        cook.findViewById<View>(R.id.tvAddFood).performClick()
        pickInSheet("葱")
        weigh(2, 0.5)
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        // A weight of 500 g on a just-added good is still refused until its main or aux type is
        // chosen.
        waitToast("请选择主辅材类型")
        // Row 1 (姜) came from the server and cannot be removed; row 2 (葱) was just added and can
        // be.
        swipe(rv, 1)
        waitToast("只能删除刚添加的食材")
        swipe(rv, 2)
        waitToast("已删除")
        assertEquals(listOf("鱼", "姜"), parts(cook))
        // Once the added good is gone, the type chooser is hidden again.
        assertEquals(View.GONE, cook.findViewById<View>(R.id.llDishType).visibility)
        cook.findViewById<View>(R.id.ivWeightAdd).performClick()
        waitToast("请选择菜品构成")
        // Going on to cook with no part weighed, after confirming the dialog, is refused because
        // no part information is set.
        cook.findViewById<View>(R.id.btnCook).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        waitToast("菜品构成信息未设置")
    }
}
