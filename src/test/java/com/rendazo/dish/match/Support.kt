package com.rendazo.dish.match

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.rendazo.dish.match.ui.HomeActivity
import com.rendazo.dish.match.ui.SelectDishActivity
import com.zenleto.Weigher
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import org.robolectric.shadows.ShadowToast
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** A loopback server answering by path (its routes first, then answer); the app's base address points at it while it runs. */
class Server(val answer: (path: String, req: RecordedRequest) -> String? = { _, _ -> null }) : Closeable {
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** path -> answer (the envelope CallbackImpl reads), set while the server runs. */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> String>()
    private val web = MockWebServer()
    private val saved = System.getProperty("dishmatch.baseUrl")

    init {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.requestUrl!!.encodedPath
                val body = if (path.endsWith("getEquipmentToken")) ok("tok") else routes[path]?.invoke(request) ?: answer(path, request)
                return MockResponse().setBody(body ?: """{"code":500,"message":"无此接口"}""")
            }
        }
        web.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("dishmatch.baseUrl", web.url("/").toString().trimEnd('/'))
    }

    fun calls(pathEnd: String) = requests.filter { it.requestUrl!!.encodedPath.endsWith(pathEnd) }

    override fun close() {
        if (saved == null) System.clearProperty("dishmatch.baseUrl") else System.setProperty("dishmatch.baseUrl", saved)
        web.shutdown()
    }
}

fun ok(result: Any?) = """{"code":200,"message":"ok","result":${Gson().toJson(result)}}"""
fun fail(message: String) = """{"code":500,"message":"$message","result":null}"""
fun page(records: List<Any>) = ok(mapOf("records" to records, "total" to records.size, "size" to records.size, "current" to 1, "page" to 1))
fun dish(id: Int, name: String = "菜$id") = mapOf("foodId" to "$id", "foodName" to name)

/** Idles the main looper until cond holds, for up to 10 s (HTTP and Room answer on other threads). */
fun waitUntil(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("$what not met in 10 s")
        Thread.sleep(10)
    }
}

/** Lets the clock pass the 500 ms click debounce. */
fun passDebounce() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

fun waitToast(text: String) = waitUntil { lastToast() == text }

/** A reading as the scale reports it: through the OnScaleResult that Weigher gave its SensorScale (made first if none yet). */
fun weigh(address: Int, kg: Double, state: Int = 1) {
    val scaleField = Weigher::class.java.getDeclaredField("mSensorScale").apply { isAccessible = true }
    if (scaleField.get(null) == null) {
        Weigher::class.java.getDeclaredMethod("initScale").apply { isAccessible = true }.invoke(null)
    }
    val result = SensorScale::class.java.getDeclaredField("mOnScaleResult").apply { isAccessible = true }
        .get(scaleField.get(null)) as SensorScale.OnScaleResult
    result.readWeight(address, state, kg)
    ShadowLooper.idleMainLooper()
}

/** Records the addresses asked to zero, in place of the SensorScale that Weigher drives. */
fun recordZeros(): List<Int> {
    val field = Weigher::class.java.getDeclaredField("mSensorScale").apply { isAccessible = true }
    val result = SensorScale::class.java.getDeclaredField("mOnScaleResult").apply { isAccessible = true }
        .get(field.get(null)) as SensorScale.OnScaleResult
    val zeros = mutableListOf<Int>()
    field.set(null, object : SensorScale(result) {
        override fun zeroTwo(listener: SensorScale.OperateSuccessListener?, i: Int) { zeros.add(i) }
    })
    return zeros
}

fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** Home, then 制作模式: the dish list. */
fun openMakeList(): ActivityController<SelectDishActivity> {
    val home = startHome()
    rows(home.findViewById(R.id.rvModeList))[0].findViewById<View>(R.id.layoutCard).performClick()
    return follow(home)
}

/** Starts the activity that [from] asked for (or [intent], when the caller has already taken it), as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> follow(from: Activity, intent: Intent? = null): ActivityController<T> {
    val next = intent ?: shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    val cls = Class.forName(next.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, next).setup()
}

/** Goes to the screen that [below] asked for (or [intent]), then back, in the order the system calls them. */
fun <T : Activity> toAndBack(below: ActivityController<T>, intent: Intent? = null): T {
    below.pause()
    val top = follow<Activity>(below.get(), intent)
    below.stop()
    top.pause()
    below.restart().resume()
    top.stop().destroy()
    return below.get()
}

fun startedName(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.shortClassName

/** Lays the list out and gives its rows. */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 20000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** Swipes a row away through the list's own ItemTouchHelper callback. */
fun swipe(rv: RecyclerView, position: Int) {
    rows(rv)
    val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        .get(helper) as ItemTouchHelper.Callback
    callback.onSwiped(rv.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
    ShadowLooper.idleMainLooper()
}

/** In the open search sheet: types name, searches and picks the row at index. */
fun pickInSheet(name: String, index: Int = 0) {
    val sheet = ShadowDialog.getLatestDialog()
    sheet.findViewById<EditText>(R.id.etSheetInput).setText(name)
    sheet.findViewById<View>(R.id.ivSearch).performClick()
    val rv = sheet.findViewById<RecyclerView>(R.id.recyclerView)
    waitUntil { rows(rv).size > index }
    rows(rv)[index].performClick()
    waitUntil { !sheet.isShowing }
}

/** Fires the refresh layout's own listener, as pulling down (refresh) or up (load more) does. */
fun pull(r: SmartRefreshLayout, more: Boolean) {
    val f = SmartRefreshLayout::class.java.getDeclaredField(if (more) "mLoadMoreListener" else "mRefreshListener")
    f.isAccessible = true
    if (more) (f.get(r) as OnLoadMoreListener).onLoadMore(r) else (f.get(r) as OnRefreshListener).onRefresh(r)
}

fun loadMoreOn(r: SmartRefreshLayout) =
    SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }.getBoolean(r)

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The text of the seasoning cell tagged tag in the screen's cell grid. */
fun cellText(activity: Activity, tag: Int): String =
    activity.findViewById<View>(R.id.include).findViewWithTag<View>(tag.toString()).text(R.id.tvCell)
