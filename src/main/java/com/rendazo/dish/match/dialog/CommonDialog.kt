/*
 * A dialog with no title that shows a view supplied by the caller above two buttons, whose labels
 * and actions are set through public properties. messageView must be assigned before the first
 * show, because onCreate inserts it only then. The button labels are applied again on every show.
 */
package com.rendazo.dish.match.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.rendazo.dish.match.databinding.DialogCommonBinding
import com.rendazo.dish.match.utils.ext.getDp

class CommonDialog(private var activity: Context) : Dialog(activity) {

    private lateinit var binding: DialogCommonBinding

    var messageView: View? = null
    var leftText = ""
    var rightText = ""
    var onLeftClick: (() -> Unit)? = null
    var onRightClick: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogCommonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.let {
            //不需要窗体的装饰
            it.decorView.setPadding(30.getDp(), 0, 30.getDp(), 0)
            it.setBackgroundDrawable(ColorDrawable())
            // Back and outside taps do not close it, and the buttons do not dismiss it either, so
            // the callbacks must call dismiss themselves.
            setCancelable(false)

        }
        binding.llContent.run {
            this.removeAllViews()
            this.addView(messageView)
        }
        addListener()
    }

    private fun addListener() {
        binding.btnLeft.setOnClickListener {
            onLeftClick?.invoke()
        }
        binding.btnRight.setOnClickListener {
            onRightClick?.invoke()
        }
        setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    override fun show() {
        // The labels are set after super.show because the first show runs onCreate, which creates
        // the binding; touching it earlier would hit an uninitialized lateinit.
        super.show()
        binding.btnLeft.text = leftText
        binding.btnRight.text = rightText
    }

}
