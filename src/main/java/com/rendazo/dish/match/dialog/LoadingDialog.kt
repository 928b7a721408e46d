/*
 * Shows a cancelable loading dialog with the given message, styled by R.style.LoadingDialog over a
 * transparent window background; the caller's onDismiss lambda runs whenever it closes.
 */
package com.rendazo.dish.match.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.DialogLoadingBinding

/**
 * 加载弹窗（使用 ViewBinding + 透明背景）
 */
class LoadingDialog(
    context: Context,
    message: String = "加载中……",
    private val onDismiss: () -> Unit = {},//关闭回调
) : Dialog(context, R.style.LoadingDialog) {

    init {
        val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))
        binding.tvMessage.text = message
        setContentView(binding.root)
        // Back-key cancel also ends in dismiss, so onDismiss runs for a user cancel as well as for
        // an explicit dismiss().
        setCancelable(true)
        window?.apply {
            // Removes the default dialog frame so only the inflated layout is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog window takes no input focus, so focus stays with the window beneath it.
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        setOnDismissListener {//关闭回调
            onDismiss()
        }
    }
}
