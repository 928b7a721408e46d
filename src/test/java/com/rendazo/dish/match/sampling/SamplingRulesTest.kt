/*
 * Checks the sampling screen's refusals and where a sampling record ends up: in the local store
 * under the searched dish's id, or posted with a blank id and not stored. Screens are built from
 * captured Intents with the kit helpers, and checked through toasts, list rows, DAO queries and
 * the posted JSON. One test keeps the ActivityController so it can return from the submit screen
 * and later destroy the sampling screen, which shows that readings reach the screen only while it
 * lives.
 */
package com.rendazo.dish.match.sampling

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.lastToast
import com.rendazo.dish.match.ok
import com.rendazo.dish.match.page
import com.rendazo.dish.match.startHome
import com.rendazo.dish.match.text
import com.rendazo.dish.match.toAndBack
import com.rendazo.dish.match.weigh
import com.rendazo.dish.match.ui.DishSamplingActivity
import com.rendazo.dish.match.ui.SamplingListActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Where a sampling record is saved and found, and the sampling screen's refusals. */
@RunWith(RobolectricTestRunner::class)
class SamplingRulesTest {
    private val server = Server()

    @After fun down() = server.close()

    @Test
    fun samplingScreenSaysWhyItCannotAddOrGoOn() {
        goodsRoute(server)
        val s = start(DishSamplingActivity::class.java, tapSampling(startHome()))
        click(s, R.id.ivWeightAdd)
        assertEquals("请输入食材名称", lastToast())
        click(s, R.id.btnCook)
        assertEquals("菜品名称为空", lastToast())
        s.findViewById<EditText>(R.id.etInputDish).setText("凉拌黄瓜")
        click(s, R.id.btnCook)
        assertEquals("菜品构成信息未设置", lastToast())

        weigh(2, 0.5) // a reading before the pick is not the picked ingredient's weight
        pickGoods(s, 0)
        // After the pick, only the earlier reading exists, so the add is refused until a new
        // weighing.
        click(s, R.id.ivWeightAdd)
        assertEquals("请将食材放在秤上称重", lastToast())
        weigh(2, 0.25)
        click(s, R.id.ivWeightAdd)
        // Picking 11 again and adding it is refused as a duplicate, and the list keeps one row.
        pickGoods(s, 0)
        weigh(2, 0.25)
        click(s, R.id.ivWeightAdd)
        assertEquals("鸡蛋食材已添加，请勿重复操作", lastToast())
        assertEquals(listOf("鸡蛋"), s.findViewById<RecyclerView>(R.id.rvDishPartList).texts(R.id.tvDishName))
    }

    @Test
    fun backFromSubmitTheSamplingScreenFollowsTheScaleAgainUntilItCloses() {
        goodsRoute(server)
        val screen = Robolectric.buildActivity(DishSamplingActivity::class.java, tapSampling(startHome())).setup()
        val s = screen.get()
        // The screen goes on to submit and comes back, and it must still take new parts and
        // readings.
        toAndBack(screen, sampleDish(s, "番茄炒蛋"))
        pickGoods(s, 1)
        weigh(2, 0.3)
        click(s, R.id.ivWeightAdd)
        assertEquals(listOf("鸡蛋", "番茄"), s.findViewById<RecyclerView>(R.id.rvDishPartList).texts(R.id.tvDishName))
        val shown = s.findViewById<TextView>(R.id.tvDishPartWeight)
        // A reading of 0.3 shows as 300.
        assertEquals("300", shown.text.toString())
        // Once the screen is destroyed, a new reading of 0.6 leaves the shown 300 unchanged.
        screen.pause().stop().destroy()
        weigh(2, 0.6)
        assertEquals("300", shown.text.toString())
    }

    @Test
    fun searchedDishIsSavedUnderItsIdAsASamplingRecordWithItsParts() {
        server.routes[FOOD_LIST] = { page(listOf(mapOf("foodId" to "F7", "foodName" to "鱼香肉丝"))) }
        goodsRoute(server)
        val home = startHome()
        val s = start(DishSamplingActivity::class.java, tapSampling(home))
        searchDish(s, "鱼香")
        val submit = start(SubmitDishActivity::class.java, sampleDish(s, "鱼香肉丝"))
        waitSeasonings(submit)
        click(submit, R.id.btnCook)
        startedFrom(submit)

        // The searched dish is stored under its server id F7 with cookMode 1, not under a
        // generated id.
        assertEquals(listOf("F7 鱼香肉丝 1"), db { getCookFoodList(1) }.map { "${it.foodId} ${it.foodName} ${it.cookMode}" })
        assertNotNull(db { getCookFoodById("F7", 1) })
        // Count for mode 0 stays 0.
        assertEquals(0, db { countCookFood(0) }) // not a make-mode record
        // Only rows of materialType 1 are compared: goods 11 with 250 from the 0.25 reading.
        assertEquals(listOf("11 250"),
            db { getCookFoodGoodsList("F7") }.filter { it.materialType == 1 }.map { "${it.goodsId} ${it.useWeight}" })
    }

    @Test
    fun unsavedSamplingDishIsPostedWithABlankIdAndTheListOpens() {
        goodsRoute(server)
        server.routes[SUBMIT] = { ok(true) }
        val s = start(DishSamplingActivity::class.java, tapSampling(startHome()))
        val submit = start(SubmitDishActivity::class.java, sampleDish(s, "清炒时蔬"))
        waitSeasonings(submit)
        weigh(1, 0.75)
        click(submit, R.id.btnSubmit)
        assertEquals(SamplingListActivity::class.java.name, startedFrom(submit).component!!.className)
        val body = JsonParser.parseString(server.calls(SUBMIT).single().body.readUtf8()).asJsonObject
        // The name and the blank id are joined, so the text reads as the name alone, followed by
        // 750 from the 0.75 reading on address 1.
        assertEquals("清炒时蔬 750", "${body["foodName"].asString}${body["foodId"].asString} ${body["foodWeight"].asInt}")
        // A dish posted straight from submit is never stored locally.
        assertEquals(0, db { countCookFood(1) })
    }
}
