// Stand-in for the AMap location SDK's AMapLocationListener (a device: see AMapLocationClient).
// Java, as in the SDK, so that callers may take the fix as nullable or not.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
