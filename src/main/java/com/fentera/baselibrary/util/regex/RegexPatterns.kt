package com.fentera.baselibrary.util.regex

object RegexPatterns {
    /** 手机号：1 开头的 11 位数字 */
    const val phone = "^1\\d{10}$"

    /** 车辆编号：纯数字 */
    const val bikeCode = "^\\d+$"
}
