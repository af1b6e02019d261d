// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): its two
// failure kinds.
package com.tencent.aai.exception

class ClientException(message: String?) : Exception(message)

class ServerException(message: String?) : Exception(message)
