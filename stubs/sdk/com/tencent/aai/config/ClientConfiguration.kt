// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): the
// client's concurrency limits. The stand-in runs each recognition on a thread of its own and has no
// slices, so there is nothing to limit.
package com.tencent.aai.config

@Suppress("UNUSED_PARAMETER")
object ClientConfiguration {
    fun setMaxAudioRecognizeConcurrentNumber(number: Int) {}

    fun setMaxRecognizeSliceConcurrentNumber(number: Int) {}
}
