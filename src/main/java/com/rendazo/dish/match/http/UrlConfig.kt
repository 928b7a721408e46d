package com.rendazo.dish.match.http

object UrlConfig {
    const val BASE_URL = "http://192.168.1.207:9102"

    /**
     * 获取客户商品列表
     */
    const val QUERY_FOOD_LIST="${BASE_URL}/food/stFoodInfoMatching/list"


    /**
     * 通过商品id获取商品详情
     */
    const val DISH_DETAIL="${BASE_URL}/food/stFoodInfoMatching/queryById"



    /**
     * 获取系统商品列表
     */
    const val QUERY_GOODS_LIST="${BASE_URL}/food/stFoodInfoMatching/queryGoodsInfoList"

    /**
     * 获取采样库 历史校验结果列表
     */
    const val SAMPLING_LIST="${BASE_URL}/food/stFoodInfoMatching/queryHistorical/goodsInfoList"

    /**
     * 提交商品入库
     */
    const val SUBMIT_DISH="${BASE_URL}/food/stFoodInfoMatching/saveoredit"

    const val GET_TOKEN="${BASE_URL}/restaurant/equipment/stEquipment/getEquipmentToken"

}
