/*
 * Loads the invite-friends data and downloads a QR code image as raw bytes, each with its own
 * result and error LiveData. The invite call uses the shared applySchedulers and convertData
 * helpers. The QR download builds its own Rx chain: the HTTP body is read on an io thread, turned
 * into a byte array by ResponseBodyToBytes, and delivered on the main thread. Download failures go
 * through ExceptionHandler, so both paths report ApiException.
 */
package com.fentera.travelclient.main_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.data.InviteFriendsData
import com.fentera.travelclient.common.network.ApiConfig
import com.ralterix.download.DownloadServiceProvider
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream

class InviteFriendsViewModel : BaseViewModel() {

    val inviteFriends = MutableLiveData<InviteFriendsData>()
    val error = MutableLiveData<ApiException>()

    var qrCode = MutableLiveData<ByteArray>()
    var qrCodeError = MutableLiveData<ApiException>()

    fun loadInviteFriends() {
        // Unlike the oneStop loaders, this chain has no null-safe call before subscribe, so it is
        // always subscribed.
        apiService.getInviteCode()
            .applySchedulers()
            .convertData()
            .subscribe(object : ApiObserver<InviteFriendsData>() {
                override fun onSuccess(data: InviteFriendsData?) {
                    inviteFriends.value = data
                }

                override fun onError(e: ApiException) {
                    error.value = e
                }
            })
    }

    fun loadQrCode(url: String) {
        DownloadServiceProvider.getService(ApiConfig.baseUrl)
            .download(url)
            .subscribeOn(Schedulers.io())
            .map(ResponseBodyToBytes())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ByteArray> {
                override fun onComplete() {}

                override fun onError(e: Throwable) {
                    qrCodeError.value = ExceptionHandler.toApiException(e)
                }

                override fun onNext(bytes: ByteArray) {
                    qrCode.value = bytes
                }

                override fun onSubscribe(d: Disposable) {}

            })
    }

    /**
     * Reads the whole body into memory in chunks of at most 4096 bytes. For example, a 10,000-byte
     * image needs at least three reads (4096 + 4096 + 1808) before read returns -1.
     */
    private class ResponseBodyToBytes : Function<ResponseBody, ByteArray> {
        override fun apply(responseBody: ResponseBody): ByteArray {
            val input = responseBody.byteStream()
            val buffer = ByteArray(4 * 1024) // 缓冲区为4K
            val byteArrayOutputStream = ByteArrayOutputStream()
            var len = 0
            try {
                // read returns -1 only at end of stream. A short count is still written, so
                // partial reads are kept.
                do {
                    len = input.read(buffer)
                    if (len != -1) {
                        byteArrayOutputStream.write(buffer, 0, len)
                    } else {
                        break
                    }
                } while (true)
            } finally {
                // The finally closes the stream even when read throws. The exception then leaves
                // map and reaches the observer's onError.
                input.close()
            }
            return byteArrayOutputStream.toByteArray()
        }
    }
}
