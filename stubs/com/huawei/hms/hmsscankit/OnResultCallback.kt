// Stand-in for Huawei ScanKit's OnResultCallback: receives the codes the camera decoded.
package com.huawei.hms.hmsscankit

import com.huawei.hms.ml.scan.HmsScan

fun interface OnResultCallback {
    fun onResult(result: Array<HmsScan?>)
}
