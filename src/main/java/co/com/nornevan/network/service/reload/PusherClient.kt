/*
 * Waits on a Pusher channel for one event and decodes its data with Gson into the requested type,
 * turning Pusher callbacks into suspending calls. connectPusher resumes once the connection
 * reaches CONNECTED, and at that point it starts the shared countdown timer. subscribePusher then
 * resumes with the decoded event body, or with null if the timer finishes first. The timer is the
 * shared state: an event cancels it and disconnects, while its finish disconnects and runs
 * onTimeout.
 */
package co.com.nornevan.network.service.reload

import android.os.CountDownTimer
import com.google.gson.Gson
import com.pusher.client.Pusher
import com.pusher.client.channel.Channel
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.KoinComponent
import org.koin.core.inject

internal class PusherClient(timeoutInSeconds: Long = 10) : KoinComponent {
    val pusher: Pusher by inject()
    private var connectionEventListener: ConnectionEventListener? = null
    /**
     * Run when the timer ends, to end a wait for a channel event with no event.
     */
    var onTimeout: () -> Unit = {}
    /**
     * Runs once for the whole timeoutInSeconds, so the default of 10 gives 10000 ms; ticks every
     * ten seconds are ignored.
     */
    val countDown: CountDownTimer = object : CountDownTimer(
        TimeUnit.SECONDS.toMillis(timeoutInSeconds),
        TimeUnit.SECONDS.toMillis(10)
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // do nothing
        }

        override fun onFinish() {
            pusher.disconnect()
            onTimeout()
        }
    }

    private fun getEventListener(cont: CancellableContinuation<Boolean>) =
        object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange?) {
                // The timer starts on connection, so the timeout counts from connecting, not from
                // subscribing.
                if (change?.currentState == ConnectionState.CONNECTED) {
                    countDown.start()
                    if (cont.isActive)
                        cont.resume(true)
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
                countDown.cancel()
                if (cont.isActive)
                    // The listener's exception, which may be null, becomes the cause of a new
                    // Throwable.
                    cont.resumeWithException(Throwable(e))
            }
        }

    suspend fun connectPusher(): Boolean {
        return suspendCancellableCoroutine { cont ->
            // Each call's listener resumes that call's continuation.
            val listener = getEventListener(cont).also {
                connectionEventListener = it
            }
            pusher.connect(listener)
        }
    }

    suspend inline fun <reified T> subscribePusher(channelName: String): T? {
        return suspendCancellableCoroutine { cont ->
            // With no event before the timer ends, the result is null.
            onTimeout = { if (cont.isActive) cont.resume(null) }
            // Drops any earlier subscription to this channel before subscribing again.
            pusher.unsubscribe(channelName)
            val channel: Channel = pusher.subscribe(channelName)
            // The event name bound is the channel name itself.
            channel.bind(
                channelName,
                object : SubscriptionEventListener {
                    override fun onEvent(channel: String?, event: String?, data: String?) {
                        countDown.cancel()
                        pusher.disconnect()
                        val gson = Gson()
                        // Reified T gives Gson the target class at runtime.
                        val body = gson.fromJson(data, T::class.java)
                        if (cont.isActive)
                            cont.resume(body)
                    }
                }
            )
        }
    }

    /**
     * Cancelling the timer does not run onFinish, so onTimeout is not called here.
     */
    fun cancel() {
        pusher.disconnect()
        countDown.cancel()
    }
}
