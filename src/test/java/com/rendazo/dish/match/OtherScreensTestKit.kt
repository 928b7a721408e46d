package com.rendazo.dish.match

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zenleto.Weigher
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Scale readings, waits and a loopback server for the tests of the other version's screens. */
object OtherScreensTestKit {

    /** Hands a reading to the SensorScale.OnScaleResult that Weigher installs, as the scale would. */
    fun weigh(address: Int, state: Int, grams: Int) {
        val scaleField = Weigher::class.java.getDeclaredField("mSensorScale").apply { isAccessible = true }
        if (scaleField.get(null) == null) {
            Weigher::class.java.getDeclaredMethod("initScale").apply { isAccessible = true }.invoke(null)
        }
        val result = SensorScale::class.java.getDeclaredField("mOnScaleResult")
            .apply { isAccessible = true }.get(scaleField.get(null)) as SensorScale.OnScaleResult
        result.readWeight(address, state, grams / 1000.0)
        ShadowLooper.idleMainLooper()
    }

    /** Idles the main looper until cond holds (Room and HTTP answer on other threads). */
    fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Lets the clock pass the 500 ms click debounce. */
    fun passDebounce() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    fun cellText(activity: Activity, tag: Int): String =
        activity.findViewById<View>(R.id.include).findViewWithTag<View>(tag.toString())
            .findViewById<TextView>(R.id.tvCell).text.toString()

    fun latestToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMessage).text.toString()

    /** Runs block with the app pointed at a loopback server that answers with the given envelopes. */
    fun withServer(vararg bodies: String, block: (MockWebServer) -> Unit) {
        val server = MockWebServer()
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        server.start()
        val old = System.getProperty("dishmatch.baseUrl")
        System.setProperty("dishmatch.baseUrl", server.url("/").toString().trimEnd('/'))
        try {
            block(server)
        } finally {
            System.setProperty("dishmatch.baseUrl", old ?: "http://127.0.0.1:9")
            server.shutdown()
        }
    }
}
