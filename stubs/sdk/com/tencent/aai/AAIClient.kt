// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): only the
// members that TranscribeEngine calls. It records for real, on a thread of its own, through the
// request's data source, and hands each buffer to the state listener until the request is stopped or
// cancelled. The recognition itself is Tencent's cloud service and is not rebuilt: after a stop, the
// result text only tells what audio was received (how many samples, how long, how loud), computed
// from that audio.
package com.tencent.aai

import android.content.Context
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.listener.AudioRecognizeTimeoutListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.type.AudioRecognizeConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max

@Suppress("UNUSED_PARAMETER")
class AAIClient(
    context: Context,
    appId: Int,
    projectId: Int,
    secretId: String,
    secretKey: String,
    credentialProvider: LocalCredentialProvider
) {
    // Request id to how it ends: true for stop (with a result), false for cancel.
    private val endings = ConcurrentHashMap<Int, Boolean>()

    fun startAudioRecognize(
        request: AudioRecognizeRequest,
        resultListener: AudioRecognizeResultListener,
        stateListener: AudioRecognizeStateListener,
        timeoutListener: AudioRecognizeTimeoutListener,
        configuration: AudioRecognizeConfiguration
    ) {
        val id = nextRequestId.incrementAndGet()
        request.requestId = id
        thread(name = "aai-record-$id") {
            val source = request.dataSource
            try {
                source.start()
            } catch (e: IllegalStateException) {
                return@thread resultListener.onFailure(request, ClientException(e.message), null)
            }
            stateListener.onStartRecord(request)
            val buffer = ShortArray(1024)
            var samples = 0L
            var peak = 0
            while (!endings.containsKey(id)) {
                val read = source.read(buffer)
                if (read <= 0) {
                    Thread.sleep(10)
                    continue
                }
                for (i in 0 until read) peak = max(peak, abs(buffer[i].toInt()))
                samples += read
                stateListener.onNextAudioData(buffer, read)
            }
            source.stop()
            stateListener.onStopRecord(request)
            if (endings.remove(id) == true) {
                val text = "${request.template.engineModelType}: $samples samples, " +
                        "${samples * 1000 / AudioRecordDataSource.SAMPLE_RATE} ms, peak $peak"
                resultListener.onSuccess(request, text)
            }
        }
    }

    fun stopAudioRecognize(requestId: Int) = endings.putIfAbsent(requestId, true) == null

    fun cancelAudioRecognize(requestId: Int) = endings.putIfAbsent(requestId, false) == null

    private companion object {
        val nextRequestId = AtomicInteger()
    }
}
