/*
 * Describes one user message, whose remind types form a list of strings.
 */
package com.fentera.travelclient.common.data

data class MessageListData(
    val campus: String,
    val content: String,
    val expireTime: Long,
    val timestamp: Long,
    val url: String,
    val user: String,
    val userMessageRemindTypes: List<String>,
    val userMessageType: String
)
