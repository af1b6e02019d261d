package com.calrator.koi

import example.Dart
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeakingEvaluationTest {

    private val channel = MainActivity.SPEAKING_EVALUATION_CHANNEL
    private val samples = ShortArray(16000) { (it % 100).toShort() }
    private val dart = Dart().apply { Dart.microphone(samples) }

    private fun start(type: String, content: String, audio: File, outSource: Boolean, expireAt: Long = 4_102_444_800) =
        dart.call(channel, "startSpeakingEvaluation", mapOf("userId" to "u1", "requestType" to type, "content" to content,
            "audioPath" to audio.path, "outSource" to outSource, "warrantId" to "w1", "expireAt" to expireAt))

    @Test
    fun evaluatesFilesAndRecordings() {
        val before = Thread.getAllStackTraces().keys
        dart.call(channel, "initSSoundService", mapOf("appKey" to "app", "secretKey" to "secret"))
        val worker = Thread.getAllStackTraces().keys - before
        val given = File(dart.activity.filesDir, "given.wav").apply { writeBytes(ByteArray(44 + 32000)) }

        val word = JSONObject(dart.await(start("word", "apple", given, true)).value as String)
        assertEquals("en.word.score", word.getString("coreType"))
        assertEquals("apple", word.getString("refText"))
        assertEquals(1000, word.getInt("durationMs"))

        val retell = JSONObject(dart.await(start("retell", "a story", given, true)).value as String)
        assertEquals("en.retell.score", retell.getString("coreType"))
        assertFalse(retell.has("refText"))
        assertEquals("a story", retell.getJSONArray("lm").getJSONObject(0).getString("text"))
        assertEquals("a story", retell.getJSONArray("points").getJSONObject(0).getString("text"))

        val recorded = File(dart.activity.filesDir, "said.wav")
        val pending = start("sentence", "I like apples.", recorded, false)
        dart.idle(500)
        dart.call(channel, "stopSpeakingEvaluation")
        assertEquals("en.sent.score", JSONObject(dart.await(pending).value as String).getString("coreType"))
        assertEquals(44 + samples.size * 2L, recorded.length())

        assertEquals("70002", dart.await(start("word", "apple", given, true, expireAt = 1)).error!!.first)

        val cancelled = start("sentence", "I like apples.", recorded, false)
        dart.idle(300)
        assertNull(dart.call(channel, "cancelSpeakingEvaluation").value)
        dart.idle(1000)
        assertFalse(cancelled.answered)

        dart.controller.pause().stop().destroy()
        worker.forEach { it.join(2000) }
        assertTrue(worker.isNotEmpty() && worker.none { it.isAlive })
    }
}
