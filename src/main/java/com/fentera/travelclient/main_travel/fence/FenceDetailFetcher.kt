package com.fentera.travelclient.main_travel.fence

import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.retryRequest
import io.reactivex.Observable

/**
 * Turns one chunk of fence ids into a single getCampusLocation request with retryRequest applied.
 * Used per chunk by createFenceSyncFlowFor.
 */
object FenceDetailFetcher : io.reactivex.functions.Function<List<String>, Observable<BaseResponse<List<FenceDetailData>>>> {
    override fun apply(fenceIds: List<String>): Observable<BaseResponse<List<FenceDetailData>>> {
        return fetchFenceDetails(fenceIds)
    }

    internal fun fetchFenceDetails(fenceIds: List<String>): Observable<BaseResponse<List<FenceDetailData>>> {
        return apiService.getCampusLocation(fenceIds).retryRequest()
    }
}
