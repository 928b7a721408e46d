/*
 * Connects to the scale library through Weigher.setListener: connect installs a listener that
 * passes the init result to its caller and logs every other event, while addWeightListener
 * installs one that forwards only zero and weight events. Each call to either function hands a
 * fresh listener to Weigher.setListener. The tagged overload keeps a map of callbacks and installs
 * a fan-out listener on every add, so each tagged caller receives every reading until its tag is
 * removed.
 */
package com.rendazo.dish.match.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zenleto.Weigher

object WeightUtil {

    fun connect(initCallback: (Boolean) -> Unit) {
        Weigher.setListener(object : WeightListenerImpl() {
            /**
             * @param connect 电子称连接成功为true，读取参数成功，自动清零成功之后返回true
             * @note 电子称连接成功的必要条件是：连接成功、读取参数成功、自动清零成功
             */
            override fun onInit(connect: Boolean) {
                // The caller's callback runs before the log line and on whatever thread delivers
                // onInit; only the weight handler here is moved to the main thread.
                initCallback(connect)
                Log.d("WeightUtil", "connect=$connect")
            }

            /**
             * 清零操作成功
             */
            override fun onZero() {
                Log.d("WeightUtil", "zero ok")
            }

            /**
             * 去皮置零操作成功
             */
            override fun onTare() {
                Log.d("WeightUtil", "去皮置零操作成功")
            }

            /**
             * 设置参数成功
             */
            override fun onSetParam() {
                Log.d("WeightUtil", "onSetParam")
            }

            /**
             * 设置识别率成功
             */
            override fun onSetIdentify() {
                Log.d("WeightUtil", "鉴别率设置操作成功")
            }

            /**
             * ttlReturn回调返回
             * @param address 秤地址，0默认
             * @param state 重量状态，0不稳定，1稳定，2量程溢出
             * @param weight 重量，单位g，例如重量为1000g，表示一公斤
             */
            override fun onGetWeight(address: Int, state: Int, weight: Int) {
                runOnUiThread {
                    val str = when (state) {
                        Weigher.STATE_UNSTABLE -> "不稳定"
                        Weigher.STATE_STABLE -> "稳定"
                        Weigher.STATE_OVER_WEIGHT -> "量程溢出"
                        else -> ""
                    }
                    // Grams are divided by 1000 for kilograms, so 1500 g logs as 1.5; an unknown
                    // state leaves the label empty.
                    val msg = String.format("$str 重量：%s kg", weight / 1000f)
                    Log.d("WeightUtil", "ttlReturn, address:$address,$msg")
                }
            }

            override fun onReadIdentify(rate: Int) {
                Log.d("WeightUtil", "读取鉴别率成功:rate=$rate")
            }

            /**
             * @param errCode 错误码，10*是公用的错误码，20*是主板错误码
             */
            override fun onFail(errCode: Int) {
                // Codes not matched below give an empty message, which is still logged.
                val msg = when (errCode) {
                    Weigher.ERR_001 -> "电子称未初始化"
                    Weigher.ERR_002 -> "开机零位异常"
                    Weigher.ERR_003 -> "传感器故障"
                    Weigher.ERR_004 -> "鉴别率超出范围"
                    Weigher.ERR_PCB_NOT_SUPPORT -> "主板不支持, " + Build.MODEL
                    else -> ""
                }
                Log.d("WeightUtil", msg)
            }

            override fun onFastFilter() {
                Log.d("WeightUtil", "快速滤波设置成功")
            }

            override fun onReadParam() {
                Log.d("WeightUtil", "prepare ok")
            }

            override fun onRangCal() {
                Log.d("WeightUtil", "rang cal ok")
            }
        })
    }

    private fun runOnUiThread(action: () -> Unit) {
        // A new Handler is made on each call, and the action runs later on the main thread, not
        // inline.
        Handler(Looper.getMainLooper()).post {
            action()
        }
    }

    fun addWeightListener(
        zero: () -> Unit = {},
        getWeight: (address: Int, state: Int, weight: Int) -> Unit = { _, _, _ -> },
    ) {
        // Only onZero and onGetWeight are forwarded; this listener's other callbacks are the empty
        // bodies inherited from WeightListenerImpl.
        Weigher.setListener(object : WeightListenerImpl() {
            override fun onZero() {
                zero()
            }

            override fun onGetWeight(address: Int, state: Int, weight: Int) {
                getWeight(address, state, weight)
            }
        })
    }

    /**
     * One listener per caller tag: adding again under a tag replaces that caller's listener, and
     * every tagged listener receives each weight (grams, as Double), so a sheet and the screen
     * under it both follow the scale.
     */
    private val weightListeners =
        LinkedHashMap<String, (address: Int, state: Int, weight: Double) -> Unit>()

    fun addWeightListener(tag: String, getWeight: (address: Int, state: Int, weight: Double) -> Unit) {
        // Reusing a tag overwrites its callback but keeps that tag's original place in the
        // LinkedHashMap iteration order.
        weightListeners[tag] = getWeight
        // The fan-out listener is installed again on every add. The values are copied to a list
        // first, so a callback that adds or removes a tag while being notified does not disturb
        // the iteration. Weight arrives as grams converted to Double, not kilograms.
        addWeightListener { address, state, weight ->
            weightListeners.values.toList().forEach { it(address, state, weight.toDouble()) }
        }
    }

    fun removeWeightListener(tag: String) {
        // Removing the last tag leaves the fan-out listener in place; it then iterates an empty
        // map.
        weightListeners.remove(tag)
    }

    /**
     * 去皮（指定地址的秤）
     */
    fun tareTwo(address: Int) {
        Weigher.tareTwo(address)
    }

}
