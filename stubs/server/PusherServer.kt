// Replacement of the Pusher service the app listens to (a stand-in: the real service cannot be had here).
// It speaks the Pusher protocol 5 as pusher-java-client 1.8 uses it, over plain WebSocket: connection
// established, subscribe / unsubscribe of public channels, ping / pong, and events published by the
// replacement back end. An event for a channel nobody has subscribed yet waits (up to 15 s) for the
// first subscriber, since the app may subscribe only after the request that causes the event.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pusher.java_websocket.WebSocket
import com.pusher.java_websocket.handshake.ClientHandshake
import com.pusher.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PusherServer(address: InetSocketAddress) : WebSocketServer(address) {
    private val channels = ConcurrentHashMap<WebSocket, MutableSet<String>>()
    private val waiting = mutableListOf<Triple<String, String, Long>>()
    private val sockets = AtomicInteger()

    private fun message(event: String, channel: String?, data: Map<String, Any?>): String =
        gson.toJson(linkedMapOf("event" to event, "channel" to channel, "data" to gson.toJson(data)).filterValues { it != null })

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        channels[conn] = ConcurrentHashMap.newKeySet()
        log("pusher: open ${handshake.resourceDescriptor}")
        conn.send(message("pusher:connection_established", null,
            mapOf("socket_id" to "${sockets.incrementAndGet()}.${(1000..9999).random()}", "activity_timeout" to 120)))
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val json = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { return }
        val data = json.get("data")?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        val channel = (data as? JsonObject)?.get("channel")?.asString
        when (json.get("event")?.asString) {
            "pusher:ping" -> conn.send(message("pusher:pong", null, emptyMap()))
            "pusher:subscribe" -> if (channel != null) {
                log("pusher: subscribe $channel")
                conn.send(message("pusher_internal:subscription_succeeded", channel, emptyMap()))
                val due = synchronized(waiting) {
                    channels[conn]?.add(channel)
                    waiting.removeIf { System.currentTimeMillis() - it.third > 15_000 }
                    waiting.filter { it.first == channel }.also { waiting.removeAll(it) }
                }
                due.forEach { log("pusher: deliver ${it.second}"); conn.send(it.second) }
            }
            "pusher:unsubscribe" -> if (channel != null) channels[conn]?.remove(channel)
        }
    }

    /** Publishes an event whose name is the channel name, as the app binds it. */
    fun publish(channel: String, data: Map<String, Any?>) {
        val msg = message(channel, channel, data)
        val open = synchronized(waiting) {
            channels.filter { it.value.contains(channel) && it.key.isOpen }.keys.also {
                if (it.isEmpty()) waiting.add(Triple(channel, msg, System.currentTimeMillis()))
            }
        }
        if (open.isEmpty()) {
            log("pusher: hold until subscribed $msg")
        } else {
            log("pusher: publish $msg")
            open.forEach { it.send(msg) }
        }
    }

    /** Stops; the library leaves its selector open, which keeps the port bound, so it is closed here too. */
    fun shutDown() {
        stop(1000)
        runCatching { (WebSocketServer::class.java.getDeclaredField("selector").apply { isAccessible = true }.get(this) as Selector).close() }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        channels.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        log("pusher: error $ex")
    }
}
