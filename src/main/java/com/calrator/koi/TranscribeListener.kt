/*
 * Callbacks the transcription engine uses to report start, final text and errors.
 */
package com.calrator.koi

interface TranscribeListener {
    fun onTranscribeStart()
    fun onTranscribeResult(result: String)
    fun onTranscribeError(errorMessage: String)
}
