package com.rendazo.dish.match.sampling

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.db.dao.AppDao
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.ui.HomeActivity
import com.rendazo.dish.match.utils.SwipeCallback
import com.zenleto.Weigher
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Test-side helpers for the sampling-mode tests: a loopback server, the scale path, screens. */
class FakeServer {
    private val server = MockWebServer()
    private var oldBase: String? = null
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** path -> answer (the envelope CallbackImpl reads); unknown paths answer code 404. */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> String>()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.path!!.substringBefore('?')
                val body = routes[path]?.invoke(request) ?: """{"code":404,"message":"no route"}"""
                return MockResponse().setBody(body)
            }
        }
        routes["/restaurant/equipment/stEquipment/getEquipmentToken"] = { ok("\"tok\"") } // Home asks first
        server.start(InetAddress.getLoopbackAddress(), 0)
        oldBase = System.getProperty("dishmatch.baseUrl")
        System.setProperty("dishmatch.baseUrl", server.url("/").toString().trimEnd('/'))
    }

    fun stop() {
        if (oldBase == null) System.clearProperty("dishmatch.baseUrl") else System.setProperty("dishmatch.baseUrl", oldBase!!)
        server.shutdown()
    }

    fun requestsTo(path: String) = requests.filter { it.path!!.substringBefore('?') == path }
}

const val FOOD_LIST = "/food/stFoodInfoMatching/list"
const val GOODS_LIST = "/food/stFoodInfoMatching/queryGoodsInfoList"
const val HISTORY = "/food/stFoodInfoMatching/queryHistorical/goodsInfoList"
const val SUBMIT = "/food/stFoodInfoMatching/saveoredit"

fun ok(result: String) = """{"code":200,"message":"ok","result":$result}"""
fun page(vararg records: String) =
    ok("""{"records":[${records.joinToString(",")}],"total":${records.size},"size":30,"current":1,"page":1}""")

fun idle(ms: Long = 0) {
    if (ms > 0) ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
}

fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idle()
        Thread.sleep(10)
    }
}

fun dao(): AppDao = BaseApp.instance!!.database.appDao()
fun <T> db(block: suspend AppDao.() -> T): T = runBlocking { dao().block() }

fun toastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

/** A weight as the scale SDK reports it: through the SensorScale.OnScaleResult that Weigher installs. */
fun feedWeight(address: Int, kg: Double) {
    val scale = Weigher::class.java.getDeclaredField("mSensorScale").apply { isAccessible = true }.get(null)
    val result = SensorScale::class.java.getDeclaredField("mOnScaleResult")
        .apply { isAccessible = true }.get(scale) as SensorScale.OnScaleResult
    result.readWeight(address, 1, kg)
    idle()
}

fun RecyclerView.laidOut(): RecyclerView {
    val w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
    val h = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
    measure(w, h)
    layout(0, 0, 1080, 4000)
    return this
}

fun RecyclerView.texts(id: Int): List<String> =
    laidOut().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() } }

/** Swipes the row at pos as ItemTouchHelper reports it to the screen's SwipeCallback. */
fun RecyclerView.swipe(pos: Int) {
    val helper = (0 until itemDecorationCount).map { getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as SwipeCallback
    callback.onSwiped(laidOut().findViewHolderForAdapterPosition(pos)!!, ItemTouchHelper.LEFT)
    idle()
}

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

fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** Taps 采样模式 on the home screen and returns the screen it opens. */
fun tapSampling(home: HomeActivity): Intent {
    val rv = home.findViewById<RecyclerView>(R.id.rvModeList).laidOut()
    rv.getChildAt(1).findViewById<View>(R.id.layoutCard).performClick()
    return startedFrom(home)
}

/** Opens the ingredient sheet, searches "蛋" and picks the row at index. */
fun pickGoods(a: Activity, index: Int) {
    a.findViewById<View>(R.id.tvInputDishType).performClick()
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.etSheetInput).setText("蛋")
    dialog.findViewById<View>(R.id.ivSearch).performClick()
    val rv = dialog.findViewById<RecyclerView>(R.id.recyclerView)
    waitUntil("goods listed") { (rv.adapter?.itemCount ?: 0) > index }
    rv.laidOut().getChildAt(index).performClick()
    idle(400)
}

fun goodsRoute(server: FakeServer) {
    server.routes[GOODS_LIST] = { page("""{"goodsId":11,"goodsName":"鸡蛋"}""", """{"goodsId":12,"goodsName":"番茄"}""") }
}

fun click(a: Activity, id: Int) {
    a.findViewById<View>(id).performClick()
    idle()
}

/** On the sampling screen: names the dish, weighs 鸡蛋 (250 g, 主材), adds it and presses btnCook. */
fun sampleDish(a: Activity, name: String): Intent {
    a.findViewById<EditText>(R.id.etInputDish).setText(name)
    pickGoods(a, 0)
    feedWeight(2, 0.25)
    click(a, R.id.ivWeightAdd)
    click(a, R.id.btnCook)
    return startedFrom(a)
}

/** Fills all 15 seasoning cells of the store, as the device setting screen saves them. */
fun storeSeasonings() = db {
    insertSeasoningList((0 until 15).map { SeasoningEntity(sid = 100 + it, name = "料$it", sort = it) })
}

fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

/** On the sampling screen: types a name, searches it on FoodSearchActivity and takes the first dish back. */
fun searchDish(s: Activity, typed: String) {
    s.findViewById<EditText>(R.id.etInputDish).setText(typed)
    click(s, R.id.ivDishSearch)
    val searchIntent = startedFrom(s)
    val search = start(com.rendazo.dish.match.ui.FoodSearchActivity::class.java, searchIntent)
    val rv = search.findViewById<RecyclerView>(R.id.rvDishSearchList)
    waitUntil("dishes found") { (rv.adapter?.itemCount ?: 0) > 0 }
    rv.laidOut().getChildAt(0).performClick()
    shadowOf(s).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    idle()
}

fun waitSeasonings(submit: Activity) =
    waitUntil("seasoning cells") { submit.findViewById<RecyclerView>(R.id.rvSeasoning).adapter != null }

/** A pull gesture's end as SmartRefreshLayout reports it: its refresh or load-more listener. */
fun com.scwang.smart.refresh.layout.SmartRefreshLayout.pull(loadMore: Boolean) {
    val cls = com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java
    val f = cls.getDeclaredField(if (loadMore) "mLoadMoreListener" else "mRefreshListener").apply { isAccessible = true }
    if (loadMore) (f.get(this) as com.scwang.smart.refresh.layout.listener.OnLoadMoreListener).onLoadMore(this)
    else (f.get(this) as com.scwang.smart.refresh.layout.listener.OnRefreshListener).onRefresh(this)
    idle()
}

val com.scwang.smart.refresh.layout.SmartRefreshLayout.loadMoreOn: Boolean
    get() = com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
        .apply { isAccessible = true }.getBoolean(this)
