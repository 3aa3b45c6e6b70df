/*
 * Fetches version info for an id and exposes it as LiveData, with success going to appVersion and
 * failure to error. On success it also stores the package checksum and size in UpgradeState.
 */
package com.fentera.travelclient.main_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.cache.UpgradeState
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.oneStop

class AppVersionViewModel : BaseViewModel() {

    val appVersion = MutableLiveData<AppVersionData>()
    val error = MutableLiveData<ApiException>()

    fun loadAppVersion(id: Long) {
        apiService.checkAppVersion(id)
            .oneStop()
            ?.subscribe(object : ApiObserver<AppVersionData>() {
                override fun onSuccess(data: AppVersionData?) {
                    // UpgradeState is written before appVersion is set, so observers of appVersion
                    // find the new md5 and size already stored. A null payload leaves the old
                    // values and still posts null.
                    data?.let {
                        UpgradeState.fileMd5 = data.dataMd5
                        UpgradeState.fileSize = data.dataSize
                    }
                    appVersion.value = data
                }

                override fun onError(e: ApiException) {
                    error.value = e
                }
            })
    }
}
