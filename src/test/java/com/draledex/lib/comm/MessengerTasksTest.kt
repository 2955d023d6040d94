/*
 * Runs the messenger, contact and forum tasks against the stub LMS server and then checks what
 * they left in the content provider and the default shared preferences. Each test starts the
 * server and signs in the same student first, and resets the server afterwards. The private
 * helpers read rows back through the content resolver, so the assertions see what the tasks
 * actually stored and not what they returned. Task results are only checked for the error JSON
 * prefix. Everything else is checked on stored data.
 */
package com.draledex.lib.comm

import android.preference.PreferenceManager
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie
import com.draledex.lib.data.MediathequeServicesList
import com.draledex.lib.data.provider.Conversation
import com.draledex.lib.data.provider.Message
import com.draledex.lib.data.provider.User
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerTasksTest {

    private val context get() = Lms.context

    @Before
    fun signIn() {
        Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Returns the stored participant pseudo paired with the last-read counter for one
     * conversation. The conversation must already be stored, because the result of moveToFirst is
     * not checked before the columns are read.
     */
    private fun conversation(id: String) = context.contentResolver.query(
        Conversation.Conversations.CONTENT_URI, null, "conv_id = ?", arrayOf(id), null)!!.use { cursor ->
        cursor.moveToFirst()
        cursor.getString(cursor.getColumnIndex("conv_users_pseudo")) to cursor.getInt(cursor.getColumnIndex("conv_last_msg_read"))
    }

    /**
     * Collects message contents for one conversation, oldest first. generateSequence stops at the
     * first null, so the list ends when moveToNext fails, and it would also end early at a message
     * whose content column is null.
     */
    private fun messagesOf(id: String) = context.contentResolver.query(
        Message.Messages.CONTENT_URI, null, "msg_conv_id = ?", arrayOf(id), "msg_date ASC")!!.use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndex("msg_content")) else null }.toList()
    }

    @Test
    fun conversationsAreStoredAndAReplyShowsInThem() {
        // After this run conversation 501 exists with its last-read counter at 0, its subject is
        // readable by id, and it holds the most recently received message.
        Lms.run { ObservableTaskMessagerie(context, 207, null, null, null) }
        assertEquals("David D." to 0, conversation("501"))
        assertEquals("Révisions UE1", Conversation.Conversations.getSubjectFromConversationId("501"))
        assertTrue(Message.Messages.selectConvIdFromLastMessageReceived() == "501")

        Lms.run { ObservableTaskMessagerie(context, 204, null, "501", null) }
        // The reply body is the JSON the task posts: a text content and an empty files list.
        val reply = Lms.run { ObservableTaskMessagerie(context, 203, "{\"content\":\"Oui, jeudi 18h.\",\"files\":[]}", "501", null) }
        // Success is judged only by the absence of the error prefix that failed tasks return in
        // the other tests.
        assertFalse(reply.getmResult().startsWith("{\"ERROR\":"))

        // The two fetched messages come back first in date order, and the posted reply is appended
        // last.
        assertEquals(listOf("On révise les sources du droit jeudi ?", "Je t'envoie ma fiche.", "Oui, jeudi 18h."), messagesOf("501"))
        // The last-read counter has moved from 0 to 1 after the fetch and the reply.
        assertEquals(1, conversation("501").second)
    }

    @Test
    fun contactsOfficialsSchoolAndForumCategoriesAreKeptForTheScreens() {
        // Four runs, using three task classes, fill the user table and the preference keys read
        // below. Nothing else is seeded.
        Lms.run { ObservableTaskMessagerie(context, 205, null, null, null) }
        Lms.run { ObservableTaskMessagerie(context, 206, null, null, null) }
        Lms.run { ObservableTask(context, 25, "", "") }
        Lms.run { ObservableTaskForum(context, 132, null, null, null) }

        // The trainer account is stored as a user row flagged as coming from the messenger.
        val trainer = User.Users.getUserFromId(context, "201")
        assertEquals("Bruno L.", trainer.mPseudo)
        assertTrue(trainer.mFromMessenger)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The officials list is kept as one string, so only a substring is checked.
        assertTrue(prefs.getString("key_officials_users", "")!!.contains("Claire P."))
        // The pedagogical contact is kept as a whole User serialized to JSON and parsed back with
        // Gson.
        assertEquals(202, Gson().fromJson(prefs.getString("key_pedago", ""), User::class.java).mId)
        val services = Gson().fromJson(prefs.getString("mediatheque_service", ""), MediathequeServicesList::class.java)
        // The annales service list parses into exactly one code.
        assertEquals(listOf("ANNALES-DCG"), services.servicesAnnales.map { it.mCode })
        // The forum categories are kept as JSON text with a code field per category.
        assertTrue(prefs.getString("shared_pref_category_forum", "")!!.contains("\"code\":\"DROIT\""))
    }
}
