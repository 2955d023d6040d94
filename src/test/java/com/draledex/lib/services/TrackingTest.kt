/*
 * Covers TrackerService, AlarmManagerBroadcastReceiver and UpdateDataJob. The tests check that
 * saved session times are summed and posted, that the away reminder is rescheduled, and that the
 * background job sends what is pending. Times are saved through MyTimer into preferences.
 * Unbinding the tracker or running the job posts them to the stub server, and the test reads them
 * back from the server's recorded requests. Alarms and notifications are read from Robolectric
 * shadows.
 */
package com.draledex.lib.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import com.draledex.lib.services.stats.AlarmManagerBroadcastReceiver
import com.draledex.lib.services.stats.TrackerService
import com.draledex.lib.services.stats.UpdateDataJob
import com.draledex.lib.utils.MyTimer
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    private lateinit var server: LmsServer
    private val context get() = Lms.context
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Flattens the time of every row across all global-tracking posts. One post with a single
     * 90000 row gives [90000].
     */
    private fun reportedTimes() = server.state.received("tracking.global").flatMap { report ->
        report.getAsJsonObject("body").getAsJsonArray("ReportRows").map { it.asJsonObject["time"].asLong }
    }

    @Test
    fun sessionTimesAreFoldedThenPostedWhenTheLastScreenLeaves() {
        // Two saved sessions, 60000 and 30000 ms, must be sent as one row of 90000.
        MyTimer.saveSessionTimer(60_000, context)
        MyTimer.saveSessionTimer(30_000, context)
        val tracker = Robolectric.buildService(TrackerService::class.java).create().get()
        // Binding and then unbinding acts as the last screen leaving.
        tracker.onBind(Intent())
        tracker.onUnbind(Intent())
        // The service waits five seconds for another screen before it sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        idleMainUntil(timeoutMs = 20_000) { reportedTimes().isNotEmpty() }
        assertEquals(listOf(90_000L), reportedTimes())
        // After sending, both the running sum and the pending array keys are removed.
        idleMainUntil { prefs.getString("trackink.global.sum", null) == null }
        assertNull(prefs.getString("tracking.global.json.array", null))
    }

    @Test
    fun theReminderComesAfterSevenThenFifteenThenThirtyDaysAndOpensTheApp() {
        // Each call schedules the next alarm. The delay is converted to whole days, and toDays
        // drops any remainder.
        val delays = (1..4).map {
            TrackerService.configAlarmAwayNotification(context)
            TimeUnit.MILLISECONDS.toDays(alarms.nextScheduledAlarm!!.triggerAtTime - SystemClock.elapsedRealtime())
        }
        // The delay grows from 7 to 15 to 30 days and then stays at 30.
        assertEquals(listOf(7L, 15L, 30L, 30L), delays)

        // Delivering the action directly shows exactly one notification, which opens the launch
        // activity.
        AlarmManagerBroadcastReceiver().onReceive(context, Intent("show_connect_notification"))
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component,
            shadowOf(notification.contentIntent).savedIntent.component)
    }

    @Test
    fun theSixHourJobSignsInAgainAndSendsWhatIsPending() {
        MyTimer.saveSessionTimer(45_000, context)
        val job = Robolectric.buildService(UpdateDataJob::class.java).create().get()
        // The job is started with null parameters.
        job.onStartJob(null as android.app.job.JobParameters?)

        // Polls until the job reports itself finished, and then the 45000 ms saved above must have
        // been posted.
        idleMainUntil(timeoutMs = 20_000) { shadowOf(job).isJobFinished }
        assertEquals(listOf(45_000L), reportedTimes())
    }
}
