package com.calrator.koi

import android.content.Intent
import example.Dart
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val dart = Dart()

    @Test
    fun startsWithEachChannelAnswering() {
        assertTrue(dart.activity is MainActivity)
        assertNull(dart.call(MainActivity.TRANSCRIBE_CHANNEL, "cancelRealtimeTranscribe").value)
        assertTrue(dart.call(MainActivity.SPEAKING_EVALUATION_CHANNEL, "cancelSpeakingEvaluation").answered)
        assertNotNull(dart.call(MainActivity.OSS_CHANNEL, "uploadOssFile", mapOf("ossObjectKey" to "k", "uploadFilePath" to "p")).error)
        assertNotNull(dart.call(MainActivity.UPGRADE_CHANNEL, "installApk").error)
        assertTrue(dart.call(MainActivity.ENCRYPT_CHANNEL, "encrypt", mapOf("key" to "0123456789abcdef", "data" to "")).answered)
    }

    @Test
    fun encryptsAndDecryptsThroughTheChannel() {
        val key = "0123456789abcdef"
        val cipher = dart.call(MainActivity.ENCRYPT_CHANNEL, "encrypt", mapOf("key" to key, "data" to "hello koi")).value
        assertEquals("IfrmQUc49j592Gq7xjhJ4Q==", cipher)
        assertEquals("hello koi", dart.call(MainActivity.ENCRYPT_CHANNEL, "decrypt", mapOf("key" to key, "data" to cipher)).value)
        assertTrue(dart.call(MainActivity.ENCRYPT_CHANNEL, "hash", mapOf("key" to key, "data" to "x")).notImplemented)
        assertNotNull(dart.call(MainActivity.ENCRYPT_CHANNEL, "encrypt", mapOf("key" to "short", "data" to "x")).error)
    }

    @Test
    fun installApkOpensTheInstallerOnTheFile() {
        val apk = File(dart.activity.filesDir, "update.apk").apply { writeBytes(byteArrayOf(80, 75, 3, 4, 1, 2)) }
        assertTrue(dart.call(MainActivity.UPGRADE_CHANNEL, "installApk", mapOf("apkPath" to apk.path)).answered)
        val intent = shadowOf(dart.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk.readBytes(), dart.activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() })

        assertNotNull(dart.call(MainActivity.UPGRADE_CHANNEL, "installApk").error)
        assertNull(shadowOf(dart.activity).nextStartedActivity)
    }
}
