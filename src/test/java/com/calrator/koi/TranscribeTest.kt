package com.calrator.koi

import example.Dart
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranscribeTest {

    private val channel = MainActivity.TRANSCRIBE_CHANNEL

    @Test
    fun recordsAndTranscribesAfterInit() {
        val samples = ShortArray(8000) { (it % 200 * 50 - 5000).toShort() }
        Dart.microphone(samples)
        val dart = Dart()
        val wav = File(dart.activity.filesDir, "rec/take1.wav")

        dart.call(channel, "startRealtimeTranscribe", mapOf("filePath" to wav.path))
        dart.idle(100)
        assertEquals(listOf("onTranscribeError" to "Call init first"), dart.events)

        dart.call(channel, "initTranscribeService", mapOf("appId" to "1250000000", "secretKey" to "key", "secretId" to "id"))
        dart.events.clear()
        dart.call(channel, "startRealtimeTranscribe", mapOf("filePath" to wav.path))
        dart.idle(5000) { dart.events.isNotEmpty() }
        dart.idle(300) // the microphone gives its samples meanwhile
        dart.call(channel, "stopRealtimeTranscribe")
        dart.idle(5000) { dart.events.size == 3 }
        assertEquals(listOf("onTranscribeStart", "onTranscribeResult", "onTranscribeEnd"), dart.events.map { it.first })
        assertEquals("16k_en: 8000 samples, 500 ms, peak 5000", dart.events[1].second)
        val data = ByteBuffer.wrap(wav.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        assertEquals(16000, data.getInt(24))
        assertArrayEquals(samples, ShortArray(8000).also { data.position(44).asShortBuffer().get(it) })

        dart.events.clear()
        dart.call(channel, "startRealtimeTranscribe", mapOf("filePath" to wav.path))
        dart.idle(5000) { dart.events.isNotEmpty() }
        dart.call(channel, "cancelRealtimeTranscribe")
        dart.idle(300)
        assertEquals(listOf("onTranscribeStart"), dart.events.map { it.first })
    }
}
