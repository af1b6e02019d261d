// Stand-in for Flutter's BinaryMessenger (not served by any registry here). It joins each channel's
// name to its handler and carries calls both ways, with no codec: the Dart side sends calls with
// send, and what the activity invokes on a channel reaches the Dart side through toDart.
package io.flutter.plugin.common

class BinaryMessenger {

    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    var toDart: (channel: String, method: String, arguments: Any?) -> Unit = { _, _, _ -> }

    /** A channel with no handler answers notImplemented; a handler that throws answers an error. */
    fun send(channel: String, method: String, arguments: Any?, reply: MethodChannel.Result) {
        val handler = handlers[channel] ?: return reply.notImplemented()
        try {
            handler.onMethodCall(MethodCall(method, arguments), reply)
        } catch (e: Exception) {
            reply.error("error", e.message, e.toString())
        }
    }
}
