package com.draledex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.studilib.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host does: the LMS server replacement from its seed, the manifest's
 * launcher activity, the seeded student's login through the form, then the main screen, saved as
 * target/screenshots/launch.png. Run with `mvn test -Dtest=LaunchApp` (left out of the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launch() {
        Lms.startServer()
        val app = Lms.context as android.app.Application
        // The downloads' service is bound as the app binds it.
        Lms.bindDownloads()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        idle(1500)
        splash.findViewById<EditText>(R.id.userMail).setText("alice.martin@ecole.example")
        splash.findViewById<EditText>(R.id.userPass).setText("Azerty123!")
        splash.findViewById<View>(R.id.login_button_mail).performClick()
        var next: Intent? = null
        idleMainUntil(30_000) { idle(200); next = shadowOf(splash).nextStartedActivity; next != null }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).create().start().postCreate(null)
        // The real-time service starts for the signed-in user as the main screen binds it on resuming, as on a device:
        // the screen takes its binder, then the service connects to the hub and brings its first news.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val realTime = Lms.bindRealTime(connect = false)
        val main = screen.resume().visible().topActivityResumed(true).get()
        realTime.create().bind()
        val connected = { main.window.decorView.findViewById<android.widget.TextView?>(R.id.tv_connected_users)?.text?.toString() }
        idleMainUntil(10_000) { idle(100); connected() == "1" }
        idle(3000)

        val decor = main.window.decorView
        val screenshot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screenshot))
        val file = File(System.getProperty("screenshot.dir") ?: "target/screenshots", "launch.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("On screen: ${main.javaClass.simpleName} (${decor.width}x${decor.height}), title \"${main.title}\", " +
            "users connected: ${connected()}; screenshot: ${file.absolutePath}")
    }
}
