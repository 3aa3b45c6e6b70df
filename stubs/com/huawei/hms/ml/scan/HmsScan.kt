// Stand-in for Huawei ScanKit's HmsScan: one decoded code, its raw text and the text to show.
package com.huawei.hms.ml.scan

class HmsScan(val originalValue: String, val showResult: String = originalValue)
