/*
 * Wraps the app's SharedPreferences with key constants and typed getters. Writes of any type go
 * through one put extension.
 */
package com.rendazo.dish.match.utils

import android.content.SharedPreferences
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.utils.ext.put

object SpTool {
    const val DEVICE_CONFIG_CACHE = "deviceConfigCache"
    /**
     * 启动页类型
     */
    const val LAUNCH_PAGE_TYPE = "launchPageType"
    /**
     * 设备ID
     */
    const val DEVICE_ID = "deviceId"
    const val TOKEN = "token"

    /**
     * Evaluated when SpTool is first used; throws if BaseApp.sharedPref has not been set yet.
     */
    val pref: SharedPreferences = BaseApp.sharedPref!!

    /**
     * 表里面的所有的赋值都走这个 方法，新增一个只需要 kv 映射就可以写了
     * @param key
     * @param value
     */
    fun put(key: String, value: Any) {
        // The stored type is decided by the put extension from the value's runtime type.
        pref.put(key to value)
    }

    /**
     * 获取保存的数据
     * @param key
     * @param default
     */
    fun getInt(key: String, default: Int = 0) =
        pref.getInt(key, default)

    /**
     * A null result becomes "", not the given default.
     */
    fun getString(key: String, default: String = ""): String =
        pref.getString(key, default) ?: ""

    fun getBoolean(key: String, default: Boolean = false) =
        pref.getBoolean(key, default)

}
