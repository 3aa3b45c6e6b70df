/*
 * Deletes files or whole directory trees by path, and computes a file's MD5 by streaming it in 8
 * KB blocks.
 */
package com.fentera.baselibrary.util

import java.io.File
import java.security.MessageDigest

object FileUtils {

    /**
     * 删除文件或整个目录，返回是否删净
     */
    fun deleteFile(path: String?): Boolean {
        // A null or empty path deletes nothing and returns false.
        if (path.isNullOrEmpty()) return false
        return File(path).deleteRecursively()
    }

    /**
     * 文件的 MD5（32 位小写十六进制）
     */
    fun getMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        // %02x keeps leading zeros, so each of the 16 digest bytes gives two digits.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
