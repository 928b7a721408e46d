/*
 * Holds two integer constants and builds a fixed key-to-value lookup table.
 */
package com.rendazo.dish.match.utils

import android.util.SparseIntArray

object AddressUtil {
    const val ONE = 1
    const val TWO = 2
    /**
     * Each call creates a new SparseIntArray with keys 0 to 11, so callers may change it freely.
     */
    fun getWeighAddressArray():SparseIntArray{
        val sparseIntArray = SparseIntArray()
        sparseIntArray.run {
            put(0,14)
            put(1,13)
            put(2,12)
            put(3,11)
            put(4,10)
            put(5,9)
            put(6,8)
            put(7,7)
            put(8,6)
            put(9,3)
            put(10,5)
            put(11,4)
        }
        return sparseIntArray
    }
}
