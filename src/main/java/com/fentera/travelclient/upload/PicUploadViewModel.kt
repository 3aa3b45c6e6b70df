/*
 * Compresses a local picture and uploads it to storage fetched with a signature. processPicture
 * compresses on an io thread and hands the resulting path to uploadPic on the main thread.
 * uploadPic first requests upload signature data, then posts the file as a multipart form to the
 * host named in that response. A completed upload posts the returned path and the local file path
 * to uploadFailures. Any failure, either in compressing or in uploading, sets errors instead. The
 * map step and the observer share the local variable path, and url is shared between flatMap and
 * onComplete.
 */
package com.fentera.travelclient.upload

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.FileUtils
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.common.ResponseObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.api.uploadPhotoService
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.common.retryRequest
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

class PicUploadViewModel : BaseViewModel() {
    val uploadFailures = MutableLiveData<UploadFailurePicData>()
    val errors = MutableLiveData<ApiException>()

    /**
     * Set on every processPicture call. An upload error deletes only the picture that failed.
     */
    private var picDir: String? = null

    /**
     * @param backupPath 备用照片地址，picPath 为空时把它压成一个待上传图片
     */
    fun processPicture(context: Context, picPath: String?, backupPath: String?) {
        picDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.path
        // For example, a DCIM directory of /x/DCIM gives /x/DCIM/<formatNow result>.JPEG, because
        // the enum's name is used as the extension.
        val destPath = picDir + File.separator + DateUtils.formatNow() + "." + Bitmap.CompressFormat.JPEG
        var path: String? = null
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .map {
                // A non-empty picPath is compressed into the new destPath. Otherwise a non-null
                // backupPath, even an empty one, is compressed onto itself. If neither applies,
                // path stays null.
                when {
                    !picPath.isNullOrEmpty() ->
                        path = ImageUtils.compressImage(destPath, picPath, null)?.path
                    backupPath != null ->
                        path = ImageUtils.compressImage(backupPath, backupPath, null)?.path
                }

                // The value is returned for the stream, but onNext reads the captured path
                // variable rather than its argument.
                path
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String?> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: String) {
                    // A null or empty path means compression produced no file, so no upload is
                    // attempted.
                    if (path.isNullOrEmpty()) {
                        errors.value = ApiException(message = "处理图片失败，请检查读写文件权限后重试")
                    } else {
                        uploadPic(path!!)
                    }

                }

                override fun onError(e: Throwable) {
                    errors.value = ApiException(message = "处理图片失败，请检查读写文件权限后重试")
                }

                override fun onComplete() {

                }
            })


    }


    /**
     * The signature response supplies the upload host and the form fields. Its path is kept in url
     * so that onComplete can report where the picture went.
     */
    private fun uploadPic(picPath: String) {
        var url: String? = null

        apiService
            .getPicUploadSignature()
            .convertData()
            .retryRequest()
            .flatMap {
                // This is assigned before the upload request is built. onComplete later uses it
                // with !!.
                url = it.path
                uploadPhotoService
                    .uploadPhoto(
                        "https://" + it.host,
                        it.path.createRequestBody(),
                        it.policy.createRequestBody(),
                        it.accessId.createRequestBody(),
                        it.signature.createRequestBody(),
                        "200".createRequestBody(),
                        createFilePart(picPath)
                    )
            }
            .applySchedulers()
            .subscribe(object : ResponseObserver<ResponseBody>() {
                override fun onComplete() {

                    // A completed upload publishes the returned path paired with the local file
                    // path.
                    uploadFailures.value = UploadFailurePicData(url!!, picPath)
                }

                override fun onError(exception: ApiException) {

                    // The local compressed file is deleted before the error is reported. A blank
                    // message is replaced with a generic upload-failure text.
                    FileUtils.deleteFile(picPath)
                    if (exception.message.isNullOrEmpty()) {
                        exception.message = "上传图片失败"
                    }
                    errors.value = exception
                }

            })
    }

    private fun String.createRequestBody(): RequestBody {
        // Each text field is sent as its own multipart part, typed multipart/form-data, with the
        // string as its content.
        return RequestBody.create(MediaType.parse("multipart/form-data"), this)
    }

    private fun createFilePart(picPath: String): MultipartBody.Part {
        // The part is named "file" and sends the file's bytes as image/jpeg. The full local path
        // is given as the filename.
        return MultipartBody.Part.createFormData(
            "file",
            picPath,
            RequestBody.create(MediaType.parse("image/jpeg"), File(picPath))
        )
    }
}
