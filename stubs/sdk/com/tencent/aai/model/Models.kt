// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): a
// recognition request, built with its Builder; the client sets its id when recording starts.
package com.tencent.aai.model

import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.model.type.AudioRecognizeTemplate

class AudioRecognizeRequest private constructor(
    val dataSource: AudioRecordDataSource,
    val template: AudioRecognizeTemplate,
    val needVad: Int
) {
    var requestId = 0

    class Builder {
        private var dataSource: AudioRecordDataSource? = null
        private var template: AudioRecognizeTemplate? = null
        private var needVad = 1

        fun pcmAudioDataSource(dataSource: AudioRecordDataSource) = apply { this.dataSource = dataSource }
        fun template(template: AudioRecognizeTemplate) = apply { this.template = template }
        fun setNeedvad(needVad: Int) = apply { this.needVad = needVad }
        fun build() = AudioRecognizeRequest(dataSource!!, template!!, needVad)
    }
}

class AudioRecognizeResult
