/*
 * Robolectric tests of the base screen's behaviour against the stub LMS server: the notification
 * badge and centre, the offline banner with tasks replayed after reconnecting, the idle-time
 * warning, and the audio recorder. Before each test the server starts, a user signs in and an
 * ObservableTask runs through Lms; after each test the server is reset. The tests poll with
 * idleMainUntil until the server state or the views show the expected change.
 */
package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Notification
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity
import com.draledex.lib.ui.notification.NotificationActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    /** A screen on the base activity, with the app bar the base looks for. */
    open class Screen : MyAbstractActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The content is a CoordinatorLayout with id rl_app_bar that holds one plain view with
            // id bar_layout; the screen has nothing else.
            setContentView(CoordinatorLayout(this).apply {
                id = R.id.rl_app_bar
                addView(View(context).apply { id = R.id.bar_layout })
            })
        }

        override fun getPageNameForAnalytics() = "test_screen"
        override fun isConnected() {}
        override fun notConnected() {}
        override fun userDataUpdated() {}
    }

    private lateinit var server: LmsServer
    private val context get() = Lms.context
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.run { ObservableTask(context, 19, null, null) }
        // The screens bind the real-time service; RealTimeTest runs it.
        Lms.withoutRealTime()
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Advances the main looper's clock by the given time and runs everything that falls due; 500
     * ms by default.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun badgeCountsTheUnreadNotificationsAndOpensTheCentre() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        idle()

        val badge = screen.window.decorView.findViewById<TextView>(R.id.tv_nb_notif)
        // The badge text and the count of unopened notifications must both be 2. The click goes to
        // the badge's parent, which must open the notification centre.
        assertEquals("2", badge.text.toString())
        assertEquals(2, Notification.Notifications.getNumberOfNotificationNotOpen())
        (badge.parent as View).performClick()
        assertEquals(NotificationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    private fun centreRows(): RecyclerView {
        val centre = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Polls in 100 ms steps until the list holds three rows.
        idleMainUntil { idle(100); centre.findViewById<RecyclerView>(R.id.notification_list)?.childCount == 3 }
        return centre.findViewById(R.id.notification_list)
    }

    /**
     * Finds the single row with exactly this title and a message that starts with the given text;
     * single fails when no row or several rows match.
     */
    private fun RecyclerView.row(title: String, message: String): View = (0 until childCount).map { getChildAt(it) }.single {
        it.findViewById<TextView>(R.id.notification_title).text == title &&
            it.findViewById<TextView>(R.id.notification_message).text.startsWith(message)
    }

    /**
     * Parses the server's notification list and returns the single entry with the given id.
     */
    private fun serverNotification(id: Int) = JsonParser.parseString(server.state.notifications(101)).asJsonArray
        .map { it.asJsonObject }.single { it["notificationId"].asInt == id }

    @Test
    fun centreOpensANotificationMarkingItReadAndDeletesAnother() {
        val list = centreRows()
        list.row("Forum", "Bruno").performClick()
        // Opening a row must set its readDate on the server, and the started activity must carry
        // the notification's type and target id.
        idleMainUntil { !serverNotification(1)["readDate"].isJsonNull }
        val opened = shadowOf(list.context as Activity).nextStartedActivity
        assertEquals("FORUM_COMMENT", opened.getStringExtra("type"))
        assertEquals("4001", opened.getStringExtra("targetId"))

        val third = serverNotification(3)
        // A fresh centre is built for the delete, and the row is found by the server's own title
        // and message; the wait ends once the server no longer lists notification 3.
        centreRows().row(third["title"].asString, third["message"].asString).findViewById<View>(R.id.notification_delete).performClick()
        idleMainUntil { JsonParser.parseString(server.state.notifications(101)).asJsonArray.none { it.asJsonObject["notificationId"].asInt == 3 } }
    }

    @Test
    fun offlineBannerComesAndGoesAndFailedTasksAreReplayedOnReconnect() {
        // The screen is built offline and must show the network warning. The task run while the
        // server is stopped is the one expected to be replayed.
        Lms.network(online = false)
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertNotNull(screen.findViewById(R.id.container_warning_about_network))
        LmsServer.stop()
        Lms.run { ObservableTask(context, 15, "[10001]", "") }

        Lms.network(online = true)
        LmsServer.start()
        // The connectivity broadcast tells the screen the network is back, and the banner must
        // then be gone.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(1500)
        assertNull(screen.findViewById(R.id.container_warning_about_network))
        // Each poll runs another task through Lms and reads resource 10001, and the wait ends once
        // its progress is 50.
        idleMainUntil {
            Lms.run { ObservableTask(context, 4, null, null) }
            Resource.getResourceWithId(context.contentResolver, "10001", false).mProgress == 50
        }
    }

    @Test
    fun ninetyIdleMinutesShowTheWarningAndStopTheSessionTime() {
        Robolectric.buildActivity(Screen::class.java).setup()
        // After 89 idle minutes no dialog may show; two more minutes, passing 90, must bring the
        // warning with its cancel button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))

        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        assertNotNull(warning.findViewById(R.id.cancel_disconnect))
        // Passing the limit must also leave a stored preference whose text contains a time field.
        assertTrue(prefs.getString("trackink.global.sum", "")!!.contains("\"time\""))
    }

    @Test
    fun audioRecorderRecordsStopsAndSendsTheFileBack() {
        // External storage is marked as mounted before the recorder starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val controller = Robolectric.buildActivity(AudioRecorderActivity::class.java).setup()
        val recorder = controller.get()
        val record = recorder.findViewById<TextView>(R.id.start_recording)
        // The first click must turn the button into a stop button; the second ends the recording
        // and shows the attached-audio layout.
        record.performClick()
        assertEquals(recorder.getString(R.string.stop_recording), record.text)
        record.performClick()
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.tv_attached_audio_comment_layout).visibility)

        // Sending must finish the activity with RESULT_OK and a file uri ending in audio_, then
        // digits, then .webm.
        recorder.findViewById<View>(R.id.send_audio).performClick()
        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        assertTrue(shadowOf(recorder).resultIntent.data.toString().matches(Regex("file:///.*audio_\\d+\\.webm")))
    }
}
