/*
 * Maps fence type codes to draw colours written as #AARRGGBB or #RRGGBB. For example, #552F7BF5 is
 * the operation blue at alpha 0x55, about one third opaque.
 */
package com.fentera.travelclient.common.model

/**
 * 围栏类型：value 为服务器下发的类型码，color 为绘制颜色（operation_full 是运营区的填充色，
 * defaultStyle 是未知类型的颜色，二者不是服务器类型）
 */
enum class FenceType(val value: Int, private val color: String) {
    operation(0, "#2F7BF5"),
    operation_point(1, "#2F7BF5"),
    normal_return(2, "#552F7BF5"),
    good_return(3, "#5522B573"),
    bad_return(4, "#55FF9800"),
    base_return(5, "#559E9E9E"),
    no_passing(6, "#55F44336"),
    not_stop(7, "#55B71C1C"),
    operation_full(-2, "#222F7BF5"),
    defaultStyle(-1, "#55607D8B");

    fun code() = value

    fun colorHex() = color
}
