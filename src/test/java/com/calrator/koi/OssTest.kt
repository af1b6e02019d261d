package com.calrator.koi

import example.Dart
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OssTest {

    private val channel = MainActivity.OSS_CHANNEL
    private val oss = server.start(0)
    private val dart = Dart()

    @After
    fun stopServer() = oss.stop(0)

    @Test
    fun uploadsAndDownloads() {
        val upload = File(dart.activity.filesDir, "up.bin").apply { writeBytes(Random.nextBytes(300_000)) }
        val before = dart.call(channel, "uploadOssFile", mapOf("ossObjectKey" to "a/b.bin", "uploadFilePath" to upload.path))
        assertEquals("Call init first", before.error!!.first)

        val endPoint = "http://127.0.0.1:${oss.address.port}"
        dart.call(channel, "initOssManager", mapOf("endPoint" to endPoint, "stsServer" to "$endPoint/sts", "bucketName" to "koi"))
        val uploaded = dart.await(dart.call(channel, "uploadOssFile", mapOf("ossObjectKey" to "a/b.bin", "uploadFilePath" to upload.path)))
        assertEquals(true, uploaded.answered)
        assertNull(uploaded.error)

        val target = File(dart.activity.filesDir, "down.bin").path
        val downloaded = dart.call(channel, "downloadOssFile", mapOf("ossObjectKey" to "a/b.bin", "downloadPath" to target, "listenProgress" to true))
        assertEquals(target, dart.await(downloaded).value)
        assertArrayEquals(upload.readBytes(), File(target).readBytes())
        val last = dart.events.last { it.first == "onDownloadProgress" }.second as Map<*, *>
        assertEquals("a/b.bin", last["ossObjectKey"])
        assertEquals(300_000L, last["currentSize"])
        assertEquals(300_000L, last["totalSize"])

        val missing = dart.call(channel, "downloadOssFile", mapOf("ossObjectKey" to "nothing", "downloadPath" to target))
        assertNotNull(dart.await(missing).error)
    }
}
