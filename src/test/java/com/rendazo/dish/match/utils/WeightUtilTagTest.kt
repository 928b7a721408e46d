/*
 * Checks WeightUtil's tagged listeners: each weight goes to every tag in the order the tags were
 * registered, and registering a tag again replaces its listener while keeping its place. The
 * expected strings also show that kilograms arrive as grams, so 0.125 becomes 125.0, with state 1
 * when none is given.
 */
package com.rendazo.dish.match.utils

import com.rendazo.dish.match.weigh
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeightUtilTagTest {

    @Test
    fun everyTagReceivesEachWeightAndATagKeepsOnlyItsLatestListener() {
        val got = mutableListOf<String>()
        WeightUtil.addWeightListener("sheet") { address, state, weight -> got += "sheet-old $address $state $weight" }
        WeightUtil.addWeightListener("screen") { address, state, weight -> got += "screen $address $state $weight" }
        weigh(12, 0.125)
        WeightUtil.addWeightListener("sheet") { address, state, weight -> got += "sheet $address $state $weight" }
        weigh(3, 0.25, state = 0)
        assertEquals(listOf(
            "sheet-old 12 1 125.0", "screen 12 1 125.0",
            "sheet 3 0 250.0", "screen 3 0 250.0",
        ), got)
    }
}
