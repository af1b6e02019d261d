// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): the
// client's concurrency limits, kept as set; the stand-in runs each recognition on a thread of its own.
package com.tencent.aai.config

object ClientConfiguration {
    var audioRecognizeConcurrentNumber = 1
    var recognizeSliceConcurrentNumber = 1

    fun setMaxAudioRecognizeConcurrentNumber(number: Int) {
        audioRecognizeConcurrentNumber = number
    }

    fun setMaxRecognizeSliceConcurrentNumber(number: Int) {
        recognizeSliceConcurrentNumber = number
    }
}
