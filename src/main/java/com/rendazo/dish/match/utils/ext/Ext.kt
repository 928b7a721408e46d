/*
 * Extension helpers that shorten common Android calls; they stand alone, and the only state they
 * keep is the last click time each clickWithDebounce listener captures.
 */
package com.rendazo.dish.match.utils.ext

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.rendazo.dish.match.utils.ToastUtil
import java.math.BigDecimal
import java.math.RoundingMode

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun visible(vararg views: View) = views.forEach { it.visible() }

fun gone(vararg views: View) = views.forEach { it.gone() }

fun Context.toast(message: String?) = ToastUtil.show(this, message ?: "")

/**
 * Nothing shows while the fragment is detached, because context is then null.
 */
fun Fragment.toast(message: String?) {
    context?.toast(message)
}

/** Stores one value under its key, by the value's type; anything else is stored as its text. */
fun SharedPreferences.put(pair: Pair<String, Any?>) {
    val (key, value) = pair
    // All types share one editor saved with apply; a null value goes to putString, which removes
    // the key.
    edit().apply {
        when (value) {
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value?.toString())
        }
    }.apply()
}

fun Any?.toJsonString(): String = Gson().toJson(this)

/**
 * Rounds to nearest by adding 0.5 before truncating, using system display metrics: at density
 * 2.75, 10.dp is 27.5 + 0.5 = 28.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("intGetDp")
fun Int.getDp(): Int = dp

@JvmName("getDpOf")
fun getDp(value: Int): Int = value.dp

/** Appends text covered by every given span. */
fun SpannableStringBuilder.appendText(text: CharSequence, vararg spans: Any): SpannableStringBuilder {
    val start = length
    append(text)
    // Spans cover only the appended text, and EXCLUSIVE_EXCLUSIVE keeps text added later outside
    // them.
    spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return this
}

/** Runs action on a click, ignoring further clicks within interval milliseconds. */
fun View.clickWithDebounce(interval: Long = 500L, action: () -> Unit) {
    // Each call has its own lastClick, and starting it at 0 lets the first click through.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            action()
        }
    }
}

/**
 * HALF_UP works on the double's decimal form: 2.25 gives 2.3, 2.24 gives 2.2.
 */
fun roundedOneDecimalPlace(value: Double): Double =
    BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toDouble()

/** Runs action when the keyboard's search key is pressed. */
fun EditText.addOnActionSearchListener(action: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            action()
            // True consumes the search action; other actions return false so default handling
            // still runs.
            true
        } else {
            false
        }
    }
}
