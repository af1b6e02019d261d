/*
 * Runs English speech scoring through a SingEngine instance. Every engine call is queued on one
 * single-thread executor, so init, start, stop and release run in call order and never overlap.
 * init registers the engine's callbacks and sets it up for cloud scoring of WAV audio. start
 * builds a per-request JSON config from the request type and text, then starts the engine in one
 * of two modes chosen by outSource. The callbacks forward each result or error to the
 * EvaluationResultListener, tagged with the request type of the latest start.
 */
package com.calrator.koi

import android.content.Context
import com.constraint.AudioTypeEnum
import com.constraint.CoreProvideTypeEnum
import com.constraint.ResultBody
import com.xs.SingEngine
import com.xs.impl.ResultListener
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class SingSoundEngine(context: Context) {


    private val mEngine = SingEngine.newInstance(context)

    /**
     * With one thread, tasks run one at a time in submission order, so a start queued after init
     * always finds the engine already created.
     */
    private val workerThread = Executors.newFixedThreadPool(1)

    /**
     * Read by the engine's callbacks through a safe call, so results that arrive while no listener
     * is set are dropped.
     */
    private var resultListener: EvaluationResultListener? = null

    /**
     * Holds the type of the latest start, which the callbacks attach to every result or error; it
     * stays null until the first start runs.
     */
    private var requestType: String? = null

    fun init(appKey: String, secretKey: String) {

        workerThread.execute(object : Runnable {
            override fun run() {
                mEngine.setListener(object : ResultListener {
                    override fun onBegin() {}

                    override fun onRecordStop() {}

                    override fun onUpdateVolume(volume: Int) {}

                    override fun onPlayCompeleted() {}

                    // Only the nested result object is passed on, serialized as a JSON string.
                    override fun onResult(result: JSONObject?) {
                        if (result != null) {
                            resultListener?.onEvalResult(
                                requestType!!,
                                result.getJSONObject("result").toString()
                            )

                        }
                    }

                    override fun onEnd(error: ResultBody?) {
                        // Any end whose message is not exactly success counts as an error,
                        // including a null body; a null body is reported with code -1 and an empty
                        // message.
                        if (error?.message != "success") {
                            resultListener?.onEvalError(
                                requestType!!,
                                error?.code ?: -1,
                                error?.message ?: ""
                            )
                        }
                    }

                    override fun onRecordingBuffer(data: ByteArray, length: Int) {}

                    override fun onRecordLengthOut() {}

                    override fun onBackVadTimeOut() {}

                    override fun onReady() {}

                    override fun onFrontVadTimeOut() {}
                })
                mEngine.setAudioType(AudioTypeEnum.WAV)
                mEngine.setServerType(CoreProvideTypeEnum.CLOUD)
                mEngine.setLogLevel(4)
                mEngine.disableVolume()
                mEngine.setOpenVad(false, null)
                val cfgnew = mEngine.buildInitJson(appKey, secretKey)
                mEngine.setNewCfg(cfgnew)
                mEngine.createEngine()
            }

        })

    }

    fun start(
        userId: String,
        requestType: String,
        content: String,
        audioPath: String,
        outSource: Boolean,
        warrantId: String,
        expiredAt: Long
    ) {
        workerThread.execute(object : Runnable {
            override fun run() {
                // Authorization is set on every start, so each request can carry its own warrant
                // and expiry.
                mEngine.setAuthInfo(warrantId, expiredAt)

                // With outSource false the engine gets audioPath through setWavPath and is then
                // started with start(); with it true the same path goes to startWithPCM.
                if (!outSource) {
                    mEngine.setWavPath(audioPath)
                }

                // Stored before the engine starts, so callbacks for this request already see its
                // type.
                this@SingSoundEngine.requestType = requestType

                val startcfg = JSONObject()
                // An unknown type gives an empty coreType; rank and accent are sent for every
                // type.
                startcfg.put("coreType", getCoreType(requestType))
                startcfg.put("refText", content)
                startcfg.put("rank", 100)
                startcfg.put("accent", "am")
                // For example, retell drops refText and sends the content as the single entry of
                // both lm and points, while paragraph keeps only the common fields.
                when (requestType) {
                    "word", "sentence" -> {
                        startcfg.put("phdet", 1)
                        startcfg.put("rateScale", 1.05f)
                    }
                    "retell" -> {
                        startcfg.remove("refText")
                        val lmArray = JSONArray()
                        val lmObject = JSONObject()
                        lmObject.put("text", content)
                        lmArray.put(lmObject)
                        startcfg.put("lm", lmArray)

                        val pointsArray = JSONArray()
                        val pointObject = JSONObject()
                        pointObject.put("text", content)
                        pointsArray.put(pointObject)
                        startcfg.put("points", pointsArray)
                    }
                }
                val startcfgnew = mEngine.buildStartJson(userId, startcfg)
                mEngine.setStartCfg(startcfgnew)
                if (outSource) {
                    mEngine.startWithPCM(audioPath)
                } else {
                    mEngine.start()
                }
            }
        })

    }

    /**
     * 获取测评类型
     * @param requestType:测评类型
     *
     */
    private fun getCoreType(requestType: String): String {
        return when (requestType) {
            "word" -> "en.word.score"
            "sentence" -> "en.sent.score"
            "paragraph" -> "en.pred.score"
            "retell" -> "en.retell.score"
            else -> ""
        }
    }

    /**
     * 停止测评
     */
    fun stop() {
        // Queued behind any pending start, so it cannot run before that start has been issued.
        workerThread.execute { mEngine.stop() }
    }

    /**
     * 释放测评引擎及其工作线程
     */
    fun release() {
        // delete is queued before shutdown and still runs; anything submitted after release is
        // rejected by the executor.
        workerThread.execute { mEngine.delete() }
        workerThread.shutdown()
    }

    /**
     * 设置测评监听器
     */
    fun setEvaluationResultListener(listener: EvaluationResultListener) {
        // A plain field write, not queued, so it applies at once to later callbacks.
        this.resultListener = listener
    }
}
