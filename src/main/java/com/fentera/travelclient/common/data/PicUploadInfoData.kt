package com.fentera.travelclient.common.data

/**
 * 图片上传签名：上传到 host，存为 path
 */
data class PicUploadInfoData(val host: String, val path: String, val policy: String, val accessId: String, val signature: String)
