// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): the
// microphone as 16 kHz mono 16-bit PCM, through android.media.AudioRecord.
package com.tencent.aai.audio.data

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

class AudioRecordDataSource(@Suppress("UNUSED_PARAMETER") isSaveAudioRecordFiles: Boolean) {

    private var record: AudioRecord? = null

    fun start() {
        record = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, 4096
        ).apply { startRecording() }
    }

    fun read(buffer: ShortArray) = record!!.read(buffer, 0, buffer.size)

    fun stop() {
        record?.run { stop(); release() }
    }

    companion object {
        const val SAMPLE_RATE = 16000
    }
}
