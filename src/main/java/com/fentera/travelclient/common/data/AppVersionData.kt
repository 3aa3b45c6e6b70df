/*
 * Describes one app version record: release text, download URL with its MD5 and byte size, a force
 * flag, update range, and the version both as an integer and as a string.
 */
package com.fentera.travelclient.common.data

data class AppVersionData(
        val clientType: Int,
        val content: String,
        val createTime: Long,
        val dataMd5: String,
        val dataSize: Long,
        val deleted: Boolean,
        val downloadTimes: Int,
        val downloadUrl: String,
        val force: Boolean,
        val modifyTime: Long,
        val updateRange: String,
        val uuid: String,
        val version: Int,
        val versionStr: String
)
