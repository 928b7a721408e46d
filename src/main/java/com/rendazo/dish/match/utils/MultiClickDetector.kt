/*
 * Detects rapid repeated taps on a view and runs a callback once a set number of taps is reached.
 * The immediate mode keeps a sliding window of timestamps. The delayed mode counts taps and lets a
 * main-thread timer reset the count.
 */
package com.rendazo.dish.match.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

class MultiClickDetector(
    private val targetCount: Int = 10,
    private val intervalMs: Long = 500
) {

    /**
     * Holds the latest targetCount tap times, oldest at index 0.
     */
    private val clickTimestamps = LongArray(targetCount)
    /**
     * Shared by both modes; the last setter called replaces it.
     */
    private lateinit var callback: () -> Unit
    private var clickCount = 0
    private val handler = Handler(Looper.getMainLooper())

    private val resetTask = Runnable {
        resetCount()
    }

    fun setOnMultiClickListener(view: View, action: () -> Unit) {
        this.callback = action
        view.setOnClickListener {
            // Shifts the window left, dropping the oldest time.
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, targetCount - 1)
            clickTimestamps[targetCount - 1] = SystemClock.uptimeMillis()
            // Fires when the oldest of the last targetCount taps is within intervalMs of now. With
            // the defaults, that means 10 taps within 500 ms.
            if (clickTimestamps[0] >= SystemClock.uptimeMillis() - intervalMs) {
                callback()
                resetCount()
            }
        }
    }

    fun setOnDelayedMultiClickListener(view: View, action: () -> Unit) {
        this.callback = action
        view.setOnClickListener {
            clickCount++
            handler.removeCallbacks(resetTask)
            // Restarts the timer on every tap, so the count resets whenever a gap exceeds
            // intervalMs.
            handler.postDelayed(resetTask, intervalMs)

            if (clickCount >= targetCount) {
                callback.invoke()
                resetCount()
            }
        }
    }

    private fun resetCount() {
        clickCount = 0
        clickTimestamps.fill(0)
    }

}
