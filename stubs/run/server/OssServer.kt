// Stand-in for Alibaba Cloud's OSS and STS servers (they can't be had here), on a loopback port.
// STS: GET /sts hands out fresh temporary credentials, in the JSON that the SDK's
// OSSAuthCredentialsProvider reads. Objects: PUT /bucket/key stores the body, GET sends it back, and a
// GET of a key that isn't there answers 404 with an OSS-style XML error; a request must carry a
// security token that /sts handed out. Signatures are not checked.
//   mvn -q exec:java [-Dexec.args=PORT]    (tests call start(0) for a free port)
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

fun start(port: Int): HttpServer {
    val objects = ConcurrentHashMap<String, ByteArray>()
    val tokens = ConcurrentHashMap.newKeySet<String>()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/sts") { exchange ->
        val token = UUID.randomUUID().toString()
        tokens += token
        val expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)
        exchange.send(200, "application/json", """{"StatusCode":200,"AccessKeyId":"STS.${UUID.randomUUID()}",
            |"AccessKeySecret":"${UUID.randomUUID()}","SecurityToken":"$token","Expiration":"$expiration"}""".trimMargin())
    }
    server.createContext("/") { exchange ->
        val key = exchange.requestURI.path
        val stored = objects[key]
        when {
            exchange.requestHeaders.getFirst("x-oss-security-token") !in tokens ->
                exchange.fail(403, "InvalidAccessKeyId", "The security token is not one that STS handed out.")
            exchange.requestMethod == "PUT" -> {
                objects[key] = exchange.requestBody.readBytes()
                exchange.send(200, null, "")
            }
            exchange.requestMethod != "GET" -> exchange.fail(405, "MethodNotAllowed", "Only PUT and GET are served.")
            stored == null -> exchange.fail(404, "NoSuchKey", "The specified key does not exist.")
            else -> exchange.send(200, "application/octet-stream", stored)
        }
    }
    server.start()
    return server
}

private fun HttpExchange.fail(status: Int, code: String, message: String) = send(status, "application/xml",
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message>" +
            "<RequestId>${UUID.randomUUID()}</RequestId></Error>")

private fun HttpExchange.send(status: Int, type: String?, body: Any) {
    val bytes = if (body is ByteArray) body else body.toString().toByteArray()
    type?.let { responseHeaders.add("Content-Type", it) }
    responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

fun main(args: Array<String>) {
    val port = start(args.firstOrNull()?.toInt() ?: 8600).address.port
    println("OSS stand-in: endPoint http://127.0.0.1:$port, stsServer http://127.0.0.1:$port/sts")
}
