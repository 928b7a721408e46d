/*
 * Renders the home screen's mode entries: each HomeModeBean supplies the name, description and
 * icon resource, and its isLocked flag controls the lock reminder and the right-hand icon. Colors
 * and the icon are first picked into local variables and then applied once at the end, so both
 * states share the same setter calls.
 */
package com.rendazo.dish.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.rendazo.dish.match.R
import com.rendazo.dish.match.databinding.ListItemHomeModeBinding
import com.rendazo.dish.match.entity.HomeModeBean
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.visible

class HomeModeAdapter(list: MutableList<HomeModeBean>) :
    BaseQuickAdapter<HomeModeBean, HomeModeAdapter.VH>(list) {


    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(ListItemHomeModeBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int, item: HomeModeBean?) {
        holder.binding.apply {
            // run makes the bean's properties readable by bare name, while the binding's views
            // stay in scope from apply.
            item!!.run {
                tvModeName.text = modeName
                tvModeDesc.text = modeDesc
                ivModeIcon.setImageResource(modeIconId)
                // Visibility is set in both directions because a recycled row may come from a
                // locked entry.
                if (isLocked) tvLockRemind.visible() else tvLockRemind.gone()
                // These are the unlocked defaults; the locked branch below assigns the same color
                // resources, so only the right icon differs between the two states.
                var modeConfigId = R.color.mode_name
                var modeDetailConfigId = R.color.mode_desc
                var modeRightIcon = R.drawable.ic_arrow_right
                // Locked modes show a lock icon instead of the arrow
                if (isLocked) {
                    modeConfigId = R.color.mode_name
                    modeDetailConfigId = R.color.mode_desc
                    modeRightIcon = R.drawable.ic_lock
                }
                ivRightIcon.setImageResource(modeRightIcon)
                tvModeName.setTextColor(
                    ContextCompat.getColor(
                        root.context,
                        modeConfigId
                    )
                )
                tvModeDesc.setTextColor(
                    ContextCompat.getColor(
                        root.context,
                        modeDetailConfigId
                    )
                )
            }
        }
    }


    inner class VH(var binding: ListItemHomeModeBinding) : QuickViewHolder(binding.root)

}
