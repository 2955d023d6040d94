/*
 * Covers notifications, tracking reports and the failed-task queue, with the stub server switched
 * off to force failures. Each test starts the server, signs in the same student and resets the
 * server at the end. Read marks and reports go out asynchronously, so the tests poll with
 * idleMainUntil or the server state before asserting. When a send fails, its payload is kept in
 * shared preferences. TaskFailedExecutor later replays the queue once the network and server are
 * back.
 */
package com.draledex.lib.comm

import android.preference.PreferenceManager
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor
import com.draledex.lib.data.provider.Notification
import com.draledex.lib.data.provider.Resource
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationAndReplayTest {

    private val context get() = Lms.context
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun signIn() {
        Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
    }

    @After
    fun stopServer() = LmsServer.reset()

    @Test
    fun aNotificationReadHereIsReadOnTheServerAfterRefresh() {
        Lms.run { ObservableTask(context, 19, null, null) }
        // Unread means an empty read date. Ids are sorted because the stored order is not relied
        // on.
        val unread = Notification.Notifications.getAllNotifications(context).filter { it.mReadDate.isEmpty() }
        assertEquals(listOf("1", "3"), unread.map { it.mId }.sorted())

        val forum = Notification.Notifications.getNotificationFromId(context, "1")
        Notification.Notifications.setReaded(context, forum, "2026-12-17T10:00:00")
        // The read mark reaches the server asynchronously. The refresh below must wait for it, or
        // it could fetch the notification back as unread.
        idleMainUntil { LmsServer.start().state.notifications(101).contains("2026-12-17T10:00:00") }
        Lms.run { ObservableTask(context, 19, null, null) }

        val refreshed = Notification.Notifications.getNotificationFromId(context, "1")
        assertEquals("2026-12-17T10:00:00", refreshed.mReadDate)
        // buildFromCursor needs a cursor already moved to its row; it resolves the sender into a
        // user with a pseudo.
        assertEquals("Bruno L.", Notification.Notifications.buildFromCursor(
            context.contentResolver.query(Notification.Notifications.CONTENT_URI, null, "notif_id = ?", arrayOf("1"), null)!!.apply { moveToFirst() },
            context).mSender.mPseudo)
        // After the refresh only notification 3 remains unread.
        assertEquals(listOf("3"), Notification.Notifications.getAllNotifications(context).filter { it.mReadDate.isEmpty() }.map { it.mId })
    }

    @Test
    fun reportsAreForgottenOnceSentAndKeptWhenNot() {
        // One report row: 60000 ms spent on resource 10001.
        val report = "{\"UDID\":\"d\",\"ReportRows\":[{\"duree\":60000,\"ressource_id\":\"10001\"}]}"
        // Seeding the pending key lets the test see that a successful send removes it.
        prefs.edit().putString("tracking.courses.json.array", "[{\"duree\":60000}]").commit()
        Lms.run { ObservableTask(context, 7, report, null) }
        // Success removes the key entirely, so it reads back as null rather than empty.
        assertEquals(null, prefs.getString("tracking.courses.json.array", null))
        // single() fails unless the server got exactly one course-tracking request; its body
        // carries the same duration.
        assertEquals(60000, LmsServer.start().state.received("tracking.courses").single()
            .getAsJsonObject("body").getAsJsonArray("ReportRows")[0].asJsonObject["duree"].asInt)

        // With the server stopped, the next task fails.
        LmsServer.stop()
        val deleted = "[{\"NotificationId\": 2,  \"DateTime\": \"2026-12-17T10:00:00\"}]"
        assertTrue(Lms.run { ObservableTask(context, 18, deleted, "2") }.getmResult().startsWith("{\"ERROR\":"))
        // The failed payload is stored verbatim, so it can be sent again later.
        assertEquals(deleted, prefs.getString("key_deleted_notifications_ids", ""))
    }

    /**
     * Refetches the course tree (the same task code CourseTreeTest uses to fill it) and returns
     * the progress the server now reports for one resource.
     */
    private fun serverProgressOf(resourceId: String): Int {
        Lms.run { ObservableTask(context, 4, null, null) }
        return Resource.getResourceWithId(context.contentResolver, resourceId, false).mProgress
    }

    @Test
    fun aProgressSentOfflineIsQueuedThenReplayed() {
        // Both the network flag and the server are down, so the call below fails.
        Lms.network(online = false)
        LmsServer.stop()
        assertTrue(Lms.run { ObservableTask(context, 15, "[10001]", "") }.getmResult().startsWith("{\"ERROR\":"))
        // The failed call is queued with its parameter.
        assertTrue(prefs.getString("key_task_failed", "")!!.contains("[10001]"))
        // A second task made while offline fails as well.
        val reportWhileOffline = Lms.run { ObservableTask(context, 19, null, null) }.getmResult()
        assertTrue(reportWhileOffline.startsWith("{\"ERROR\":"))

        Lms.network(online = true)
        LmsServer.start()
        // The replay runs asynchronously. The poll refetches the tree until the server reports
        // progress 50 for the queued resource.
        TaskFailedExecutor.getInstance().executeTask(context)
        idleMainUntil { serverProgressOf("10001") == 50 }
        // After the replay the queue is left as an empty JSON array, not removed.
        assertEquals("[]", prefs.getString("key_task_failed", ""))
    }
}
