/*
 * Wraps the Tencent AAI speech client to record from the microphone, stream the audio for 16 kHz
 * English recognition, and mirror the recording into a PCM file that becomes a WAV file when
 * recording stops. init must run first to create the client. startRealtimeTranscribe then cancels
 * any earlier request, builds a new one and registers listeners whose callbacks report to a
 * TranscribeListener. The state listener stores the request id used by stop and cancel, and it
 * owns the output stream shared by its start, data and stop callbacks.
 */
package com.calrator.koi

import android.content.Context
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.audio.utils.WavCache
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.config.ClientConfiguration
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.listener.AudioRecognizeTimeoutListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.tencent.aai.model.type.AudioRecognizeConfiguration
import com.tencent.aai.model.type.AudioRecognizeTemplate
import com.tencent.aai.model.type.EngineModelType
import java.io.DataOutputStream

class TranscribeEngine {
    /**
     * Null until init runs; while it is null, startRealtimeTranscribe reports an error and starts
     * nothing.
     */
    private var aaiClient: AAIClient? = null
    /**
     * Set once recording starts and cleared only by cancelRealtimeTranscribe, so
     * stopRealtimeTranscribe leaves it in place.
     */
    private var currentRequestId: Int? = null

    // 添加PCM输出流
    private var dataOutputStream: DataOutputStream? = null

    /**
     * appId must be numeric, because toInt throws NumberFormatException otherwise. The limits on
     * ClientConfiguration are global and allow one recording and one slice request at a time.
     */
    fun init(context: Context, appId: String, secretKey: String, secretId: String) {
        val localCredentialProvider = LocalCredentialProvider(secretKey)
        aaiClient = AAIClient(
            context,
            appId.toInt(),
            0,
            secretId,
            secretKey,
            localCredentialProvider
        )

        // 配置最大录音并发数和最大请求并发数
        ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1)
        ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(1)
    }

    fun startRealtimeTranscribe(filePath: String, listener: TranscribeListener) {
        if (aaiClient == null) {
            listener.onTranscribeError("Call init first")
            return
        }

        // Cancels any request still tracked from an earlier run so that only one runs; with no
        // tracked id it only clears the field.
        cancelRealtimeTranscribe()

        // 录音识别请求
        val audioRecognizeRequest = AudioRecognizeRequest.Builder()
            .pcmAudioDataSource(AudioRecordDataSource(true))
            .template(
                AudioRecognizeTemplate(
                    EngineModelType.EngineModelType16KEN.type,
                    0
                )
            )
            .setNeedvad(0)
            .build()

        // Only the final onSuccess and onFailure callbacks reach the listener; slice and segment
        // partial results are dropped.
        val audioRecognizeResultListener = object : AudioRecognizeResultListener {
            override fun onSliceSuccess(
                request: AudioRecognizeRequest?,
                result: AudioRecognizeResult?,
                seq: Int
            ) {
                // slice识别结果
            }

            override fun onSegmentSuccess(
                request: AudioRecognizeRequest?,
                result: AudioRecognizeResult?,
                seq: Int
            ) {
                // segment识别结果
            }

            override fun onSuccess(request: AudioRecognizeRequest?, result: String?) {
                // 识别成功
                listener.onTranscribeResult(result!!)
            }

            override fun onFailure(
                request: AudioRecognizeRequest?,
                clientException: ClientException?,
                serverException: ServerException?
            ) {
                // 识别失败
                listener.onTranscribeError("clientException: $clientException \nserverException: $serverException")
            }
        }

        val audioRecognizeStateListener = object : AudioRecognizeStateListener {
            // Stores the id here because stop and cancel can only target a request once it has
            // one.
            override fun onStartRecord(request: AudioRecognizeRequest?) {
                // 已经成功开启录音
                currentRequestId = request?.requestId

                // 获取缓存的pmc文件路径
                val pcmDirectory = filePath.substring(0,filePath.lastIndexOf("/"))
                // filePath must contain '/'. For /data/rec/a.wav the directory is /data/rec and
                // the file is a.pcm; replace swaps every "wav" in the name, so wavy.wav gives
                // pcmy.pcm.
                val pcmFile = filePath.substring(filePath.lastIndexOf("/")+1).replace("wav","pcm")
                //保存到文件
                dataOutputStream = WavCache.creatPmcFileByPath(pcmDirectory, pcmFile)
                listener.onTranscribeStart()
            }

            override fun onStopRecord(request: AudioRecognizeRequest?) {
                // 录音已经结束
                // 关闭文件输出流
                WavCache.closeDataOutputStream(dataOutputStream)

                // Derives the same directory and name as onStartRecord, so it converts the file
                // that was written.
                val pcmDirectory = filePath.substring(0,filePath.lastIndexOf("/"))
                val pcmFile = filePath.substring(filePath.lastIndexOf("/")+1).replace("wav","pcm")
                //PCM文件转为WAV文件
                WavCache.makePCMFileToWAVFile(pcmDirectory, pcmFile)
            }

            override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {
                // 当前音量大小
            }

            // Appends readBufferLength samples from each buffer to the stream opened in
            // onStartRecord.
            override fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int) {
                // 返回的录音数据

                WavCache.savePcmData(dataOutputStream, audioDatas, readBufferLength)

            }

            override fun onVoiceFlowStart(request: AudioRecognizeRequest?, voiceId: Int) {
                // 该音频流开始识别
            }

            override fun onVoiceFlowFinish(request: AudioRecognizeRequest?, voiceId: Int) {
                // 该音频流结束识别
            }

            override fun onVoiceFlowStartRecognize(request: AudioRecognizeRequest?, voiceId: Int) {
                // 触发该音频流开始请求
            }

            override fun onVoiceFlowFinishRecognize(request: AudioRecognizeRequest?, voiceId: Int) {
                // 触发该音频流结束请求
            }
        }

        val audioRecognizeTimeoutListener = object : AudioRecognizeTimeoutListener {
            override fun onNextVoiceFlowTimeout(request: AudioRecognizeRequest?) {
                // 后续音频流等待超时
            }

            override fun onFirstVoiceFlowTimeout(request: AudioRecognizeRequest?) {
                // 第一个音频流等待超时
            }
        }

        aaiClient?.startAudioRecognize(
            audioRecognizeRequest,
            audioRecognizeResultListener,
            audioRecognizeStateListener,
            audioRecognizeTimeoutListener,
            AudioRecognizeConfiguration.Builder().build()
        )
    }

    /**
     * Does nothing if no request id has been recorded yet.
     */
    fun stopRealtimeTranscribe() {
        currentRequestId?.let {
            aaiClient?.stopAudioRecognize(it)
        }
    }

    /**
     * Clears the id even when the client is null, so later stop calls do nothing.
     */
    fun cancelRealtimeTranscribe() {
        currentRequestId?.let {
            aaiClient?.cancelAudioRecognize(it)
        }
        currentRequestId = null
    }
}
