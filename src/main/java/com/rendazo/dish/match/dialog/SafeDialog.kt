/*
 * Skips showing when the activity it was built with has been collected, is finishing or is
 * destroyed, checked through a weak reference on each show() call; otherwise it shows as a normal
 * Dialog.
 */
package com.rendazo.dish.match.dialog

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

open class SafeDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    private val weakContext: WeakReference<Activity?> = WeakReference(activity)

    override fun show() {
        val isDestroyed = weakContext.get()?.isDestroyed == true
        val isFinishing = weakContext.get()?.isFinishing == true
        if (isDestroyed || weakContext.get() == null || isFinishing) {
            return
        }
        super.show()
    }
}
