/*
 * Immutable user record; campus alone may be null, so every other property needs a value at
 * construction.
 */
package com.fentera.travelclient.common.data

import java.io.Serializable

/**
 * Implements Serializable so instances can pass through Java object serialization.
 */
data class UserDO(
    val uuid: String,
    val auth: String,
    val authType: Int,
    val authed: Boolean,
    val campus: String?,
    val createTime: Long,
    val creditScore: Int,
    val deleted: Boolean,
    val experience: Int,
    val idcard: String,
    val innerUser: Boolean,
    val integration: Int,
    val modifyTime: Long,
    val name: String,
    val openid: String,
    val phone: String,
    val remark: String,
    val status: Int
):Serializable
