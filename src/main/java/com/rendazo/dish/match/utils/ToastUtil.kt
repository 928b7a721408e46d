/*
 * Shows a centered toast that uses the custom_toast layout in place of the system look.
 */
package com.rendazo.dish.match.utils

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import android.view.LayoutInflater
import com.rendazo.dish.match.R

object ToastUtil {

    fun show(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast(context).apply {
            // 加载自定义布局
            val layout = LayoutInflater.from(context).inflate(
                R.layout.custom_toast,
                null
            )
            // The layout must contain a TextView with id tvMessage, or this line throws.
            layout.findViewById<TextView>(R.id.tvMessage).text = message
            // Setting a custom view makes the toast show this layout instead of the default text.
            view = layout
            setGravity(Gravity.CENTER, 0, 0) // 居中显示
            this.duration = duration
            show()
        }
    }

}
