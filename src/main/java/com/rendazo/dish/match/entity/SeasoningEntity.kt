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
    var createTime: String = DateTimeUtil.formatDateTime(LocalDateTime.now())
):BaseEntity{
    @Ignore 
    var isClicked=false
    @Ignore
    var pageType=0

    constructor() : this(-1, -1)
}
