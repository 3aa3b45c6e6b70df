/*
 * Does decimal subtraction and money formatting through BigDecimal to avoid binary floating-point
 * error.
 */
package com.fentera.baselibrary.util

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    /**
     * double类型的数据相减
     *
     * @param minuend:Double 被减数
     *
     * @param subtrahend:Double  需要减数
     */
    fun subtractDouble(minuend: Double, subtrahend: Double): Double {

        // Going through toString keeps the short decimal form, so 0.3 minus 0.1 gives 0.2 rather
        // than 0.19999999999999998.
        return BigDecimal(minuend.toString()).subtract(BigDecimal(subtrahend.toString())).toDouble()
    }


    /**
     * 格式化金额
     * [money] 金额
     */
    fun formatMoney(money: BigDecimal?): String {
        return if (money == null || money == BigDecimal.ZERO) "0" else money.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }
}
