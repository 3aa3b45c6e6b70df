/*
 * Clears locally cached data off the main thread and reports the outcome through a Boolean
 * LiveData. clearCache wraps CacheClearTask in a Single that runs on the io scheduler and delivers
 * its result on the main thread. There, handleResult stores the emitted value, and any error
 * stores false instead.
 */
package com.fentera.travelclient.common.viewmodel

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.baselibrary.util.FileUtils
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.litepal.LitePal
import java.io.File

class CacheClearViewModel : BaseViewModel() {

    private val clearCacheResult = MutableLiveData<Boolean>()
    fun getClearCacheResult() = clearCacheResult

    fun clearCache(context: Context) {
        Single.create(CacheClearTask(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {
                    // The Disposable is not stored, so nothing in this class cancels the task once
                    // it has started.
                    override fun onSubscribe(d: Disposable) {
                    }


                    override fun onSuccess(t: Boolean) {
                        handleResult(t)
                    }

                    override fun onError(e: Throwable) {
                        getClearCacheResult().value = false
                    }

                })
    }

    private fun handleResult(result: Boolean) {
        getClearCacheResult().value = result
    }


    /**
     * Deletes both fence tables, then the app's Downloads and DCIM folders under its external
     * files directory, then emits true. It never emits false itself: Single.create passes any
     * exception thrown on the way to onError, which sets the result to false, and the later steps
     * are skipped.
     */
    class CacheClearTask(private val context: Context) : SingleOnSubscribe<Boolean> {
        override fun subscribe(it: SingleEmitter<Boolean>) {
            // Clear the cached fence data
            LitePal.deleteAll(LocalFenceData::class.java)
            LitePal.deleteAll(LocalFenceDetailsData::class.java)

            // Delete the app's download folder
            val downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator
            FileUtils.deleteFile(downloadPath)
            // Delete the app's picture folder
            val picPath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator
            FileUtils.deleteFile(picPath)
            it.onSuccess(true)
        }

    }
}
