// Replacement of the app's REST back end and of its Pusher service: a stand-in, because the real back
// end cannot be had here. It keeps everything in memory, seeded from stubs/server/seed.json, and does
// the work itself (accounts, tokens, verification PINs, scoring, loans, recharges, memberships).
// Settings (system properties): server.host (127.0.0.1), server.port (8089), pusher.port (8090),
// min.app.version (1.07), server.clock.offset.days (0, moves the back end's clock), seed.file (the seed file; else the class path resource stubs/server/seed.json,
// else stubs/server/seed.json under the working directory).
// The mails and SMS it would send (recovery keys, PINs) are printed to stdout and kept in `outbox`.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

fun main() {
    ReplacementServer.start()
    Runtime.getRuntime().addShutdownHook(Thread { ReplacementServer.stop() })
    Thread.currentThread().join()
}

/**
 * Starts and stops the replacement in this JVM; both calls are idempotent, also across class loaders
 * (e.g. a Robolectric sandbox and the plain test class path): the running instance is noted in the
 * system properties, as is the outbox.
 */
object ReplacementServer {
    val host: String get() = System.getProperty("server.host", "127.0.0.1")
    val restPort: Int get() = System.getProperty("server.port", "8089").toInt()
    val pusherPort: Int get() = System.getProperty("pusher.port", "8090").toInt()
    val minAppVersion: String get() = System.getProperty("min.app.version", "1.07")

    private const val RUNNING = "stubs.server.running"

    /** Every mail and SMS sent since start, oldest first: maps with channel (mail/sms), to, text, code. */
    @Suppress("UNCHECKED_CAST")
    val outbox: MutableList<Map<String, String>>
        get() = System.getProperties().computeIfAbsent("stubs.server.outbox") {
            java.util.Collections.synchronizedList(mutableListOf<Map<String, String>>())
        } as MutableList<Map<String, String>>

    private var http: HttpServer? = null
    private var httpPool: ExecutorService? = null
    internal var pusher: PusherServer? = null
    internal var timer: ScheduledExecutorService? = null
    internal var backend: Backend? = null

    @Synchronized
    fun start() {
        if (System.getProperties()[RUNNING] != null) return
        val daemons = ThreadFactory { r -> Thread(r, "replacement-server").apply { isDaemon = true } }
        try {
            timer = Executors.newSingleThreadScheduledExecutor(daemons)
            outbox.clear()
            val b = Backend(loadSeed())
            backend = b
            val router = Router(routes(b))
            pusher = PusherServer(InetSocketAddress(host, pusherPort)).also { it.start() }
            httpPool = Executors.newFixedThreadPool(4, daemons)
            http = HttpServer.create(InetSocketAddress(host, restPort), 0).apply {
                createContext("/") { ex -> router.handle(ex, b) }
                executor = httpPool
                start()
            }
        } catch (e: Exception) {
            shutDown()
            throw e
        }
        System.getProperties()[RUNNING] = Runnable { shutDown() }
        log("REST on http://$host:$restPort/  Pusher on ws://$host:$pusherPort/  min app version $minAppVersion")
    }

    @Synchronized
    fun stop() {
        (System.getProperties().remove(RUNNING) as? Runnable)?.run()
    }

    @Synchronized
    private fun shutDown() {
        http?.stop(0)
        http = null
        httpPool?.shutdownNow()
        httpPool = null
        pusher?.shutDown()
        pusher = null
        timer?.shutdownNow()
        timer = null
        backend = null
    }

    /** The last key or PIN sent to an address or phone number, if any. */
    fun lastCode(to: String): String? = outbox.let { box -> synchronized(box) { box.lastOrNull { it["to"].equals(to, true) }?.get("code") } }

    internal fun later(millis: Long, job: () -> Unit) {
        timer?.schedule({
            try { backend?.let { b -> synchronized(b) { job() } } } catch (e: Exception) { e.printStackTrace() }
        }, millis, TimeUnit.MILLISECONDS)
    }

    private fun loadSeed(): JsonObject {
        val path = System.getProperty("seed.file")
        val text = if (path != null) File(path).readText()
            else ReplacementServer::class.java.getResource("seed.json")?.readText() ?: File("stubs/server/seed.json").readText()
        return JsonParser.parseString(text).asJsonObject
    }
}

private val clock = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
internal fun log(s: String) = println("[server ${LocalDateTime.now().format(clock)}] $s")

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** Ends a request with a status and a JSON body (e.g. 400 `{"field":["msg"]}`). */
class ApiError(val code: Int, val body: Any?) : RuntimeException()

fun bad(field: String, msg: String): Nothing = throw ApiError(400, mapOf(field to listOf(msg)))
fun notFound(): Nothing = throw ApiError(404, mapOf("detail" to "No encontrado."))

/** A reply other than 200 + JSON. */
class Reply(val code: Int, val body: Any? = null, val bytes: ByteArray? = null, val type: String = "application/json")

class Call(val ex: HttpExchange, val params: List<String>, val query: Map<String, String>, val body: JsonElement,
           val token: String?, val account: Account?) {
    val me: Account get() = account!!
    val host: String get() = ex.requestHeaders.getFirst("Host") ?: "${ReplacementServer.host}:${ReplacementServer.restPort}"
    private val obj: JsonObject? get() = if (body.isJsonObject) body.asJsonObject else null
    fun str(name: String): String? = obj?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    fun int(name: String): Int? = try { str(name)?.toDouble()?.toInt() } catch (e: NumberFormatException) { null }
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: bad(name, "Este campo es requerido.")
    fun needInt(name: String): Int = int(name) ?: bad(name, "Se requiere un número entero válido.")
    fun id(i: Int = 0): Int = params[i].toIntOrNull() ?: notFound()
}

class Route(val method: String, pattern: String, val public: Boolean, val handler: (Call) -> Any?) {
    val regex = Regex(pattern.trimStart('/').replace(Regex("\\{\\w+}"), "([^/]+)"))
}

class Router(private val routes: List<Route>) {
    fun handle(ex: HttpExchange, b: Backend) {
        val path = ex.requestURI.path.trimStart('/')
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        var reply: Reply
        var who = "-"
        try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonNull.INSTANCE else try { JsonParser.parseString(text) } catch (e: Exception) {
                throw ApiError(400, mapOf("detail" to "JSON inválido."))
            }
            val matches = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            val (route, m) = matches.firstOrNull { it.first.method == ex.requestMethod }
                ?: if (matches.isEmpty()) notFound() else throw ApiError(405, mapOf("detail" to "Método no permitido."))
            val header = ex.requestHeaders.getFirst("Authorization")
            val token = header?.takeIf { it.startsWith("JWT ") }?.substring(4)?.trim()
            reply = synchronized(b) {
                val account = token?.let { b.tokens.verify(it) }
                if (!route.public && account == null) throw ApiError(401, mapOf("detail" to
                    if (token == null) "Las credenciales de autenticación no se proveyeron." else "Token inválido o expirado."))
                who = account?.let { "user ${it.id}" } ?: "anonymous"
                when (val out = route.handler(Call(ex, m.groupValues.drop(1), query, body, token, account))) {
                    is Reply -> out
                    Unit, null -> Reply(200, emptyMap<String, Any>())
                    else -> Reply(200, out)
                }
            }
        } catch (e: ApiError) {
            reply = Reply(e.code, e.body)
        } catch (e: Exception) {
            e.printStackTrace()
            reply = Reply(500, mapOf("detail" to "Error interno: $e"))
        }
        val bytes = reply.bytes ?: reply.body?.let { gson.toJson(it).toByteArray() }
        log("${ex.requestMethod} ${ex.requestURI} ($who) -> ${reply.code}" +
            if (reply.code >= 400 && reply.bytes == null) " ${gson.toJson(reply.body)}" else "")
        ex.responseHeaders.add("Content-Type", if (reply.type.startsWith("application/json")) "application/json; charset=utf-8" else reply.type)
        if (bytes == null || reply.code == 204) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }
}
