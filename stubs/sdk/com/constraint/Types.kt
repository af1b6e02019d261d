// Stand-in for SingSound's speaking-evaluation SDK (not served by any registry here): the audio type,
// where evaluation runs, and how an evaluation ended (message "success", or an error code and message).
package com.constraint

enum class AudioTypeEnum { WAV }

enum class CoreProvideTypeEnum { CLOUD }

class ResultBody(val code: Int, val message: String?)
