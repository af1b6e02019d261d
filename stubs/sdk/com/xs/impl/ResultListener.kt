// Stand-in for SingSound's speaking-evaluation SDK (not served by any registry here): the engine's
// listener.
package com.xs.impl

import com.constraint.ResultBody
import org.json.JSONObject

interface ResultListener {
    fun onBegin()
    fun onRecordStop()
    fun onUpdateVolume(volume: Int)
    fun onPlayCompeleted()
    fun onResult(result: JSONObject?)
    fun onEnd(error: ResultBody?)
    fun onRecordingBuffer(data: ByteArray, length: Int)
    fun onRecordLengthOut()
    fun onBackVadTimeOut()
    fun onReady()
    fun onFrontVadTimeOut()
}
