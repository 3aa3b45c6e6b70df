/*
 * Loads images into ImageViews through Glide and shrinks bitmaps, either by JPEG re-encoding to a
 * file or by scaling drawable resources. compressImage decodes a source path or takes the given
 * bitmap, lowers JPEG quality until the data fits, writes it out and recycles the bitmap. The
 * scale methods decode a resource, build a scaled copy and recycle the original.
 */
package com.fentera.baselibrary.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
        Glide.with(context!!).load(url).centerCrop().dontAnimate()
            .signature(com.bumptech.glide.load.Key { })
            .into(imageView!!)
    }

    fun loadRoundImage(context: Context?, url: String?, imageView: ImageView?) {
        // The corner radius is DisplayUtil.dp2px of 8f for this context.
        Glide.with(context!!).load(url).transform(RoundedCorners(DisplayUtil.dp2px(context, 8f))).dontAnimate()
            .signature(com.bumptech.glide.load.Key { })
            .into(imageView!!)
    }

    /**
     * [compressImagePath] 压缩后的路径
     * [imagePath] 源路径
     * [bitmap] 源Bitmap
     */
    fun compressImage(compressImagePath: String, imagePath: String?, bitmap: Bitmap?): File? {
        // A non-null imagePath wins over bitmap, and an empty path decodes to null.
        val image = if (imagePath != null) decodeFile(imagePath) else bitmap
        var quality = 100
        val bStream = ByteArrayOutputStream()
        image!!.compress(Bitmap.CompressFormat.JPEG, quality, bStream)
        // Quality drops in steps of 10 from 100 while the encoded size exceeds 1024 KB; for
        // example, a 1.5 MB result at 100 is re-encoded at 90, then 80, and so on.
        while (bStream.toByteArray().size / 1024 > 1024) {
            // Reset before each re-encode so the stream holds only the latest attempt.
            bStream.reset()
            quality -= 10
            image.compress(Bitmap.CompressFormat.JPEG, quality, bStream)
        }
        val file = File(compressImagePath)
        try {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            val fos: FileOutputStream
            fos = FileOutputStream(file)
            fos.use {
                fos.write(bStream.toByteArray())
                fos.flush()
            }
            return file
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The bitmap is recycled on every path, including one passed in by the caller, so it
            // must not be drawn afterwards.
            if (!image.isRecycled) {
                image.recycle()
            }
        }
        return null
    }

    fun scaleBitmap(resources: Resources?, resId: Int): Bitmap {
        val options = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel instead of 4.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val origin = BitmapFactory.decodeResource(resources, resId, options)
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        // Scales both sides to 65%, so 200x100 becomes 130x65; the true flag turns on filtering.
        matrix.postScale(0.65f, 0.65f)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
        // The original can be recycled because a non-identity matrix makes createBitmap return a
        // new object.
        origin.recycle()
        return newBM
    }

    fun scaleBitmapSmall(resources: Resources?, resId: Int): Bitmap {
        val origin = BitmapFactory.decodeResource(resources, resId)
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        // Scales to 36% after decoding with the default config.
        matrix.postScale(0.36f, 0.36f)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
        origin.recycle()
        return newBM
    }

    private fun decodeFile(path: String?): Bitmap? {
        return if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)
    }

}
