/*
 * Room row in dm_cook_food for a cooked dish keyed by foodId, with its ingredient list held only
 * in memory.
 */
package com.rendazo.dish.match.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.rendazo.dish.match.db.BaseEntity
import com.rendazo.dish.match.utils.DateTimeUtil
import java.time.LocalDateTime

/**
 * 制作菜
 */
@Entity(tableName = "dm_cook_food")
data class CookFoodEntity(
    @PrimaryKey
    var foodId:String,
    var foodName:String?=null,
    var canteenId:Int?=null,
    var foodWeight:Int= 0,
    var cookMode:Int=0,
    var isDel:Int = 0,
    var createTime: String = DateTimeUtil.formatDateTime(LocalDateTime.now()),
):BaseEntity{

    /**
     * No-arg constructor with an empty foodId and the current time as createTime.
     */
    constructor() : this("")

    @Ignore
    var stFoodInfoConstituteList: MutableList<CookFoodGoodsEntity>?=null

    //餐次，本地存 1/2/3，提交时为名称
    var dinnerType:String?=null
}
