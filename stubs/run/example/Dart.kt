// The Dart side's stand-in, for the example and the tests: it launches the launcher activity under
// Robolectric as Android does, sends method calls to its channels as the Flutter side does, and keeps
// the replies and the events that the activity sends back.
package example

import android.app.Activity
import android.media.AudioRecord
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord

class Dart(private val print: (String) -> Unit = {}) {

    val controller: ActivityController<out Activity>
    val activity: FlutterActivity
    val events = mutableListOf<Pair<String, Any?>>()

    init {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<out Activity>
        controller = Robolectric.buildActivity(type, launch).setup()
        activity = controller.get() as FlutterActivity
        activity.flutterEngine!!.dartExecutor.binaryMessenger.toDart = { channel, method, arguments ->
            events += method to arguments
            print("$channel event $method: $arguments")
        }
    }

    fun call(channel: String, method: String, arguments: Map<String, Any?> = emptyMap()): Reply {
        val reply = Reply { print("$channel $method reply: $it") }
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, method, arguments, reply)
        return reply
    }

    /** Runs what the activity posts to the main thread, for ms milliseconds or until done. */
    fun idle(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
    }

    fun await(reply: Reply, ms: Long = 20000) = reply.also { idle(ms) { it.answered } }

    class Reply(private val onAnswer: (Reply) -> Unit) : MethodChannel.Result {
        var answered = false
        var value: Any? = null
        var error: Pair<String?, String?>? = null
        var notImplemented = false

        override fun success(result: Any?) = answer { value = result }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
            answer { error = errorCode to errorMessage }
        override fun notImplemented() = answer { notImplemented = true }

        private fun answer(set: () -> Unit) {
            set()
            answered = true
            onAnswer(this)
        }

        override fun toString() = when {
            error != null -> "error code=${error!!.first} message=${error!!.second}"
            notImplemented -> "notImplemented"
            else -> "success $value"
        }
    }

    companion object {
        /** Robolectric's microphone gives these samples once, then nothing. */
        fun microphone(samples: ShortArray) {
            var position = 0 // outside the source: the provider is asked again at each read
            ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
                object : ShadowAudioRecord.AudioRecordSource {
                    override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                        val count = minOf(size, samples.size - position)
                        System.arraycopy(samples, position, buffer, offset, count)
                        position += count
                        return count
                    }

                    override fun readInByteArray(buffer: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                        val count = minOf(size / 2, samples.size - position)
                        ByteBuffer.wrap(buffer, offset, count * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                            .put(samples, position, count)
                        position += count
                        return count * 2
                    }
                }
            }
        }

        /** The samples of a 16 kHz mono 16-bit WAV file (its 44-byte header skipped). */
        fun wavSamples(file: File): ShortArray {
            val data = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN).position(44).asShortBuffer()
            return ShortArray(data.remaining()).also { data.get(it) }
        }
    }
}
