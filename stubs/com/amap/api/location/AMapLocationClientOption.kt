// Stand-in for the AMap location SDK's AMapLocationClientOption: how often the client asks for a fix.
package com.amap.api.location

class AMapLocationClientOption {
    var interval: Long = 2000
}
