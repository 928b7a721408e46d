/*
 * Starts the home screen, checks that the application object is BaseApp and that the mode list
 * shows its three modes in order. It then taps the third mode and looks for its "即将解锁" toast among
 * all toasts shown.
 */
package com.rendazo.dish.match.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startsAndShowsTheThreeModes() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(RuntimeEnvironment.getApplication() is BaseApp)
        val list = activity.findViewById<RecyclerView>(R.id.rvModeList)
        // The RecyclerView only creates child rows once it is measured and laid out, here at a
        // fixed 1080×1920; without this, childCount stays 0.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val names = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvModeName).text.toString()
        }
        assertEquals(listOf("制作模式", "采样模式", "品控模式"), names)

        list.getChildAt(2).findViewById<android.view.View>(R.id.layoutCard).performClick()
        // Runs the posted main-thread work so that the click's toast has been shown before the
        // toasts are read.
        ShadowLooper.idleMainLooper()
        // The token request's failure toast may come at any time, so look through every toast shown.
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .map { it.view!!.findViewById<TextView>(R.id.tvMessage).text.toString() }
        assertTrue(toasts.toString(), "即将解锁" in toasts)
    }
}
