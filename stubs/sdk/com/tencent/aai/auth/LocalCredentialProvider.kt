// Stand-in for Tencent's realtime speech recognition SDK (not served by any registry here): holds the
// secret key that would sign requests to the cloud service.
package com.tencent.aai.auth

class LocalCredentialProvider(val secretKey: String)
