/*
 * A Room row in table dm_seasoning holding a seasoning's sid, name, weight, sort order and delete
 * flag, with optional goods and food fields; the two @Ignore fields exist only in memory.
 */
package com.rendazo.dish.match.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.rendazo.dish.match.db.BaseEntity
import com.rendazo.dish.match.utils.DateTimeUtil
import java.time.LocalDateTime

@Entity(tableName = "dm_seasoning")
data class SeasoningEntity(
    @PrimaryKey(autoGenerate = true) 
    var id: Long = 0,
    var sid: Int,
    var name: String? = "",
    var weight: Int? = 0,
    var sort: Int = 9999,
    var isDel: Int = 0,
    var createTime: String = DateTimeUtil.formatDateTime(LocalDateTime.now()),
    // The goods a cell holds, as DeviceConfigActivity and SubmitFoodActivity keep it; useWeight is
    // the weight used, in grams.
    var goodsId: String? = null,
    var goodsName: String? = null,
    var goodsOrRelationCode: String? = null,
    var relateionType: Int? = null,
    var materialType: Int? = null,
    var allEdible: Int? = null,
    var useWeight: Double? = null,
    var popularName: String? = null,
    var canteenId: String? = null,
    var relateionType_dictText: String? = null,
    var foodId: String? = null
):BaseEntity{
    /**
     * Room neither stores nor reads this, so a row loaded from the database always starts with
     * false.
     */
    @Ignore 
    var isClicked=false
    @Ignore
    var pageType=0

    /**
     * Passes -1 for both id and sid; every other field takes its default, and createTime is
     * stamped with the current time when the object is built.
     */
    constructor() : this(-1, -1)
}
