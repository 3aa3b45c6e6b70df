/*
 * Turns an RxJava stream of downloaded files into DownloadListener calls: each file goes to
 * onSuccess and an error to onError. Start and progress are not reported here.
 */
package com.ralterix.download

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * 下载结果交给 [DownloadListener]
 */
class DownloadObserver(private val downloadListener: DownloadListener) : Observer<File> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(file: File) = downloadListener.onSuccess(file)

    /**
     * A null throwable message is replaced by the fixed fallback text.
     */
    override fun onError(e: Throwable) = downloadListener.onError(e.message ?: "下载失败！")

    override fun onComplete() {}
}
