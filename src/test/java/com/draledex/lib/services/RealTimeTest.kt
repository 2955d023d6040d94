/*
 * Connects SignalRService to the stub hub and checks that hub events reach a screen. The screen
 * subclasses the test base screen and registers a live listener through MyAbstractActivity. The
 * test covers three things: a live broadcast, a new message refreshing stored conversations, and a
 * second connected user updating the toolbar count and the popup list. Every step polls the main
 * looper, because hub events arrive asynchronously.
 */
package com.draledex.lib.services

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.draledex.lib.abstracts.BaseScreensTest
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.provider.Conversation
import com.draledex.lib.services.signalR.SignalRService
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RealTimeTest {

    /**
     * Records each live id the activity's listener is given, in a copy-on-write list read by the
     * test.
     */
    class LiveScreen : BaseScreensTest.Screen() {
        val lives = CopyOnWriteArrayList<Int>()

        fun listenToLives() = setSignalRLiveListener(MyAbstractActivity.SignalRLiveListener { lives.add(it) })
    }

    @After
    fun stopServer() = LmsServer.reset()

    @Test
    fun hubEventsReachTheScreenThroughTheService() {
        val server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        val context = Lms.context
        // bindRealTime returns a controller. get() gives the bound service.
        val service = Lms.bindRealTime().get()
        val screen = Robolectric.buildActivity(LiveScreen::class.java).setup().get().apply { listenToLives() }
        // Waits until the service lists user 101 as connected, so the hub connection is up before
        // anything is broadcast.
        idleMainUntil { service.connectedUserIdList.contains(101) }

        // The broadcast payload is an array of objects with an id; the screen should receive 7.
        server.state.hub.broadcast("liveHub", "publishLiveAll", JsonParser.parseString("[{\"id\": 7}]"))
        idleMainUntil { screen.lives.contains(7) }

        // A message for Alice refreshes her conversations (task 201).
        server.state.sendMessage(102, "501", JsonParser.parseString("{\"content\":\"Bonjour\",\"files\":[]}").asJsonObject)
        // Polls until at least one conversation row exists.
        idleMainUntil { context.contentResolver.query(Conversation.Conversations.CONTENT_URI, null, null, null, null)!!.use { it.count } > 0 }
        // Another user connecting: the count in the toolbar, and the list in the popup.
        Lms.signIn("bruno.leroy@ecole.example", "Formateur#1")
        val other = Robolectric.buildService(SignalRService::class.java).create().get()
        fun count() = screen.window.decorView.findViewById<TextView>(R.id.tv_connected_users)
        // Each poll also advances the main looper clock by 50 ms, so delayed UI updates get to run
        // before the count is read.
        idleMainUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); count().text == "2" }
        (count().parent as View).performClick()
        val popup = shadowOf(context).latestPopupWindow.contentView.findViewById<ListView>(R.id.connected_users_list)
        // The popup lists both display names, in this order.
        assertEquals(listOf("Alice M.", "Bruno L."), (0 until popup.adapter.count).map { popup.adapter.getItem(it) })

        other.stopSelf()
    }
}
