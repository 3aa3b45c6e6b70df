/*
 * Multipart POST to a full URL given on each call, which replaces Retrofit's base URL. The named
 * parts are signed upload form fields, and the file part is sent after them.
 */
package com.fentera.travelclient.common.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadPicApiService {

    @Multipart
    @POST
    fun uploadPhoto(
        @Url url: String,
        @Part("key") key: RequestBody,
        @Part("policy") policy: RequestBody,
        @Part("OSSAccessKeyId") ossAccessKeyId: RequestBody,
        @Part("signature") signature: RequestBody,
        @Part("success_action_status") success_action_status: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<ResponseBody>
}
