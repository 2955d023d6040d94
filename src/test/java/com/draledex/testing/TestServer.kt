package com.draledex.testing

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An HTTP server on the loopback for one test, answering through [handler].
 */
class TestServer(private val handler: (Request) -> Pair<Int, String>) : java.io.Closeable {

    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray) {
        val text: String get() = String(body, Charsets.UTF_8)
    }

    val requests = CopyOnWriteArrayList<Request>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val request = Request(
                exchange.requestMethod,
                exchange.requestURI.toString(),
                exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() },
                exchange.requestBody.readBytes()
            )
            requests.add(request)
            val (code, body) = handler(request)
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}

/**
 * Runs the main looper until [done] holds, for work that ends on other threads.
 */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The texts of the view [id] in the rows on screen, for the rows that have one. */
fun androidx.recyclerview.widget.RecyclerView.texts(id: Int) =
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<android.widget.TextView?>(id)?.text?.toString() }

/** The first row on screen whose view [id] reads [text]. */
fun androidx.recyclerview.widget.RecyclerView.row(id: Int, text: String) =
    (0 until childCount).map { getChildAt(it) }.first { it.findViewById<android.widget.TextView?>(id)?.text?.toString() == text }
