// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): saves the
// recorded PCM to a file and turns that file into a WAV file (16 kHz, mono, 16-bit) beside it.
package com.tencent.aai.audio.utils

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavCache {

    fun creatPmcFileByPath(dir: String, name: String): DataOutputStream {
        File(dir).mkdirs()
        return DataOutputStream(BufferedOutputStream(FileOutputStream(File(dir, name))))
    }

    /** 16-bit little-endian samples. */
    fun savePcmData(output: DataOutputStream?, data: ShortArray?, length: Int) {
        if (output == null || data == null) return
        for (i in 0 until length) {
            output.writeByte(data[i].toInt())
            output.writeByte(data[i].toInt() shr 8)
        }
    }

    fun closeDataOutputStream(output: DataOutputStream?) {
        output?.close()
    }

    /** dir/name.pcm gives dir/name.wav. */
    fun makePCMFileToWAVFile(dir: String, pcmName: String) {
        val pcm = File(dir, pcmName).readBytes()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size)
        File(dir, pcmName.removeSuffix(".pcm") + ".wav").writeBytes(header.array() + pcm)
    }
}
