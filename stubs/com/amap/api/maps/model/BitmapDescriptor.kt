// Stand-in for the AMap SDK's BitmapDescriptor and BitmapDescriptorFactory: the image of a marker,
// a location dot or a line texture, kept as the bitmap or the drawable resource it was made from.
package com.amap.api.maps.model

import android.graphics.Bitmap
import androidx.annotation.DrawableRes

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, @DrawableRes val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(@DrawableRes resId: Int) = BitmapDescriptor(null, resId)

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap, 0)
}
