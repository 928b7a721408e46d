/*
 * For each test, points the app's base address at a MockWebServer on loopback and restores the old
 * value afterwards, then starts HomeActivity, which requests the device token. One test checks
 * several things: the request sends ANDROID_ID as qrcodeId, the token reaches BaseApp and its
 * preferences, and a later HttpUtil.get sends it as X-Access-Token. The other test checks that an
 * error answer's message is toasted and that no token is kept.
 */
package com.rendazo.dish.match.http

import android.provider.Settings
import com.rendazo.dish.match.lastToast
import com.rendazo.dish.match.waitUntil
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.ui.HomeActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** The device token HomeActivity asks for at start, against a server on loopback. */
@RunWith(RobolectricTestRunner::class)
class TokenTest {
    private val server = MockWebServer()
    private var savedBaseUrl: String? = null

    @Before
    fun setUp() {
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        savedBaseUrl = System.getProperty("dishmatch.baseUrl")
        // The trailing slash is dropped because the app's paths start with their own slash.
        System.setProperty("dishmatch.baseUrl", server.url("/").toString().trimEnd('/'))
        val app = RuntimeEnvironment.getApplication()
        // A fixed ANDROID_ID lets the token request's qrcodeId be asserted exactly.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-42")
    }

    @After
    fun tearDown() {
        // Puts back the earlier address, or clears the property when there was none.
        savedBaseUrl?.let { System.setProperty("dishmatch.baseUrl", it) }
            ?: System.clearProperty("dishmatch.baseUrl")
        server.shutdown()
    }

    @Test
    fun tokenIsStoredAndSentOnLaterCalls() {
        // Queued responses answer requests in order, so this one serves the token request made at
        // start.
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","result":"tok-7f3a"}"""))
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { BaseApp.instance?.token != null }

        // The first request taken is the token request; if none arrives within 5 s, the !! fails
        // the test.
        val asked = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/restaurant/equipment/stEquipment/getEquipmentToken?qrcodeId=dev-42", asked.path)
        assertEquals("tok-7f3a", BaseApp.instance?.token)
        // The preferences the app reads back (BaseApp caches them for the process).
        assertEquals("tok-7f3a", BaseApp.sharedPref!!.getString("token", null))

        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","result":{"records":[]}}"""))
        var answered: Any? = null
        HttpUtil.get("${UrlConfig.DISH_DETAIL}?foodId=1001", { answered = it }, { _, _ -> })
        waitUntil { answered != null }
        // The second request taken is the detail call, which carries the stored token.
        assertEquals("tok-7f3a", server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("X-Access-Token"))
    }

    @Test
    fun errorAnswersAreToasted() {
        // The body's message is toasted even though the HTTP status is 500.
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"code":500,"message":"设备未登记"}"""))
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { lastToast() != null }
        assertEquals("设备未登记", lastToast())
        assertEquals(null, BaseApp.instance?.token)
    }
}
