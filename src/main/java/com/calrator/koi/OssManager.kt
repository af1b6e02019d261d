/*
 * Wraps an Alibaba Cloud OSS client for asynchronous download and upload of objects in one bucket.
 * init must run first: it stores the bucket name and builds the client with credentials fetched
 * from an STS server. Until then, download and upload report an IllegalStateException through the
 * listener instead of sending a request. Both transfers go through the SDK's async calls, so their
 * outcome arrives later through the OssCompleteListener rather than as a return value.
 */
package com.calrator.koi

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.File
import java.io.FileOutputStream

class OssManager {

    /**
     * Stays null until init runs; download and upload test it to detect a missing init.
     */
    private var ossClient: OSSClient? = null
    /**
     * Being lateinit, reading it before init throws; init sets it before ossClient, so a non-null
     * client means the bucket name is already set.
     */
    private lateinit var bucketName: String

    /**
     * 初始化OSS上传组件，需要初始化服务端集成的 sts server，获取上传信息
     * @param endPoint：oss存储的地域节点
     * @param stsServer：服务端地址
     * @param bucketName：bucket名称
     */
    fun init(
        context: Context,
        endPoint: String,
        stsServer: String,
        bucketName: String
    ) {
        this.bucketName = bucketName
        // 凭证由 stsServer 提供
        val credentialProvider = OSSAuthCredentialsProvider(stsServer)
        // Uses the application context so the long-lived client does not keep an Activity alive.
        ossClient = OSSClient(context.applicationContext, endPoint, credentialProvider)
    }

    /**
     * 下载文件到本地路径中
     * @param ossObjectKey OSS 上文件的路径
     * @param downloadPath 下载到本地文件的路径
     * @param listenProgress 是否监听下载进度
     * @param completeListener 下载完成回调
     */
    fun download(
        ossObjectKey: String,
        downloadPath: String,
        listenProgress: Boolean,
        completeListener: OssCompleteListener
    ) {

        if (ossClient == null) {
            completeListener.onFailure(IllegalStateException("Call init first"))
            return
        }

        val getObject = GetObjectRequest(bucketName, ossObjectKey)

        // Each progress update carries the object key, so one listener can tell several downloads
        // apart.
        if (listenProgress) {
            getObject.setProgressListener(
                OSSProgressCallback { _, currentSize, totalSize ->
                    completeListener.onProgress(
                        ossObjectKey,
                        currentSize,
                        totalSize
                    )
                })
        }

        ossClient?.asyncGetObject(getObject, object :
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                try {
                    // Any existing file at the path is replaced; a missing parent directory makes
                    // createNewFile throw, and that error reaches onFailure through the catch.
                    val file = File(downloadPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                    val outputStream = FileOutputStream(file)
                    // use closes both the response stream and the file, even when copying fails
                    // partway.
                    result.objectContent.use { input ->
                        outputStream.use { output ->
                            input.copyTo(output)
                        }
                    }
                    completeListener.onSuccess(downloadPath)
                } catch (e: Exception) {
                    completeListener.onFailure(e)
                }
            }

            override fun onFailure(
                request: GetObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Prefers the client-side error and otherwise reports the server's error.
                completeListener.onFailure(clientException ?: serviceException!!)
            }
        })
    }

    /**
     * 上传文件到oss指定路径
     * @param ossObjectKey oss路径
     * @param uploadFilePath 上传文件实际的路径
     * @param uploadListener 上传结果回调
     */
    fun upload(ossObjectKey: String, uploadFilePath: String, uploadListener: OssCompleteListener) {

        if (ossClient == null) {
            uploadListener.onFailure(IllegalStateException("Call init first"))
            return
        }

        // The request names the local file by path and the bucket set in init.
        val putObject =
            PutObjectRequest(bucketName, ossObjectKey, uploadFilePath)

        ossClient?.asyncPutObject(putObject, object :
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Success reports the OSS object key rather than the local path, even though the
                // listener calls this parameter filePath.
                uploadListener.onSuccess(ossObjectKey)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                uploadListener.onFailure(clientException ?: serviceException!!)
            }
        })
    }
}
