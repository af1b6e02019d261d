/*
 * Receives the outcome of an evaluation request: a result string, or an error code and message,
 * each tagged with its request type.
 */
package com.calrator.koi

interface EvaluationResultListener {

    fun onEvalResult(requestType: String, evalResult: String)

    fun onEvalError(requestType: String, errorCode: Int, errorMessage: String)
}
