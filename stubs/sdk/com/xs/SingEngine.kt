// Stand-in for SingSound's speaking-evaluation SDK (not served by any registry here): only the members
// that SingSoundEngine calls. It does the engine's local work for real: the engine made from the init
// config, the warrant check, recording from the microphone into the WAV file, or reading a given one.
// Scoring is SingSound's cloud service and is not rebuilt: the result only carries what the engine
// was given (the start config) and measures the audio; it holds no scores.
package com.xs

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.constraint.AudioTypeEnum
import com.constraint.CoreProvideTypeEnum
import com.constraint.ResultBody
import com.xs.impl.ResultListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import org.json.JSONObject

class SingEngine private constructor() {

    private var listener: ResultListener? = null
    private var audioType = AudioTypeEnum.WAV
    private var serverType = CoreProvideTypeEnum.CLOUD
    private var initCfg: JSONObject? = null
    private var created = false
    private var warrantId = ""
    private var expireAt = 0L
    private var wavPath: String? = null
    private var startCfg = JSONObject()

    @Volatile
    private var recording = false

    fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    fun setAudioType(type: AudioTypeEnum) {
        audioType = type
    }

    fun setServerType(type: CoreProvideTypeEnum) {
        serverType = type
    }

    /** Logging, volume and voice detection belong to the SDK's native core, which is not here. */
    fun setLogLevel(@Suppress("UNUSED_PARAMETER") level: Int) {}

    fun disableVolume() {}

    fun setOpenVad(@Suppress("UNUSED_PARAMETER") open: Boolean, @Suppress("UNUSED_PARAMETER") resource: String?) {}

    fun buildInitJson(appKey: String, secretKey: String): JSONObject =
        JSONObject().put("appKey", appKey).put("secretKey", secretKey).put("server", serverType.name)

    fun setNewCfg(cfg: JSONObject) {
        initCfg = cfg
    }

    fun createEngine() {
        created = !initCfg?.optString("appKey").isNullOrEmpty() && !initCfg?.optString("secretKey").isNullOrEmpty()
    }

    fun setAuthInfo(warrantId: String, expireAt: Long) {
        this.warrantId = warrantId
        this.expireAt = expireAt
    }

    fun setWavPath(path: String) {
        wavPath = path
    }

    fun buildStartJson(userId: String, request: JSONObject): JSONObject = JSONObject()
        .put("app", JSONObject().put("applicationId", initCfg?.optString("appKey")).put("userId", userId))
        .put("audio", JSONObject().put("audioType", audioType.name.lowercase()).put("sampleRate", 16000))
        .put("request", request)

    fun setStartCfg(cfg: JSONObject) {
        startCfg = cfg
    }

    /** Records from the microphone until stop, saves the WAV file, then evaluates. */
    fun start() {
        if (!allowed()) return
        val path = wavPath ?: return end(70004, "no WAV path set")
        recording = true
        thread(name = "sing-record") {
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096)
            record.startRecording()
            listener?.onBegin()
            val pcm = ByteArrayOutputStream()
            val buffer = ByteArray(2048)
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) pcm.write(buffer, 0, read) else Thread.sleep(10)
            }
            record.stop()
            record.release()
            listener?.onRecordStop()
            val audio = pcm.toByteArray()
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + audio.size).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(audio.size)
            File(path).apply { parentFile?.mkdirs() }.writeBytes(header.array() + audio)
            evaluate(audio.size)
        }
    }

    /** Evaluates the audio of an existing file, with no recording. */
    fun startWithPCM(path: String) {
        if (!allowed()) return
        thread(name = "sing-file") {
            val bytes = try {
                File(path).readBytes()
            } catch (e: IOException) {
                return@thread end(70003, "cannot read audio: ${e.message}")
            }
            evaluate(maxOf(0, bytes.size - 44)) // the audio after the WAV header
        }
    }

    fun stop() {
        recording = false
    }

    /** Releases the engine: a recording ends and the engine can't start again. */
    fun delete() {
        recording = false
        created = false
    }

    private fun allowed(): Boolean {
        when {
            !created -> end(70001, "engine not created")
            warrantId.isEmpty() || expireAt <= System.currentTimeMillis() / 1000 -> end(70002, "warrant missing or expired")
            else -> return true
        }
        return false
    }

    private fun evaluate(audioBytes: Int) {
        val result = JSONObject(startCfg.getJSONObject("request").toString())
            .put("userId", startCfg.getJSONObject("app").getString("userId"))
            .put("audioBytes", audioBytes)
            .put("durationMs", audioBytes * 1000L / 32000)
        listener?.onResult(JSONObject().put("result", result))
        end(0, "success")
    }

    private fun end(code: Int, message: String) {
        listener?.onEnd(ResultBody(code, message))
    }

    companion object {
        fun newInstance(@Suppress("UNUSED_PARAMETER") context: Context) = SingEngine()
    }
}
