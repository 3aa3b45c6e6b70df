/*
 * Formats timestamps and durations as text. Dates go through SimpleDateFormat patterns.
 * Millisecond spans become zero-padded minutes:seconds, or counts of days, hours, minutes and
 * seconds with Chinese unit characters. The methods don't depend on one another.
 */
package com.fentera.baselibrary.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    private val defaultFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 格式化当前时间
     */
    fun formatNow(format: String = "yyyy-MM-dd HH:mm:ss"): String {
        // A new SimpleDateFormat is built on each call, using the default locale.
        return SimpleDateFormat(format).format(Date())
    }

    /**
     * 格式化时间
     *
     * [time]
     */
    fun formatTime(time: Long?, format: String = "yyyy-MM-dd HH:mm:ss"): String {
        time ?: return ""
        return SimpleDateFormat(format).format(Date(time))
    }

    /**
     * 格式化时间（分秒）
     * [time] 毫秒
     */
    fun formatMinutesSeconds(time: Long?): String {
        // Null gives "0", not "00:00".
        if (time == null) return "0"
        // Example: 125000 ms gives minute 2 and second 5, shown as 02:05. Minutes are never
        // carried into hours, so 3725000 ms gives 62:05.
        val minute = time / (60 * 1000)
        val second = (time - minute * 1000 * 60) / 1000

        val stringBuffer = StringBuffer()
        if (minute > 0) {
            if (minute > 9) {
                stringBuffer.append("$minute:")
            } else {
                stringBuffer.append("0$minute:")
            }
        } else {
            stringBuffer.append("00:")
        }
        if (second > 0) {
            if (second > 9) {
                stringBuffer.append("$second")
            } else {
                stringBuffer.append("0$second")
            }
        } else {
            stringBuffer.append("00")
        }
        return stringBuffer.toString()
    }

    fun formatDuration(millisecond: Long): String {
        // Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, so the hours
        // form 1小时2分5秒 is chosen. Under 60 s only seconds are shown.
        val second = millisecond / 1000
        return if (second < 60)
            "${second}秒"
        else {
            val days = second / (60 * 60 * 24)
            val hours = (second % (60 * 60 * 24)) / (60 * 60)
            val minutes = (second % (60 * 60)) / 60
            val seconds = second % 60
            when {
                days == 0L -> {
                    if (hours == 0L)
                        "${minutes}分${seconds}秒"
                    else
                        "${hours}小时${minutes}分${seconds}秒"
                }
                else -> "${days}天${hours}小时${minutes}分${seconds}秒"
            }
        }
    }
}
