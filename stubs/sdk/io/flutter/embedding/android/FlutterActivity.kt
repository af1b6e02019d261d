// Stand-in for the Flutter engine's FlutterActivity (not served by any registry here): only what
// MainActivity calls. onCreate creates the engine and has it configured, as the real activity does.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {

    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    /** This app has no plug-ins to register. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
