/*
 * Tags each unmet user requirement with a code from -2000 to -2003; declaration order doesn't
 * follow code order.
 */
package com.fentera.travelclient.common.model

enum class UserRequirement(val code: Int) {
    /**
     * 押金未交
     */
    USER_NEED_DEPOSIT(-2001),

    /**
     * 实名认证未交
     */
    USER_NEED_CERTIFICATE(-2000),

    /**
     * 未选择校园
     */
    USER_NEED_CAMPUS(-2002),

    /**
     * 手机号缺失
     */
    USER_NEED_PHONE(-2003)
}
