package com.rendazo.dish.match.utils

import com.zenleto.Weigher

/**
 * Every Weigher.Listener callback here is an empty no-op, so the class is open for subclasses to
 * override only the events they need. Callbacks they leave out are silently ignored.
 */
open class WeightListenerImpl: Weigher.Listener {

    /**
     * @param connect 电子称连接成功为true，读取参数成功，自动清零成功之后返回true
     * @note 电子称连接成功的必要条件是：连接成功、读取参数成功、自动清零成功
     */
    override fun onInit(connect: Boolean) {
    }

    /**
     * 清零操作成功
     */
    override fun onZero() {

    }

    /**
     * 去皮置零操作成功
     */
    override fun onTare() {

    }

    /**
     * 设置读取参数成功
     */
    override fun onReadParam() {

    }

    /**
     * 设置参数成功
     */
    override fun onSetParam() {

    }

    /**
     * 设置识别率成功
     */
    override fun onSetIdentify() {

    }

    /**
     * 读取识别率成功，rate即为识别率
     */
    override fun onReadIdentify(rate: Int) {

    }

    /**
     * 设置快速滤波成功
     */
    override fun onFastFilter() {

    }

    /**
     * 量程校准成功
     */
    override fun onRangCal() {

    }

    /**
     * ttlReturn回调返回
     * @param address 秤地址，0默认
     * @param state 重量状态，0不稳定，1稳定，2量程溢出
     * @param weight 重量，单位g，例如重量为1000g，表示一公斤
     */
    override fun onGetWeight(address: Int, state: Int, weight: Int) {

    }

    /**
     * @param errCode 错误码，10*是公用的错误码，20*是主板错误码
     */
    override fun onFail(errCode: Int) {

    }
}
