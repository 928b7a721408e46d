package com.rendazo.dish.match.http

object UrlConfig {
    /**
     * The server's address: the system property dishmatch.baseUrl when set, read on every use so
     * that a run or a test can point the app elsewhere.
     */
    val BASE_URL: String get() = System.getProperty("dishmatch.baseUrl") ?: "http://192.168.1.207:9102"

    /**
     * 获取客户商品列表
     */
    val QUERY_FOOD_LIST: String get() = "${BASE_URL}/food/stFoodInfoMatching/list"


    /**
     * 通过商品id获取商品详情
     */
    val DISH_DETAIL: String get() = "${BASE_URL}/food/stFoodInfoMatching/queryById"



    /**
     * 获取系统商品列表
     */
    val QUERY_GOODS_LIST: String get() = "${BASE_URL}/food/stFoodInfoMatching/queryGoodsInfoList"

    /**
     * 获取采样库 历史校验结果列表
     */
    val SAMPLING_LIST: String get() = "${BASE_URL}/food/stFoodInfoMatching/queryHistorical/goodsInfoList"

    /**
     * 提交商品入库
     */
    val SUBMIT_DISH: String get() = "${BASE_URL}/food/stFoodInfoMatching/saveoredit"

    val GET_TOKEN: String get() = "${BASE_URL}/restaurant/equipment/stEquipment/getEquipmentToken"

}
