/*
 * Tests DeviceSettingActivity, opened from the make-mode list's right icon. Its search server
 * answers only requests that carry a name, with one goods row whose id is the name's first code
 * point. Cells are read as the tvCell texts of the rvSeasoning rows plus tvRightBottomCell. In
 * these tests the bottom-right cell is cell 14, and cells 10, 11 and 13 show its pick. Confirm
 * saves the cells by sort and opens the chosen mode's list, while cancel only finishes.
 */
package com.rendazo.dish.match.ui

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.follow
import com.rendazo.dish.match.openMakeList
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pickInSheet
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.text
import com.rendazo.dish.match.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceSettingActivityTest {
    /**
     * Distinct names give distinct ids, so each pick can be told apart.
     */
    private val server = dishServer { _, req ->
        val name = req.requestUrl!!.queryParameter("name")
        if (name == null) null else page(listOf(mapOf("goodsId" to name.codePointAt(0), "goodsName" to name)))
    }
    private val dao get() = BaseApp.instance!!.database.appDao()

    @After
    fun close() = server.close()

    private fun openSettingScreen(): ActivityController<DeviceSettingActivity> {
        val list = openMakeList().get()
        list.findViewById<View>(R.id.ivRightIcon).performClick()
        return follow(list)
    }

    private fun openSetting() = openSettingScreen().get()

    private fun cells(a: DeviceSettingActivity) = rows(a.findViewById(R.id.rvSeasoning)).map { it.text(R.id.tvCell) }

    /**
     * Reads the color span on the first character of a mode button's title.
     */
    private fun titleColor(a: DeviceSettingActivity, id: Int) =
        (a.findViewById<RadioButton>(id).text as Spanned).getSpans(0, 1, ForegroundColorSpan::class.java)[0].foregroundColor

    @Test
    fun thePassedModeIsChosenAndAnotherCanBe() {
        val setting = openSetting()
        assertTrue(setting.findViewById<RadioButton>(R.id.rbModeCook).isChecked)
        assertFalse(setting.findViewById<RadioButton>(R.id.rbModeQuality).isEnabled)
        // Cook is checked, sampling is unchecked and quality is disabled, and each state has its
        // own title color.
        assertEquals(listOf(0xFF00BC71.toInt(), 0xFF000000.toInt(), 0xFFB4B4B4.toInt()),
            listOf(R.id.rbModeCook, R.id.rbModeSampling, R.id.rbModeQuality).map { titleColor(setting, it) })
        setting.findViewById<View>(R.id.rbModeSampling).performClick()
        assertEquals(listOf(0xFF000000.toInt(), 0xFF00BC71.toInt()), listOf(titleColor(setting, R.id.rbModeCook), titleColor(setting, R.id.rbModeSampling)))
        // Confirm is pressed only after all 15 cells are drawn.
        waitUntil { cells(setting).size == 15 }
        setting.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { setting.isFinishing }
        // Confirming with sampling chosen opens the sampling list, not the dish selection screen.
        assertEquals(SamplingListActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)

        val again = openSetting()
        again.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun aPickIsWrittenIntoItsCellAndCell14IntoTenElevenThirteen() {
        runBlocking { dao.insertSeasoningList(listOf(SeasoningEntity(sid = 31, name = "盐", sort = 0))) }
        val setting = openSetting()
        waitUntil { cells(setting).firstOrNull() == "盐" }
        // An empty cell and the empty bottom-right cell both show the same placeholder text.
        assertEquals(listOf("未配置", "未配置"), listOf(cells(setting)[2], setting.text(R.id.tvRightBottomCell)))
        val rv = setting.findViewById<RecyclerView>(R.id.rvSeasoning)
        // Row 10 is hidden while row 12 stays visible.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(rows(rv)[10].visibility, rows(rv)[12].visibility))
        rows(rv)[2].performClick()
        assertEquals("调料检索", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSheetName).text.toString())
        pickInSheet("糖")
        // The sheet's search asks for goodsType 1.
        assertEquals("1", server.requests.last().requestUrl!!.queryParameter("goodsType"))
        setting.findViewById<View>(R.id.tvRightBottomCell).performClick()
        pickInSheet("醋")
        assertEquals("醋", setting.text(R.id.tvRightBottomCell))
        // The bottom-right pick also fills cells 10, 11 and 13, while cell 1 stays empty and cell
        // 2 holds its own pick.
        assertEquals(listOf("盐", "未配置", "糖", "醋", "醋", "醋"), cells(setting).slice(listOf(0, 1, 2, 10, 11, 13)))
    }

    @Test
    fun aScreenLoadedAgainAfterAnotherPicksIntoItsOwnCells() {
        val first = openSettingScreen()
        waitUntil { cells(first.get()).size == 15 }
        val second = openSetting()
        waitUntil { cells(second).size == 15 }
        // The first screen is brought back after the second loaded, and its pick must land in its
        // own cells.
        first.pause().resume()
        first.get().findViewById<View>(R.id.tvRightBottomCell).performClick()
        pickInSheet("醋")
        assertEquals("醋", first.get().text(R.id.tvRightBottomCell))
    }

    @Test
    fun confirmSavesEachCellAtItsPlaceAndTheyComeBack() {
        val setting = openSetting()
        waitUntil { cells(setting).size == 15 }
        rows(setting.findViewById(R.id.rvSeasoning))[4].performClick()
        pickInSheet("糖")
        setting.findViewById<View>(R.id.tvRightBottomCell).performClick()
        pickInSheet("醋")
        setting.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { setting.isFinishing }
        val next = shadowOf(setting).nextStartedActivity
        assertEquals(SelectDishActivity::class.java.name, next.component!!.className)
        val saved = runBlocking { dao.getAllStream().first() }.sortedBy { it.sort }
        // Cells 10, 11 and 13 mirror cell 14 and are not saved.
        assertEquals((0..14).toList() - listOf(10, 11, 13), saved.map { it.sort })
        // Only the two picked cells, 4 and 14, carry a name.
        assertEquals(listOf(4, 14), saved.filter { it.name != "" }.map { it.sort })
        assertEquals(listOf("糖", "醋"), saved.filter { it.name != "" }.map { it.name }.distinct())

        val again = openSetting()
        waitUntil { cells(again).getOrNull(4) == "糖" }
        assertEquals("醋", again.text(R.id.tvRightBottomCell))
        // Reloaded, cell 3 is still empty, and cells 10 and 13 again show the bottom-right pick.
        assertEquals(listOf("未配置", "醋", "醋"), cells(again).slice(listOf(3, 10, 13)))
        again.findViewById<View>(R.id.btnCancel).performClick()

        // The saved cells reach the submit screen too, each at 0g.
        val submit = weighedToSubmit(Robolectric.buildActivity(SelectDishActivity::class.java, next).setup().get())
        val submitCells = { rows(submit.findViewById(R.id.rvSeasoning)).map { it.text(R.id.tvCell) } }
        waitUntil { submitCells().getOrNull(4) == "糖\n0g" }
        assertEquals("醋\n0g", submit.text(R.id.tvRightBottomCell))
    }
}
