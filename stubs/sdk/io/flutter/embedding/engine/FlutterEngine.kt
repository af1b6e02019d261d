// Stand-in for the Flutter engine (not served by any registry here): no Dart VM, only the executor
// whose messenger joins method channels to the Dart side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(@Suppress("UNUSED_PARAMETER") context: Context) {
    val dartExecutor = DartExecutor()
}
