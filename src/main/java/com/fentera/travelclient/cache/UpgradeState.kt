/*
 * Shared flag plus the expected APK size and MD5 that UpgradeManager checks against.
 */
package com.fentera.travelclient.cache

object UpgradeState{
    var isUpdating: Boolean=false
    var fileSize: Long =0
    var fileMd5:String = ""
}
