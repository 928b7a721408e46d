/*
 * Loads a DialogTool dialog on a bare activity once for each button. Each time it checks the
 * title, message and button texts, and that clicking the button dismisses the dialog. At the end
 * it checks that each click ran only its own callback.
 */
package com.rendazo.dish.match.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rendazo.dish.match.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogToolTest {

    @Test
    fun loadShowsTheTextsAndEachButtonRunsItsCallbackAndCloses() {
        val context = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        for (button in listOf(R.id.btnLeft, R.id.btnRight)) {
            DialogTool.load(context, "温馨提示", "确认清空吗？", "取消", "确认",
                leftBtnClick = { clicks += "left" }, rightBtnClick = { clicks += "right" })
            // Lets any posted work run before the latest dialog is looked up.
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(listOf("温馨提示", "确认清空吗？", "取消", "确认"),
                listOf(R.id.tvDialogTitle, R.id.tvDialogContent, R.id.btnLeft, R.id.btnRight)
                    .map { dialog.findViewById<TextView>(it).text.toString() })
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        // Left then right, once each, so no click fired the other callback.
        assertEquals(listOf("left", "right"), clicks)
    }
}
