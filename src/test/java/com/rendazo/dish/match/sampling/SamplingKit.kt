package com.rendazo.dish.match.sampling

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.Server
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.db.dao.AppDao
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.page
import com.rendazo.dish.match.pickInSheet
import com.rendazo.dish.match.rows
import com.rendazo.dish.match.text
import com.rendazo.dish.match.ui.HomeActivity
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.weigh
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

// Test-side helpers for the sampling-mode tests: their server routes, the screens' steps.
const val FOOD_LIST = "/food/stFoodInfoMatching/list"
const val GOODS_LIST = "/food/stFoodInfoMatching/queryGoodsInfoList"
const val HISTORY = "/food/stFoodInfoMatching/queryHistorical/goodsInfoList"
const val SUBMIT = "/food/stFoodInfoMatching/saveoredit"

fun idle(ms: Long = 0) {
    if (ms > 0) ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
}

fun dao(): AppDao = BaseApp.instance!!.database.appDao()
fun <T> db(block: suspend AppDao.() -> T): T = runBlocking { dao().block() }

fun RecyclerView.texts(id: Int): List<String> = rows(this).map { it.text(id) }

fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
    check(intent.component?.className == cls.name) { "expected ${cls.name}, got ${intent.component}" }
    val a = Robolectric.buildActivity(cls, intent).setup().get()
    idle()
    return a
}

fun startedFrom(a: Activity): Intent {
    var i: Intent? = null
    waitUntil("an activity started") { i = shadowOf(a).nextStartedActivity; i != null }
    return i!!
}

/** Taps 采样模式 on the home screen and returns the screen it opens. */
fun tapSampling(home: HomeActivity): Intent {
    rows(home.findViewById(R.id.rvModeList))[1].findViewById<View>(R.id.layoutCard).performClick()
    return startedFrom(home)
}

/** Opens the ingredient sheet, searches "蛋" and picks the row at index. */
fun pickGoods(a: Activity, index: Int) {
    a.findViewById<View>(R.id.tvInputDishType).performClick()
    pickInSheet("蛋", index)
}

fun goodsRoute(server: Server) {
    server.routes[GOODS_LIST] = { page(listOf(mapOf("goodsId" to 11, "goodsName" to "鸡蛋"), mapOf("goodsId" to 12, "goodsName" to "番茄"))) }
}

fun click(a: Activity, id: Int) {
    a.findViewById<View>(id).performClick()
    idle()
}

/** On the sampling screen: names the dish, weighs 鸡蛋 (250 g, 主材), adds it and presses btnCook. */
fun sampleDish(a: Activity, name: String): Intent {
    a.findViewById<EditText>(R.id.etInputDish).setText(name)
    pickGoods(a, 0)
    weigh(2, 0.25)
    click(a, R.id.ivWeightAdd)
    click(a, R.id.btnCook)
    return startedFrom(a)
}

/** Fills all 15 seasoning cells of the store, as the device setting screen saves them. */
fun storeSeasonings() = db {
    insertSeasoningList((0 until 15).map { SeasoningEntity(sid = 100 + it, name = "料$it", sort = it) })
}

/** On the sampling screen: types a name, searches it on FoodSearchActivity and takes the first dish back. */
fun searchDish(s: Activity, typed: String) {
    s.findViewById<EditText>(R.id.etInputDish).setText(typed)
    click(s, R.id.ivDishSearch)
    val searchIntent = startedFrom(s)
    val search = start(com.rendazo.dish.match.ui.FoodSearchActivity::class.java, searchIntent)
    val rv = search.findViewById<RecyclerView>(R.id.rvDishSearchList)
    waitUntil("dishes found") { (rv.adapter?.itemCount ?: 0) > 0 }
    rows(rv)[0].performClick()
    shadowOf(s).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    idle()
}

fun waitSeasonings(submit: Activity) =
    waitUntil("seasoning cells") { submit.findViewById<RecyclerView>(R.id.rvSeasoning).adapter != null }
