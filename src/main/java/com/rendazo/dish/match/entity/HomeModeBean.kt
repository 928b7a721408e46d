/*
 * Holds one mode entry's text, icon id, lock flag and an optional click callback.
 */
package com.rendazo.dish.match.entity

data class HomeModeBean(
    var modeName: String = "",
    var modeDesc: String = "",
    var modeIconId: Int = 0,
    var isLocked: Boolean = false,
    var onClick: (() -> Unit)? = null
)
