package com.fentera.travelclient.common.data

/**
 * 已上传的故障图片：服务器路径与本地路径
 */
data class UploadFailurePicData(val ossPath: String, val localPath: String)
