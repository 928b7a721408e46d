/*
 * Builds and shows a two-button reminder dialog in one call. The title and content are set on an
 * inflated reminder layout, which becomes the message view of a CommonDialog. Each button handler
 * runs the caller's callback and then dismisses the dialog.
 */
package com.rendazo.dish.match.dialog

import android.content.Context
import android.view.LayoutInflater
import com.rendazo.dish.match.databinding.LayoutFoodRemindBinding

object DialogTool {

    fun load(
        context: Context,
        title: String,
        content: String,
        leftBtnText: String,
        rightBtnText: String,
        leftBtnClick: () -> Unit = {},
        rightBtnClick: () -> Unit = {},
    ) {
        val layoutInflater = LayoutInflater.from(context)
        val layoutFoodRemindBinding = LayoutFoodRemindBinding.inflate(layoutInflater)
        layoutFoodRemindBinding.tvDialogTitle.text = title
        layoutFoodRemindBinding.tvDialogContent.text = content
        val commonDialog = CommonDialog(context)
        commonDialog.messageView = layoutFoodRemindBinding.root
        commonDialog.leftText = leftBtnText
        commonDialog.rightText = rightBtnText
        // Each button runs the caller's callback first and dismisses afterwards, so with the
        // default empty callbacks a tap only closes the dialog.
        commonDialog.onLeftClick = {
            leftBtnClick.invoke()
            commonDialog.dismiss()
        }
        commonDialog.onRightClick = {
            rightBtnClick.invoke()
            commonDialog.dismiss()
        }
        commonDialog.onDismiss = {

        }
        commonDialog.show()
    }


}
