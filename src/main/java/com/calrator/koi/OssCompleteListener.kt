/*
 * Receives progress, success with a path or key, or failure for one OSS transfer.
 */
package com.calrator.koi

interface OssCompleteListener {

    fun onProgress(ossObjectKey: String, currentSize: Long, totalSize: Long)
    fun onSuccess(filePath: String)
    fun onFailure(e: Exception)
}
