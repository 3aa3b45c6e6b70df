/*
 * Holds one user message with its type, remind types and times, plus optional text, link and
 * image.
 */
package com.fentera.travelclient.common.data

data class NoticeData(

    val campus: String,
    val content: String?,
    val expireTime: Long,
    val timestamp: Long,
    val url: String?,
    val imgUrl : String?,
    val user: String,
    val userMessageRemindTypes: List<String>,
    val userMessageType: String,
)
