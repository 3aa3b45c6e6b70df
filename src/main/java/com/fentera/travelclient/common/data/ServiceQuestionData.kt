/*
 * Immutable record of one service question; equality compares all six properties.
 */
package com.fentera.travelclient.common.data

data class ServiceQuestionData(
    val content: String,
    val createTime: Long,
    val questionOrder: Int,
    val questionType: Int,
    val url: String,
    val uuid: String
)
