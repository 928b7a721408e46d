package com.rendazo.dish.match.dialog

import android.content.Context
import android.content.ContextWrapper

object Loading {

    /**
     * One shared instance. It keeps the context it was built with until dismiss() clears it.
     */
    private var dialog: LoadingDialog? = null

    fun show(context: Context) {
        try {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            // A dialog that is already showing is dismissed above and then shown again, not
            // created anew, unless it was built for another context.
            if (dialog == null || (dialog?.context as? ContextWrapper)?.baseContext !== context) {
                dialog = LoadingDialog(context)
            }
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        try {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            // Clearing this lets the next show() build a dialog with a fresh context.
            dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
