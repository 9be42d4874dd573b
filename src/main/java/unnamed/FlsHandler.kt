package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

typealias FloatingLicense = FloatingLicenseKey

/**
 * The Floating License Server's seats: leases, heartbeats and releases, answered as text lines
 * (`FLS_ID=<id>` for a held seat). A seat not renewed within [LEASE_MILLIS] is free again.
 */
object FloatingSeats {
    const val LEASE_MILLIS = 10 * 60_000L

    private val nextId = AtomicLong(1)
    private val sessions = ConcurrentHashMap<String, Pair<String, Long>>()

    @Synchronized
    fun answer(form: Map<String, String>, quantity: Int, now: Long = System.currentTimeMillis()): String {
        sessions.entries.removeIf { now - it.value.second > LEASE_MILLIS }
        val id = form["FLS_ID"]
        return when {
            form["UNREGISTER"] == "true" && id != null -> { sessions.remove(id); "RELEASED" }
            id != null -> sessions[id]?.let { sessions[id] = it.first to now; "FLS_ID=$id" } ?: "NO_LICENSE: session $id is not held"
            form["INFO"] == "true" || form["LOG"] == "true" -> info(quantity)
            form["USER_NAME"] != null && sessions.size < quantity ->
                nextId.getAndIncrement().toString().also { sessions[it] = form.getValue("USER_NAME") to now }.let { "FLS_ID=$it" }
            form["USER_NAME"] != null -> "NO_LICENSE: all $quantity seats are in use"
            else -> "BAD_REQUEST"
        }
    }

    fun info(quantity: Int) = "SEATS=$quantity\nIN_USE=${sessions.size}\n" + sessions.entries.joinToString("\n") { "SESSION=${it.key} USER=${it.value.first}" }
}

private fun quantity() = (LicenseInfo.findLicense() as? FloatingLicense)?.quantity ?: 0

private fun HttpExchange.reply(text: String) {
    val bytes = text.toByteArray(Charsets.UTF_8)
    responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

/** POST /fls: a form of USER_NAME, FLS_ID, UNREGISTER, INFO, LOG. */
class FlsHandler : HttpHandler {
    override fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readAllBytes().toString(Charsets.UTF_8).split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        exchange.reply(FloatingSeats.answer(form, quantity()))
    }
}

/** GET /live, /read: the seats and who holds them. */
class LiveReadHandler : HttpHandler {
    override fun handle(exchange: HttpExchange) = exchange.reply(FloatingSeats.info(quantity()))
}

/** The running Floating License Server of this program, if any. */
object LicenseServerHolder {
    @Volatile
    var server: com.sun.net.httpserver.HttpServer? = null
        private set

    fun register(server: com.sun.net.httpserver.HttpServer) {
        this.server?.stop(0)
        this.server = server
    }
}
