/*
 * Base screen that wraps each subclass's content in a shared frame with a title bar, a header
 * image and two clock labels. onCreate inflates that frame, registers a result launcher and adds
 * the activity to ActivityManager. A subclass's own view passed to setContentView lands inside the
 * frame's container. While resumed, a main-thread task refreshes the clock every second. launch
 * keeps one pending callback, which gets the result data only when the result is RESULT_OK.
 */
package com.rendazo.dish.match.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ActivityBaseBinding
import com.rendazo.dish.match.dialog.Loading
import com.rendazo.dish.match.utils.ActivityManager
import com.rendazo.dish.match.utils.ext.gone
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

open class BaseActivity : AppCompatActivity() {
    private lateinit var binding: ActivityBaseBinding
    private var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds only the latest callback, so a second launch before the first result returns replaces
     * the first callback.
     */
    private var launchCallback: ((Intent?) -> Unit)? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms until onPause removes it, so the clock ticks only while the
     * screen is resumed.
     */
    private val updateTask = object : Runnable {
        override fun run() {
            updateDateTime()
            handler.postDelayed(this, 1000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        // The binding must exist before the setContentView call below, because the override
        // compares the view against binding.root.
        binding = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        statusBarDarkFont(false)
        // Registered in onCreate, so any launch call made before this point does nothing because
        // of the null-safe call.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                launchCallback?.invoke(it.data)
            }
        }
        // The title bar starts hidden, and a subclass shows it through the titleBarAction of
        // setTitleBar.
        binding.llTitleBar.gone()
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addActivity in onCreate so ActivityManager does not keep a finished activity.
        ActivityManager.removeActivity(this)
    }

    fun launch(cls: Class<*>, launchCallback: (Intent?) -> Unit) {
        this.launchCallback = launchCallback
        launcher?.launch(Intent(this, cls))
    }

    fun launch(intent: Intent, launchCallback: (Intent?) -> Unit) {
        this.launchCallback = launchCallback
        launcher?.launch(intent)
    }

    fun showLoading() {
        Loading.show(this)
    }

    fun dismissLoading() {
        Loading.dismiss()
    }

    fun hideStatusBar() {
        enableEdgeToEdge()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun statusBarDarkFont(enable: Boolean) {
        // false gives white text and true gives black; onCreate starts with white.
        val color = ContextCompat.getColor(this, if (enable) R.color.black else R.color.white)
        binding.tvLeftTime.setTextColor(color)
        binding.tvRightTime.setTextColor(color)
    }

    fun setTitleBar(
        titleBarAction: ((FrameLayout) -> Unit)? = null,
        backAction: ((ImageView) -> Unit)? = null,
        titleAction: ((TextView) -> Unit)? = null,
        rightIconAction: ((ImageView) -> Unit)? = null
    ) {
        // Each action receives its view directly, and a null action leaves that view unchanged.
        titleBarAction?.invoke(binding.llTitleBar)
        backAction?.invoke(binding.ivBack)
        titleAction?.invoke(binding.tvTitle)
        rightIconAction?.invoke(binding.ivRightIcon)
    }
    
    fun setHeaderBackground(isHomePage: Boolean = false) {
        binding.ivHeaderBg.setImageResource(
            if (isHomePage) R.drawable.bg_home_page else R.drawable.bg_other_page
        )
    }

    override fun setContentView(view: View) {
        // Only the frame's own root goes to the window. Any other view passed to this View
        // overload is appended to flContainer, so subclasses must call it after super.onCreate.
        if (view == binding.root) {
            super.setContentView(view)
        } else {
            binding.flContainer.addView(view)
        }
    }

    // 时间更新方法
    private fun updateDateTime() {
        val formatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日 EEEE***HH:mm:ss", Locale.CHINA)
        val full = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(formatter)
        // The literal *** marker splits the output into the date with weekday and the HH:mm:ss
        // time.
        val dateTime = full.split("***")
        binding.tvRightTime.text = dateTime[0]
        binding.tvLeftTime.text = dateTime[1]
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so fullscreen is restored after returning from another
        // screen.
        hideStatusBar()
        handler.post(updateTask)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(updateTask)
    }
}
