/*
 * Holds one page of FoodRecord items with the total count, page size and paging numbers.
 */
package com.rendazo.dish.match.entity

data class FoodRecordBean(

    /**
     * 记录
     */
    var records: MutableList<FoodRecord>? = null,

    /**
     * 总数
     */
    var total: Int,
    /**
     * 分页大小
     */
    var size: Int,
    /**
     * 当前页
     */
    var current: Int,
    /**
     * 页
     */
    var page: Int
)
