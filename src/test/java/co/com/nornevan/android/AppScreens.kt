package co.com.nornevan.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import co.com.nornevan.network.BuildConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.squareup.picasso.PicassoProvider
import stubs.host.CameraDevice
import stubs.server.ReplacementServer
import java.net.URI

/**
 * The app as its host runs it: the real MoniApplication under Robolectric, against the replacement server
 * (stubs/server) started on the address and ports the build's settings give the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppScreens {

    val app: MoniApplication get() = RuntimeEnvironment.getApplication() as MoniApplication

    @Before
    fun startServer() {
        System.setProperty("server.port", URI(BuildConfig.BASE_URL_API).port.toString())
        System.setProperty("pusher.port", BuildConfig.PUSHER_PORT.toString())
        ReplacementServer.start()
    }

    /**
     * The host's part of starting the app, as a device does: its camera is listed, and the content providers of
     * its manifest (Picasso's) are created, which Robolectric does only on request.
     */
    @Before
    fun startHost() {
        CameraDevice.connect()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /** Runs the main looper until [done] holds, while the app's network calls go on in their threads. */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("Condition not met within $seconds s")
            Thread.sleep(50)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the next screen the app starts and shows it, as the system would. */
    fun <T : Activity> next(type: Class<T>, seconds: Int = 15): T = nextController(type, seconds).get()

    /** The same, keeping the screen's controller, to rotate it as a device would ([ActivityController.recreate]). */
    fun <T : Activity> nextController(type: Class<T>, seconds: Int = 15): ActivityController<T> {
        var intent: Intent? = null
        waitUntil(seconds) { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The launcher intent, as the home screen of the device would send it. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}
