/*
 * Connects the Flutter UI to native services over five named method channels: speech
 * transcription, speaking evaluation, object storage upload and download, APK install, and string
 * encrypt and decrypt through AesUtil. The helper objects and the channels are created lazily, and
 * the channel handlers are installed in configureFlutterEngine. Each incoming call reads its named
 * arguments and forwards them to one helper. Most calls answer at once, while transcription events
 * and download progress are pushed back to Dart with invokeMethod. A speaking evaluation is
 * answered later by the listener registered in onCreate. Each native callback switches to the UI
 * thread before it touches a channel or a result.
 */
package com.calrator.koi

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * These names must match the channel names used on the Dart side character for character, or
     * calls on that channel never reach these handlers.
     */
    companion object {
        const val TRANSCRIBE_CHANNEL = "koi.english/transcribe"
        const val SPEAKING_EVALUATION_CHANNEL = "koi.english/speaking-evaluation"
        const val OSS_CHANNEL = "koi.english/oss"
        const val UPGRADE_CHANNEL = "koi.english/upgrade"
        const val ENCRYPT_CHANNEL = "koi.english/encrypt"
    }

    /**
     * Built on first use. singSoundEngine is first touched in onCreate when its listener is
     * registered, and it is released in onDestroy.
     */
    private val transcribeEngine by lazy { TranscribeEngine() }
    private val singSoundEngine by lazy { SingSoundEngine(applicationContext) }
    private val ossManager by lazy { OssManager() }

    /**
     * Each channel is first read inside configureFlutterEngine, so its messenger comes from the
     * engine attached at that point. The transcription and download callbacks reuse the same
     * instance to push events back.
     */
    private val transcribeChannel by lazy { MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, TRANSCRIBE_CHANNEL) }
    private val speakingEvaluationChannel by lazy { MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, SPEAKING_EVALUATION_CHANNEL) }
    private val ossChannel by lazy { MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, OSS_CHANNEL) }
    private val upgradeChannel by lazy { MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, UPGRADE_CHANNEL) }
    private val encryptChannel by lazy { MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, ENCRYPT_CHANNEL) }

    // Pending Flutter result of the running evaluation, answered by the evaluation listener
    private var speakingEvaluationResult: MethodChannel.Result? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both callbacks finish the single pending result and then clear it, so each start call is
        // answered at most once. If nothing is pending, for example after a cancel, the outcome is
        // dropped. The requestType argument is not used.
        singSoundEngine.setEvaluationResultListener(object : EvaluationResultListener {
            override fun onEvalResult(requestType: String, evalResult: String) {
                runOnUiThread {
                    speakingEvaluationResult?.success(evalResult)
                    speakingEvaluationResult = null
                }
            }

            override fun onEvalError(requestType: String, errorCode: Int, errorMessage: String) {
                runOnUiThread {
                    // The numeric engine code is sent as the Flutter error code string, so 42
                    // becomes "42".
                    speakingEvaluationResult?.error(errorCode.toString(), errorMessage, null)
                    speakingEvaluationResult = null
                }
            }
        })
    }

    override fun onDestroy() {
        // The engine is released before the activity finishes tearing down.
        singSoundEngine.release()
        super.onDestroy()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        transcribeChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "initTranscribeService" -> {
                    // The !! marks each argument as required: a missing one throws before init
                    // runs and before the result is answered.
                    val appId = call.argument<String>("appId")!!
                    val secretKey = call.argument<String>("secretKey")!!
                    val secretId = call.argument<String>("secretId")!!
                    transcribeEngine.init(applicationContext, appId, secretKey, secretId)
                    result.success(null)
                }
                "startRealtimeTranscribe" -> {
                    val configFilePath = call.argument<String>("filePath")!!
                    // Events go back to Dart as separate channel calls. A result is always
                    // followed by onTranscribeEnd, while an error sends only onTranscribeError
                    // with no end event.
                    transcribeEngine.startRealtimeTranscribe(configFilePath, object : TranscribeListener {
                        override fun onTranscribeStart() {
                            runOnUiThread {
                                transcribeChannel.invokeMethod("onTranscribeStart", null)
                            }
                        }

                        override fun onTranscribeResult(r: String) {
                            runOnUiThread {
                                transcribeChannel.invokeMethod("onTranscribeResult", r)
                                transcribeChannel.invokeMethod("onTranscribeEnd", null)
                            }
                        }

                        override fun onTranscribeError(errorMessage: String) {
                            runOnUiThread {
                                transcribeChannel.invokeMethod("onTranscribeError", errorMessage)
                            }
                        }
                    })
                    // The call is answered as soon as transcription starts. Its outcome arrives
                    // only through the events above.
                    result.success(null)
                }
                "cancelRealtimeTranscribe" -> {
                    transcribeEngine.cancelRealtimeTranscribe()
                    result.success(null)
                }
                "stopRealtimeTranscribe" -> {
                    transcribeEngine.stopRealtimeTranscribe()
                    result.success(null)
                }
            }
        }

        speakingEvaluationChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "initSSoundService" -> {
                    val appKey = call.argument<String>("appKey")!!
                    val secretKey = call.argument<String>("secretKey")!!
                    singSoundEngine.init(appKey, secretKey)
                    result.success(null)
                }
                "startSpeakingEvaluation" -> {
                    val userId = call.argument<String>("userId")!!
                    val requestType = call.argument<String>("requestType")!!
                    val content = call.argument<String>("content")!!
                    val audioPath = call.argument<String>("audioPath")!!
                    val outSource = call.argument<Boolean>("outSource")!!
                    val warrantId = call.argument<String>("warrantId")!!
                    // Read as Number because a Dart int can arrive as an Integer or a Long
                    // depending on its size. toLong gives one type either way.
                    val expireAt = call.argument<Number>("expireAt")!!.toLong()
                    singSoundEngine.start(userId, requestType, content, audioPath, outSource, warrantId, expireAt)
                    // The result is not answered here. The evaluation listener set in onCreate
                    // answers it later. A second start before that answers the result still
                    // pending with an error, then replaces it.
                    speakingEvaluationResult?.error("-1", "Replaced by a new evaluation", null)
                    speakingEvaluationResult = result
                }
                "cancelSpeakingEvaluation" -> {
                    // The pending result is cleared before stop, so anything the engine reports
                    // after the cancel is not passed to Dart.
                    speakingEvaluationResult = null
                    singSoundEngine.stop()
                    result.success(null)
                }
                "stopSpeakingEvaluation" -> {
                    // Unlike cancel, the pending result is kept, so the listener still delivers
                    // the final evaluation to the original start call.
                    singSoundEngine.stop()
                    result.success(null)
                }
            }
        }

        ossChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "initOssManager" -> {
                    val endPoint = call.argument<String>("endPoint")!!
                    val stsServer = call.argument<String>("stsServer")!!
                    val bucketName = call.argument<String>("bucketName")!!
                    ossManager.init(applicationContext, endPoint, stsServer, bucketName)
                    result.success(null)
                }
                "uploadOssFile" -> {
                    val ossObjectKey = call.argument<String>("ossObjectKey")!!
                    val uploadFilePath = call.argument<String>("uploadFilePath")!!
                    // The call is answered only when the upload ends. Progress callbacks are
                    // ignored for uploads.
                    ossManager.upload(ossObjectKey, uploadFilePath, object : OssCompleteListener {
                        override fun onSuccess(filePath: String) {
                            runOnUiThread {
                                result.success(null)
                            }
                        }

                        override fun onFailure(e: Exception) {
                            runOnUiThread {
                                // The exception message is passed as the error code, with no
                                // message or details.
                                result.error(e.message, null, null)
                            }
                        }

                        override fun onProgress(ossObjectKey: String, currentSize: Long, totalSize: Long) {

                        }

                    })
                }
                "downloadOssFile" -> {
                    val ossObjectKey = call.argument<String>("ossObjectKey")!!
                    val downloadPath = call.argument<String>("downloadPath")!!
                    // Optional argument; when it is absent, progress reporting is off.
                    val listenProgress = call.argument<Boolean>("listenProgress")
                    // On success, the call is answered with the file path reported by the manager.
                    ossManager.download(ossObjectKey, downloadPath, listenProgress ?: false, object : OssCompleteListener {
                        override fun onSuccess(filePath: String) {
                            runOnUiThread {
                                result.success(filePath)
                            }
                        }

                        override fun onFailure(e: Exception) {
                            runOnUiThread {
                                // The error code is an empty string, and the exception text goes
                                // in the message.
                                result.error("", e.message, null)
                            }
                        }

                        override fun onProgress(ossObjectKey: String, currentSize: Long, totalSize: Long) {
                            runOnUiThread {
                                // Progress is sent as a map, for example currentSize 512 and
                                // totalSize 2048 when a quarter of the file has arrived. It is
                                // keyed by object so Dart can tell apart downloads running at the
                                // same time.
                                ossChannel.invokeMethod("onDownloadProgress", mapOf(
                                        "ossObjectKey" to ossObjectKey,
                                        "currentSize" to currentSize,
                                        "totalSize" to totalSize
                                ))
                            }
                        }
                    })
                }
            }
        }

        upgradeChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "installApk" -> {
                    // A missing path becomes an empty string instead of throwing. The call reports
                    // success as soon as AppUtil.install returns.
                    val apkPath = call.argument<String>("apkPath") ?: ""
                    AppUtil.install(this, apkPath)
                    result.success(null)
                }
            }
        }

        encryptChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "encrypt" -> {
                    val key = call.argument<String>("key")!!
                    val data = call.argument<String>("data")!!
                    // Encryption runs on the calling thread, and its return value is the channel
                    // result.
                    result.success(AesUtil.encrypt(key, data))
                }
                "decrypt" -> {
                    val key = call.argument<String>("key")!!
                    val data = call.argument<String>("data")!!
                    result.success(AesUtil.decrypt(key, data))
                }
                else -> {
                    // Of the five handlers, only this channel answers unknown method names with
                    // notImplemented. The other handlers leave such calls unanswered.
                    result.notImplemented()
                }
            }
        }
    }

}
