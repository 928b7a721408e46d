/*
 * Room row in dm_cook_food_goods for one ingredient of a cooked dish, tied to the dish by foodId.
 * It is Serializable so a whole instance can be passed along, and its body fields hold screen
 * state.
 */
package com.rendazo.dish.match.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.rendazo.dish.match.db.BaseEntity
import com.rendazo.dish.match.utils.DateTimeUtil
import java.io.Serializable
import java.time.LocalDateTime

/**
 * 制作菜的配料
 */
@Entity(tableName = "dm_cook_food_goods")
class CookFoodGoodsEntity(
    @PrimaryKey(autoGenerate = true)
    var id:Long = 0,
    var goodsId:Int,
    var goodsName:String?=null,
    var foodId:String? ="",
    var goodsOrRelationCode:String? = "",
    var sort:Int = 0,
    var relateionType:Int = 0,
    var materialType:Int=0,
    var allEdible:Int = 0,
    var useWeight:Int? = 0,
    var isDel:Int = 0,
    var createTime: String = DateTimeUtil.formatDateTime(LocalDateTime.now()),
):BaseEntity,Serializable{

    /**
     * No-arg constructor with goodsId set to -1 and all other fields at their defaults.
     */
    constructor() : this(goodsId = -1)

    //辅助字段，标识是不是设置完
    var isSetFinished:Boolean = false

    //辅助字段，标识条目是否被点击过
    var isItemClicked:Boolean = false

    //辅助字段，标识是否在取样页面
    var isSamplingPage:Boolean = false

    //辅助字段，标识是否新菜式类型
    var isNewDishType:Boolean = false

    var popularName:String? = null

    var canteenId:String? = null

    var relateionType_dictText:String? = null

}
