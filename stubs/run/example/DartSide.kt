// The start: one short example that plays the Dart side against the app, launched under Robolectric.
//   mvn -q test -Dtest=DartSide -Dcalls=CALLS_FILE [-Dmic=WAV_FILE]
// Each line of the calls file is "channel method {arguments as JSON}", or "pause MS" (the main thread
// runs meanwhile); "#" starts a comment and ${filesDir} stands for the app's files folder. Calls are
// sent in order without waiting for their replies; replies and events are printed as they arrive.
// The microphone plays the samples of the 16 kHz mono 16-bit WAV file given as mic.
package example

import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DartSide {

    @Test
    fun run() {
        System.getProperty("mic")?.let { Dart.microphone(Dart.wavSamples(File(it))) }
        val dart = Dart { println(it) }
        val replies = mutableListOf<Pair<String, Dart.Reply>>()
        for (line in File(System.getProperty("calls")).readLines()) {
            if (line.isBlank() || line.trimStart().startsWith("#")) continue
            val words = line.replace("\${filesDir}", dart.activity.filesDir.path).trim().split(Regex("\\s+"), 3)
            if (words[0] == "pause") {
                dart.idle(words[1].toLong())
                continue
            }
            val json = JSONObject(words.getOrElse(2) { "{}" })
            val arguments = json.keys().asSequence().associateWith { json.get(it).takeIf { v -> v != JSONObject.NULL } }
            println("${words[0]} ${words[1]} sent")
            replies += "${words[0]} ${words[1]}" to dart.call(words[0], words[1], arguments)
        }
        dart.idle(30000) { replies.all { it.second.answered } }
        replies.filter { !it.second.answered }.forEach { println("${it.first}: no reply") }
        generateSequence { shadowOf(dart.activity).nextStartedActivity }.forEach { println("activity started: $it") }
    }
}
