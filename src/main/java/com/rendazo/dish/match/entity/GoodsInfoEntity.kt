/*
 * Holds one goods item as a data class implementing BaseEntity; most text fields are nullable and
 * default to empty strings, and createTime is fixed when the object is built.
 */
package com.rendazo.dish.match.entity

import com.rendazo.dish.match.db.BaseEntity

data class GoodsInfoEntity(
    var id: Long = 0,
    var goodsId: Int,
    var goodsName: String? = "",
    var popularName: String? = "",
    var netRate: String? = "",
    var canteenId: String? = "",
    var canteenName: String? = "",
    var goodsOrRelationCode: String? = "",
    var relateionType: Int? = -1,
    var swMaterBaseMaterial: String? = "",
    var preMaterClass: String? = "",
    var preUseWeight: Int? = 0,
    var preWeight: Int? = 0,
    var oil: String? = "",
    var sugar: String? = "",
    var relateionType_dictText: String? = "",
    var sort: Int = 0,
    var isDel: Int = 0,//是否被删除
    val createTime: Long = System.currentTimeMillis()//创建时间
) : BaseEntity {
    /**
     * Declared in the body, so pageType and isClicked are left out of equals, hashCode, copy and
     * toString.
     */
    var pageType: Int = 0//页面类型
    var isClicked: Boolean = false//是否被点击

    /**
     * The no-argument constructor sets both id and goodsId to -1.
     */
    constructor() : this(-1, -1)
}
