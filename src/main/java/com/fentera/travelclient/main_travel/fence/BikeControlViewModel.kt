/*
 * Sends bike control, return and BLE requests through apiService and reports each outcome by
 * setting one of its MutableLiveData fields, which the UI observes. controlBike and returnBike
 * only start an operation. Once it is accepted, they hand off to pollControlResult, which asks for
 * the bike's status up to three times and judges success from lockStatus or bikeStatus. The action
 * string must equal a LockAction name for polling to stop early or report a result. Outcomes are
 * spread across several fields, so an observer must watch them all.
 */
package com.fentera.travelclient.main_travel.fence

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit

import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.BikeControlResultData
import com.fentera.travelclient.common.model.LockAction
import com.fentera.travelclient.common.oneStop
import com.fentera.travelclient.common.retryRequest

class BikeControlViewModel : BaseViewModel() {
    /**
     * Receives the data string from both loadAuthStatus and loadBlePublicKey, so the value alone
     * does not show which call produced it.
     */
    val bleCommand = MutableLiveData<String>()
    val orderError = MutableLiveData<ApiException>()
    val authError = MutableLiveData<ApiException>()
    /**
     * checkTrue and checkFalse hold ApiException values that loadAuthStatus picks by message text,
     * not successful results.
     */
    val checkTrue = MutableLiveData<ApiException>()
    val checkFalse = MutableLiveData<ApiException>()
    val controlSuccess = MutableLiveData<String>()
    val controlError = MutableLiveData<ApiException>()
    /**
     * Gets text that is neither a confirmed success nor an error: a 201 reply from controlBike, or
     * a lock or unlock that polling never confirmed.
     */
    val controlMessage = MutableLiveData<String>()

    fun returnBike(bikeId: String?) {
        // bikeId!! throws before any request when bikeId is null. On success, polling starts with
        // no data, so a confirmed return posts null to controlSuccess.
        apiService.returnBike(bikeId!!, LockAction.RETURN.name).oneStop()
                ?.subscribe(object : ApiObserver<String>() {
                    override fun onSuccess(data: String) {
                        pollControlResult(bikeId, LockAction.RETURN.name)
                    }

                    override fun onError(t: ApiException) {
                        controlError.value = t
                    }
                })
    }

    fun controlBike(bikeId: String?, action: String) {
        apiService.sendBikeControl(bikeId!!, action).applySchedulers().retryRequest()
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}

                    // The cast assumes every emission is a BaseResponse. A 200 reply starts
                    // polling and carries the reply text. A 201 reply posts that text as a message
                    // without polling. Any other code becomes an ApiException with the reply's
                    // code and msg. A null data field becomes the text "null" through toString.
                    override fun onNext(o: Any) {
                        val response = o as BaseResponse<String>
                        when (response.code) {
                            200 -> {
                                pollControlResult(bikeId, action, response.data.toString())
                            }
                            201 -> {
                                controlMessage.value = response.data.toString()
                            }
                            else -> {
                                controlError.value = ApiException(response.code, response.msg)
                            }
                        }
                    }

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        controlError.value = ExceptionHandler.toApiException(e)
                    }
                })
    }

    fun loadAuthStatus(message: String?, deviceId: String?) {
        // A null deviceId sends no request.
        if (deviceId != null) {
            // message!! throws when message is null, even though deviceId is present.
            apiService.sendBleMessage(message!!, deviceId).oneStop()
                    ?.subscribe(object : ApiObserver<String>() {
                        override fun onSuccess(data: String) {
                            bleCommand.value = data
                        }

                        override fun onError(t: ApiException) {
                            // Failures are told apart by the exact message text. Any other text
                            // goes to orderError.
                            when (t.message) {
                                "auth message" -> {
                                    authError.value = t
                                }
                                "check true" -> {
                                    checkTrue.value = t
                                }
                                "check false" -> {
                                    checkFalse.value = t
                                }
                                else -> {
                                    orderError.value = t
                                }
                            }
                        }
                    })
        }
    }

    /**
     * A null bikeId sends nothing and sets no LiveData. Every failure goes to orderError.
     */
    fun loadBlePublicKey(bikeId: String?) {
        if (bikeId != null) {
            apiService.getBlePublicKey(bikeId).oneStop()
                    ?.subscribe(object : ApiObserver<String>() {
                        override fun onSuccess(data: String) {
                            bleCommand.value = data
                        }

                        override fun onError(t: ApiException) {
                            orderError.value = t
                        }

                    })
        }
    }

    /**
     * data is the text to report when polling ends and is never taken from a poll reply. The three
     * flags are written inside takeWhile and read in onComplete, which is why they live outside
     * the chain.
     */
    fun pollControlResult(bikeId: String?, action: String, data:String? = null) {
        var unlockOk = false
        var lockOk = false
        var returnOk = false
        // Emits 1, 2 and 3 at 1.5 s, 3 s and 4.5 s after subscription. Each tick fires one status
        // request through flatMap, so a slow reply can arrive after a later one.
        Observable.intervalRange(1, 3, 1500, 1500, TimeUnit.MILLISECONDS)
                .flatMap {
                    apiService.getBikeControlResult(bikeId!!).oneStop()
                }
                .takeWhile {
                    run {
                        if (action == LockAction.UNLOCK.name && it.lockStatus == 1) {
                            unlockOk = true
                            return@takeWhile false
                        } else if (action == LockAction.LOCK.name && it.lockStatus == 0) {
                            lockOk = true
                            return@takeWhile false
                        } else if (action == LockAction.RETURN.name && it.bikeStatus != 1) {
                            returnOk = true
                            return@takeWhile false
                        }
                        return@takeWhile true
                    }
                }
                .subscribe(object : ApiObserver<BikeControlResultData>() {
                    // Poll replies are judged only in takeWhile, and nothing is done with them
                    // here.
                    override fun onSuccess(data: BikeControlResultData?) {
                    }

                    override fun onError(t: ApiException) {
                        // Here data is the method's parameter, not a poll reply. A failed poll
                        // posts that text as a message for LOCK or UNLOCK and posts the error for
                        // RETURN. Any other action posts nothing.
                        when {
                            action == LockAction.LOCK.name ||
                                    action == LockAction.UNLOCK.name -> {
                                controlMessage.value = data
                            }
                            action == LockAction.RETURN.name -> {
                                controlError.value = t
                            }
                        }
                    }

                    // Runs both after an early match and after the third unmatched poll. A
                    // confirmed LOCK is also reported through controlSuccess. A RETURN that is
                    // never confirmed becomes an ApiException with a fixed message.
                    override fun onComplete() {
                        super.onComplete()
                        when {
                            action == LockAction.UNLOCK.name -> {
                                when {
                                    unlockOk -> controlSuccess.value = data
                                    else -> controlMessage.value = data
                                }
                            }
                            action == LockAction.LOCK.name -> {
                                when {
                                    lockOk -> controlSuccess.value = data
                                    else -> controlMessage.value = data
                                }
                            }
                            action == LockAction.RETURN.name -> {
                                when {
                                    returnOk -> controlSuccess.value = data
                                    else -> controlError.value = ApiException(message = "操作失败")
                                }
                            }
                        }
                    }
                })
    }
}
