/*
 * Wraps one page of FoodRecord results with paging counters; records may be null.
 */
package com.rendazo.dish.match.entity

data class RecordBean(
    var records: List<FoodRecord>? = null,
    var total: Int,
    var size: Int,
    var current: Int,
    var page: Int
)
