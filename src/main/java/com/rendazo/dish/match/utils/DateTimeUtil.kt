/*
 * Formats LocalDateTime values as text and parses text into java.util.Date, both using the
 * yyyy-MM-dd HH:mm:ss pattern unless another is given.
 */
package com.rendazo.dish.match.utils

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

object DateTimeUtil {

    fun formatDateTime(dateTime: LocalDateTime, pattern: String = YYYY_MM_DD_HH_MM_SS): String {
        val formatter = DateTimeFormatter.ofPattern(pattern)
        return dateTime.format(formatter)
    }

    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"

    fun convert(dateStr: String, pattern: String = YYYY_MM_DD_HH_MM_SS): Date {
        val formatter = DateTimeFormatter.ofPattern(pattern)
        val localDateTime = LocalDateTime.parse(dateStr, formatter)
        // The parsed wall-clock time is read in the device's default zone, so the same string maps
        // to different instants under different zone settings.
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant())
    }

    fun main() {
        val time = LocalDateTime.now()
        println("默认格式: ${formatDateTime(time)}")
        println("自定义格式: ${formatDateTime(time, "yyyy年MM月dd日 HH时mm分ss秒")}")
    }
}
