// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): the
// listeners that TranscribeEngine implements.
package com.tencent.aai.listener

import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult

interface AudioRecognizeResultListener {
    fun onSliceSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, seq: Int)
    fun onSegmentSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, seq: Int)
    fun onSuccess(request: AudioRecognizeRequest?, result: String?)
    fun onFailure(request: AudioRecognizeRequest?, clientException: ClientException?, serverException: ServerException?)
}

interface AudioRecognizeStateListener {
    fun onStartRecord(request: AudioRecognizeRequest?)
    fun onStopRecord(request: AudioRecognizeRequest?)
    fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int)
    fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int)
    fun onVoiceFlowStart(request: AudioRecognizeRequest?, voiceId: Int)
    fun onVoiceFlowFinish(request: AudioRecognizeRequest?, voiceId: Int)
    fun onVoiceFlowStartRecognize(request: AudioRecognizeRequest?, voiceId: Int)
    fun onVoiceFlowFinishRecognize(request: AudioRecognizeRequest?, voiceId: Int)
}

interface AudioRecognizeTimeoutListener {
    fun onNextVoiceFlowTimeout(request: AudioRecognizeRequest?)
    fun onFirstVoiceFlowTimeout(request: AudioRecognizeRequest?)
}
