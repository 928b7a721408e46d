/*
 * Tests DeviceConfigActivity against the app's database and a Server whose handler returns one
 * fixed search response for any request. Seasonings are written through the DAO before the screen
 * starts and read back sorted by sort, and waitUntil covers the asynchronous saves and redraws. In
 * these tests cell 0 follows scale address 14, cell 1 address 13 and cell 2 address 12. A picked
 * cell is saved with the weight the sheet showed.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.cellText
import com.rendazo.dish.match.lastToast
import com.rendazo.dish.match.passDebounce
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.dialog.CommonDialog
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.utils.SpTool
import kotlinx.coroutines.flow.first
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeviceConfigActivityTest {

    /**
     * A getter, so every use reads the database of the current test's application.
     */
    private val dao get() = BaseApp.instance!!.database.appDao()

    /**
     * Takes the stream's first emission and sorts by sort, which is the cell index.
     */
    private fun stored() = runBlocking { dao.getAllStream().first() }.sortedBy { it.sort }

    private fun start(): DeviceConfigActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity::class.java)
            .putExtra("cookMode", 1)
        return Robolectric.buildActivity(DeviceConfigActivity::class.java, intent).setup().get()
    }

    @Test
    fun cellsFollowTheirScalesAndAPickFromTheSheetIsSavedIntoTheCell() {
        runBlocking {
            // One stored seasoning at sort 0 with no weight, drawn as its name over 0g.
            dao.insertSeasoningList(listOf(SeasoningEntity(sid = 0, sort = 0, goodsId = "11", goodsName = "盐", materialType = 3)))
        }
        val activity = start()
        waitUntil("stored seasoning drawn") { cellText(activity, 0) == "盐\n0g" }
        // A reading of 0.25 from address 14 shows as 250g in cell 0.
        weigh(14, 0.25)
        assertEquals("盐\n250g", cellText(activity, 0))

        // The handler ignores the request, so every search returns this one record.
        val records = """{"code":200,"message":"ok","result":{"records":[{"goodsId":"31","goodsName":"豆瓣酱","popularName":"郫县豆瓣"}],"total":1,"size":120,"current":1,"page":1}}"""
        Server { _, _ -> records }.use { server ->
            passDebounce()
            // Cells are found by their tag inside the included grid; "2" is cell 2.
            activity.findViewById<View>(R.id.include).findViewWithTag<View>("2").performClick()
            val sheet = ShadowDialog.getLatestDialog()
            // The sheet shows the scale of cell 2 (address 12) while the screen keeps following cell 0.
            weigh(12, 0.125)
            weigh(14, 0.5)
            // The sheet shows cell 2's reading as 125.0 over its unit, while the screen behind it
            // shows cell 0's new 500g.
            assertEquals("125.0\n克", sheet.findViewById<TextView>(R.id.tvWeight).text.toString())
            assertEquals("盐\n500g", cellText(activity, 0))

            sheet.findViewById<View>(R.id.ivSearch).performClick()
            // A search with empty input is refused with a toast and sends no request.
            assertEquals("请输入调料名称", lastToast())

            sheet.findViewById<EditText>(R.id.etSheetInput).setText("酱")
            sheet.findViewById<View>(R.id.ivSearch).performClick()
            val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil("search results") { list.adapter!!.itemCount == 1 }
            val url = server.requests.first().requestUrl!!
            assertEquals("/food/stFoodInfoMatching/queryGoodsInfoList", url.encodedPath)
            // The search asks for goodsType 1, canteenId 0, page 1 of 120 and the typed name.
            assertEquals(listOf("1", "0", "1", "120", "酱"),
                listOf("goodsType", "canteenId", "pageNo", "pageSize", "name").map { url.queryParameter(it) })

            // Measuring and laying out the list makes it create child views, so row 0 can be
            // clicked.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            list.getChildAt(0).performClick()
            // Runs anything posted up to 300 ms after the click, before waiting for the save.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            waitUntil("pick saved") { stored().any { it.sort == 2 } }
        }
        val saved = stored().single { it.sort == 2 }
        // The saved cell takes the record's id and names, materialType 3, and the 125.0 the sheet
        // showed for address 12.
        assertEquals(listOf("31", "豆瓣酱", "郫县豆瓣", 3, 125.0),
            listOf(saved.goodsId, saved.goodsName, saved.popularName, saved.materialType, saved.useWeight))
        waitUntil("pick drawn") { cellText(activity, 2) == "豆瓣酱\n125g" }
        assertEquals("保存成功", lastToast())
    }

    @Test
    fun modeButtonsStoreTheLaunchPageAndOpenThatModesList() {
        val sampling = start()
        sampling.findViewById<View>(R.id.rbModeSampling).performClick()
        // Sampling stores launchPageType 1 and opens the sampling list.
        assertEquals(1, SpTool.getInt("launchPageType"))
        assertEquals(SamplingListActivity::class.java.name,
            shadowOf(sampling).nextStartedActivity.component!!.className)

        val cook = start()
        cook.findViewById<View>(R.id.rbModeCook).performClick()
        // Cook stores 0; the default 9 tells a stored 0 apart from an absent key.
        assertEquals(0, SpTool.getInt("launchPageType", 9))
        assertEquals(SelectDishActivity::class.java.name,
            shadowOf(cook).nextStartedActivity.component!!.className)
    }

    @Test
    fun tenQuickTapsOnTheTitleResetTheSeasoningsToTheDefaultsAfterConfirming() {
        runBlocking {
            dao.insertSeasoningList(listOf(SeasoningEntity(sid = 0, sort = 0, goodsId = "77", goodsName = "旧料", materialType = 3)))
        }
        val activity = start()
        waitUntil("stored seasoning drawn") { cellText(activity, 0) == "旧料\n0g" }
        weigh(13, 0.375)
        val title = activity.findViewById<View>(R.id.tvSetting)

        // Nine taps open no dialog. Idling 1 s then seems to let the count lapse, so ten fresh
        // taps are needed to open the confirm dialog.
        repeat(9) { title.performClick() }
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        repeat(10) { title.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals("温馨提示", dialog.findViewById<TextView>(R.id.tvDialogTitle).text.toString())
        // The right button confirms the reset.
        dialog.findViewById<View>(R.id.btnRight).performClick()

        // The reset replaces the store with 12 defaults, at sort 0 to 11.
        waitUntil("defaults saved") { stored().size == 12 }
        val defaults = stored()
        assertEquals(listOf("盐", "白糖", "生抽", "老抽", "陈醋", "料酒", "蚝油", "鸡精", "味精", "食用油", "香油", "豆瓣酱"),
            defaults.map { it.goodsName })
        assertEquals((0..11).toList(), defaults.map { it.sort })
        // Cell 0 has no reading, so useWeight is null; cell 1 keeps the 375.0 read from address 13
        // before the reset.
        assertEquals(listOf(null, 375.0), defaults.take(2).map { it.useWeight })
        waitUntil("defaults drawn") { cellText(activity, 0) == "盐\n0g" && cellText(activity, 1) == "白糖\n375g" }
    }
}
