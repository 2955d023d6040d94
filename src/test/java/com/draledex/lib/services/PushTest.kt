/*
 * Feeds FCM data messages into MyFirebaseMessagingService and reads back what the system
 * NotificationManager shows, through Robolectric shadows. Each pushed data bundle should become
 * one notification whose pending intent opens the launch activity with the push's type, target and
 * notification id as extras. The forum setting can suppress forum pushes, and read marks queued in
 * preferences are sent and applied when a push arrives. The server is started and the student
 * signed in before each test.
 */
package com.draledex.lib.services

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import com.draledex.lib.notifications.MyFirebaseMessagingService
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val context get() = Lms.context
    /**
     * Reread on every access, so it reflects notifications posted since the last read.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun signIn() {
        Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Builds a data-only message. The notification id defaults to 77 when none is given.
     */
    private fun push(service: MyFirebaseMessagingService, type: String, targetId: String, id: String = "77") =
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", type)
            putString("notificationId", id)
            putString("targetId", targetId)
            putString("title", "Titre $type")
            putString("message", "Message $type")
        }))

    @Test
    fun eachFamilyShowsItsNotificationOpeningTheAppWithItsExtras() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // One push per family, with target ids in the different formats each family uses.
        val families = listOf("BLOG" to "", "EVENT_WILL_START" to "12", "FORUM_POST" to "4001", "MESSENGER_NEWMESSAGE" to "501",
            "WALL_LIKE" to "w:42", "WG_POST" to "7:43", "CAMPUS_INFO" to "15")
        // Ids 70 to 76 are all two characters, so sorting them as strings keeps the order of the
        // families list.
        families.forEachIndexed { index, (type, target) -> push(service, type, target, "7$index") }
        // This type and the type-less message below add nothing, so the count stays at the number
        // of families.
        push(service, "COURSE_UPDATED", "")
        // A notification-only message carries no type: nothing is shown for it.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Titre") }))

        assertEquals(families.size, notifications.size)
        // savedIntent is the intent inside each pending intent. Sorting by notification id
        // restores the push order.
        val shown = notifications.map { shadowOf(it.contentIntent).savedIntent }.sortedBy { it.getStringExtra("notificationId") }
        assertEquals(families, shown.map { it.getStringExtra("type") to it.getStringExtra("targetId") })
        assertEquals(families.indices.map { "7$it" }, shown.map { it.getStringExtra("notificationId") })
        // Every notification opens the app's launch activity.
        assertTrue(shown.all { it.component == context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component })
        // Title and message are copied from the data bundle.
        assertTrue(notifications.any { shadowOf(it).contentTitle == "Titre BLOG" && shadowOf(it).contentText == "Message BLOG" })
    }

    @Test
    fun forumPushesRespectTheSettingAndPendingReadsAreSentFirst() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // commit writes synchronously, so the service created next sees the forum switch off and
        // the queued read mark.
        prefs.edit().putBoolean("switch_key_preference_forum", false)
            .putString("key_readed_notifications_ids", "[{\"NotificationId\": 1, \"DateTime\": \"2026-12-17T09:00:00\"}]").commit()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        push(service, "FORUM_COMMENT", "4001")

        // With the switch off, the forum comment shows nothing.
        assertTrue(notifications.isEmpty())
        // The queued read mark leaves preferences and ends up as notification 1's read date.
        idleMainUntil { prefs.getString("key_readed_notifications_ids", null) == null }
        idleMainUntil { com.draledex.lib.data.provider.Notification.Notifications.getNotificationFromId(context, "1")?.mReadDate == "2026-12-17T09:00:00" }
    }
}
