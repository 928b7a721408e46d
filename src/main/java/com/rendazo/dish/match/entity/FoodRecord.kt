/*
 * Serializable, table-less record of a dish with nullable weights and count, plus cooking state,
 * mode and sort order.
 */
package com.rendazo.dish.match.entity

import java.io.Serializable

data class FoodRecord (
    var foodId:String ? = null,
    var foodName:String ? = null,
    var foodWeight:Int ? = null,
    var totalWeight:Int? =null,
    var count:Int ?= null,
    var isCooking:Boolean = false, //是否正在烹饪
    var cookMode:Int=0,//烹饪模式
    var sort:Int=0
):Serializable{
    //餐次（早餐/午餐/晚餐，或本地记录的 1/2/3）
    var dinnerType:String? = null
}
