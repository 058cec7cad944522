package co.com.nornevan.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import co.com.nornevan.main.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the host's part of starting the app. It launches the app through its launcher
 * intent, follows the screens it opens until one stays, prints which screen that is and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppScreens() {

    @Test
    fun start() {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        while (true) {
            var intent = shadowOf(app).nextStartedActivity
            runCatching { waitUntil(10) { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null } }
            val next = intent ?: break
            @Suppress("UNCHECKED_CAST")
            screen = start(Class.forName(next.component!!.className) as Class<Activity>, next)
        }
        println("First screen: ${screen.javaClass.name}")
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/first-screen.png")
    }
}
