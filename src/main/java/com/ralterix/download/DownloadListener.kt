/*
 * Receives download events: start, integer progress, the finished file, or an error message.
 */
package com.ralterix.download

import java.io.File

/**
 * 下载过程回调
 */
interface DownloadListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onSuccess(file: File)
    fun onError(msg: String)
}
