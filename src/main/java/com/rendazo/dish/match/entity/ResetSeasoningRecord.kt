/*
 * Wraps a non-null, mutable list of SeasoningEntity items in one object.
 */
package com.rendazo.dish.match.entity

data class ResetSeasoningRecord(
    val list: MutableList<SeasoningEntity>
)
