// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): the
// recognition's engine model, template and configuration.
package com.tencent.aai.model.type

enum class EngineModelType(val type: String) {
    EngineModelType16KEN("16k_en")
}

class AudioRecognizeTemplate(val engineModelType: String, val resFormat: Int)

class AudioRecognizeConfiguration private constructor() {
    class Builder {
        fun build() = AudioRecognizeConfiguration()
    }
}
