// Stand-in for the app's server (which can't be had here): service. App version check and the APK
// download, picture upload signature and the upload host itself (the multipart POST), files,
// feedback types and submit, customer-service phone.
package com.fentera.travelclient.server

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ServiceArea {
    private const val ACCESS_ID = "LOCAL-UPLOAD"
    private const val SECRET = "local-upload-secret"

    fun register(r: Router) {
        r.post("/app/v1/version/check") { c ->
            val current = c.str("version").toLongOrNull() ?: fail(400, "参数 version 不是数字")
            val rel = c.st.release
            if (current >= rel.version) Reply(200, "已是最新版本", null)
            else obj("clientType" to 1, "content" to rel.content, "createTime" to 1_700_000_000_000, "dataMd5" to md5(rel.apk),
                "dataSize" to rel.apk.size.toLong(), "deleted" to false, "downloadTimes" to c.st.downloads,
                "downloadUrl" to "${c.st.baseUrl}download/${rel.fileName}", "force" to rel.force,
                "modifyTime" to 1_700_000_000_000, "updateRange" to "all", "uuid" to "V${rel.version}",
                "version" to rel.version, "versionStr" to rel.versionStr)
        }
        r.prefix("GET", "/download/") { c ->
            val rel = c.st.release
            if (c.path.removePrefix("/download/") != rel.fileName) return@prefix Reply(404, "文件不存在")
            c.st.downloads++
            val bytes = if (rel.damaged) rel.apk.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() } else rel.apk
            fileResponse(bytes, "application/vnd.android.package-archive")
        }
        r.get("/wx/v1/notice/img") { c -> if (c.str("img").endsWith(".png")) fileResponse(PNG, "image/png") else Reply(404, "文件不存在") }
        r.prefix("GET", "/files/") { c ->
            val key = c.path.removePrefix("/files/")
            val bytes = c.st.uploads[key] ?: when {
                key.endsWith(".png") -> PNG
                key.endsWith(".html") -> "<html><body><p>${key.removeSuffix(".html")}</p></body></html>".toByteArray()
                else -> return@prefix Reply(404, "文件不存在")
            }
            fileResponse(bytes, when { key.endsWith(".png") -> "image/png"; key.endsWith(".html") -> "text/html;charset=UTF-8"; else -> "image/jpeg" })
        }

        r.post("/wx/v1/user/auth/picUploadSignature") { c ->
            val u = c.user()
            val key = "upload/${u.uuid}/${c.st.id()}.jpg"
            val expires = c.st.now() + 10 * 60_000
            val policy = Base64.getEncoder().encodeToString(
                """{"expiration":$expires,"conditions":[["eq","${'$'}key","$key"]]}""".toByteArray())
            c.st.uploadGrants[key] = policy to expires
            obj("host" to c.st.uploadHost(), "path" to key, "policy" to policy, "accessId" to ACCESS_ID,
                "signature" to sign(policy), "expire" to expires)
        }
        // the upload host: OSS-style form POST to its root
        r.post("/") { c ->
            val p = c.parts
            fun text(name: String) = p[name]?.second?.toString(Charsets.UTF_8)
            val key = text("key") ?: return@post uploadError(400, "InvalidArgument")
            val grant = c.st.uploadGrants[key]
            // This stub only compares the policy with the one it issued and never evaluates its
            // conditions, whereas OSS checks each condition against the form fields.
            if (text("OSSAccessKeyId") != ACCESS_ID || grant == null || grant.first != text("policy") ||
                text("signature") != sign(grant.first)) return@post uploadError(403, "SignatureDoesNotMatch")
            if (grant.second < c.st.now()) return@post uploadError(403, "AccessDenied")
            val file = p["file"]?.second ?: return@post uploadError(400, "FileMissing")
            c.st.uploads[key] = file
            // Removing the grant lets each signature upload only once, whereas OSS accepts the
            // same signed policy again until it expires.
            c.st.uploadGrants.remove(key)
            // Any integer given is used as the status here, whereas OSS honours only 200, 201 and
            // 204 and answers 204 for other values. OSS also sends an XML body with 201, which
            // this stub never does.
            val status = text("success_action_status")?.toIntOrNull() ?: 204
            okhttp3.mockwebserver.MockResponse().setResponseCode(status)
        }

        r.get("/wx/v1/feedback/type/list") { c ->
            c.user()
            c.st.feedbackTypes.mapIndexed { i, t -> obj("index" to i + 1, "title" to t) }
        }
        r.post("/wx/v1/feedback/add") { c ->
            val u = c.user()
            val bike = c.st.bike(c.str("bike"))
            val types = c.list("userFeedbackType").mapNotNull { it.toIntOrNull() }
            if (types.isEmpty() || types.any { it !in 1..c.st.feedbackTypes.size }) fail(-1, "请选择故障类型")
            val images = c.list("images").filter { it.isNotEmpty() }
            if (images.any { it !in c.st.uploads }) fail(-1, "图片未上传成功")
            c.st.feedback.add(Feedback(u, bike.code, c.opt("content") ?: "", types, images, c.st.now()))
            null
        }
        r.get("/app/v1/customer/phone") { c -> c.st.campus(c.opt("campus")).hotline }
    }

    private fun uploadError(status: Int, code: String) = okhttp3.mockwebserver.MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/xml").setBody("<Error><Code>$code</Code></Error>")

    private fun sign(policy: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA1"))
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.toByteArray()))
    }

    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** A 2x2 grey PNG for the images the server names (banners, icons). */
    private val PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGOYN2/efxBmgDEAZFALZeo0b1cAAAAASUVORK5CYII=")
}
