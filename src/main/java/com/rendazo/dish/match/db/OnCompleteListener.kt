/*
 * Declares a single no-argument callback that a holder invokes when its work finishes.
 */
package com.rendazo.dish.match.db

/**
 *
 * 通用事务回调接口
 *
 */
interface OnCompleteListener {
    fun onComplete()
}
