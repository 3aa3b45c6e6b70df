// Stand-in for the AMap location SDK's AMapLocation: a fix (an android Location) with the SDK's error code
// (0 = success, 12 = no location permission or no location provider on) and its text.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location, val errorCode: Int = 0, val errorInfo: String = "success") : Location(location)
