/*
 * Drives the messenger's screens in Robolectric against a stub server that is started before each
 * test and reset after it, and checks what the views show and what the server's state records.
 * Each test signs in first, then hosts a screen, clicks its views and waits through idleMainUntil.
 * Every wait calls idle() inside its condition, so each check first advances the main looper by
 * 200 ms. Results are read back from the server through conversation(), which lets a test tie a
 * click to the stored conversation. The last test creates SignalRService and expects a
 * conversation created on the server to reach a list that is already on screen.
 */
package com.draledex.lib.ui.messagerie

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie
import com.draledex.lib.services.signalR.SignalRService
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.texts
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.draledex.lib.ui.widget.CustomAutoCompleteTextView
import com.google.android.material.chip.ChipGroup
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    /** The main screen's part in the messenger: it is told which conversation is opened. */
    class Main : AppCompatActivity(), ConversationsListFragment.ConversationListener {
        /**
         * Holds the id of the last conversation passed to the listener. It stays null until a
         * conversation row is clicked.
         */
        var opened: String? = null
        /**
         * Only the id is kept; the url, subject and user arguments are ignored.
         */
        override fun getAConversation(url: String?, id: String?, subject: String?, user: String?) { opened = id }
    }

    /**
     * Assigned in signIn before every test. Being lateinit, reading it before that throws.
     */
    private lateinit var server: LmsServer
    private val context get() = Lms.context

    /**
     * Runs before each test, in this order: start the server, sign in, skip the monthly form, then
     * call withoutRealTime.
     */
    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.skipMonthlyForm()
        Lms.withoutRealTime()
    }

    /**
     * Resetting the server after each test keeps conversations and messages from one test out of
     * the next.
     */
    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Runs the main-looper tasks that fall due within 200 ms of simulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))


    /**
     * Parses the user's conversations as a JSON array and returns the first one whose subject
     * matches, or null if none matches. Callers apply !!, so a missing conversation fails the test
     * at that point.
     */
    private fun conversation(userId: Int, subject: String) = JsonParser.parseString(server.state.conversations(userId)).asJsonArray
        .map { it.asJsonObject }.firstOrNull { it["subject"].asString == subject }

    @Test
    fun aConversationIsOpenedThenAnsweredWithAnAttachment() {
        // The fragment is hosted in Main so that the click on a conversation reaches its listener,
        // which the later cast of list.context depends on.
        val list = host(MessagerieFragment.newInstance(), Main::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view_conversations)
        idleMainUntil { idle(); list.childCount == 2 }
        // If the subject is not shown, indexOf gives -1, getChildAt returns null and the click
        // fails the test.
        list.getChildAt(list.texts(R.id.tv_item_conversation_subject).indexOf("Révisions UE1")).performClick()
        // Opening the conversation must mark it read on the server for user 101, not only in the
        // view.
        idleMainUntil { idle(); conversation(101, "Révisions UE1")!!["lastMessageRead"].asBoolean }
        assertEquals("501", (list.context as Main).opened)

        // The message screen is built by hand with the conversation id as its "id" extra, since
        // Robolectric does not launch started activities.
        val screen = Robolectric.buildActivity(MessagesListActivity::class.java,
            Intent(context, MessagesListActivity::class.java).putExtra("id", "501")).setup().get()
        // The fragment is looked up by its tag so the test can hand it files directly instead of
        // going through a picker.
        val fragment = screen.supportFragmentManager.findFragmentByTag("MessagesListFragment") as MessagesListFragment
        val messages = screen.findViewById<RecyclerView>(R.id.recycler_view_message)
        idleMainUntil { idle(); messages.childCount == 2 }
        assertEquals("Révisions UE1", screen.findViewById<TextView>(R.id.title).text.toString())
        // The sender's photo opens the sender's profile.
        Lms.run { ObservableTaskMessagerie(context, ObservableTaskMessagerie.GET_CONTACTS, null, null, null) }
        messages.getChildAt(0).findViewById<android.view.View>(R.id.im_fragment_message_item_photo_left).performClick()
        // Replays the intent the photo click started, so the profile that opens is the one the app
        // chose.
        val profile = Robolectric.buildActivity(com.draledex.lib.ui.profile.ProfileActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("David D.", profile.findViewById<TextView>(R.id.tv_profile_pseudo).text.toString())

        // Over 20 MB a file is refused, and the dialog tells why.
        val big = File(context.cacheDir, "cours.pdf").apply { RandomAccessFile(this, "rw").use { it.setLength(20_000_001) } }
        fragment.onNewDocumentReadyForUpload(big)
        // A single idle is enough here for the refusal dialog to show.
        idle()
        assertEquals(context.getString(R.string.dialog_message_upload_document_failed_max_size),
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())

        val plan = File(context.cacheDir, "plan.txt").apply { writeText("Plan de révision : sources du droit") }
        fragment.onNewDocumentReadyForUpload(plan)
        val send = screen.findViewById<android.view.View>(R.id.sendMyCom)
        // Send is disabled as soon as a file is handed over; the next wait expects it to become
        // enabled again.
        assertEquals(false, send.isEnabled)
        idleMainUntil { idle(); send.isEnabled }
        screen.findViewById<EditText>(R.id.response_msg).setText("Merci, voici mon plan.")
        send.performClick()

        // Three items: the two messages already there plus the one just sent.
        idleMainUntil { idle(); messages.adapter!!.itemCount == 3 }
        val sent = conversation(101, "Révisions UE1")!!["messages"].asJsonArray.last().asJsonObject
        assertEquals("Merci, voici mon plan.", sent["content"].asString)
        assertEquals("plan.txt", sent["files"].asJsonArray[0].asJsonObject["name"].asString)
        // Scrolling to position 2 lays out the new row, because texts only sees the rows that are
        // attached.
        idleMainUntil { idle(); messages.scrollToPosition(2); messages.texts(R.id.tv_Content).contains("Merci, voici mon plan.") }
        val row = messages.getChildAt(messages.texts(R.id.tv_Content).indexOf("Merci, voici mon plan."))
        // The row's attachment view may not exist yet, so it is looked up as nullable and checked
        // again on each poll.
        idleMainUntil { idle(); row.findViewById<TextView?>(R.id.tv_attached_document_name)?.text == "plan.txt" }
    }

    @Test
    fun aNewConversationReachesEveryRecipient() {
        // Both contact lists are fetched before the screen is built, and the recipient field then
        // offers five entries.
        Lms.run { ObservableTaskMessagerie(context, ObservableTaskMessagerie.GET_CONTACTS, null, null, null) }
        Lms.run { ObservableTaskMessagerie(context, ObservableTaskMessagerie.GET_OFFICIAL_USERS, null, null, null) }
        val controller = Robolectric.buildActivity(NewConversationActivity::class.java).setup()
        val screen = controller.get()
        val recipients = screen.findViewById<CustomAutoCompleteTextView>(R.id.et_new_conversation_receiver)
        // The school's official users come first, then the messenger's users.
        idleMainUntil { idle(); recipients.adapter.count == 5 }
        val names = (0 until recipients.adapter.count).map { recipients.adapter.getItem(it) as String }
        assertEquals(listOf("Bruno L.", "Claire P."), names.take(2))
        // The item listener is called directly with a position from names.
        recipients.onItemClickListener.onItemClick(null, null, names.indexOf("Bruno L."), 0)
        // lastIndexOf picks the later of two entries with the same name.
        recipients.onItemClickListener.onItemClick(null, null, names.lastIndexOf("David D."), 0)
        // Each chosen recipient adds one chip, so two picks give two chips.
        assertEquals(2, screen.findViewById<ChipGroup>(R.id.iv_added_contact_chipgroup).childCount)
        screen.findViewById<EditText>(R.id.et_new_conversation_object).setText("Stage de printemps")
        screen.findViewById<EditText>(R.id.et_new_conversation_content).setText("Qui connaît une entreprise d'accueil ?")
        shadowOf(screen).clickMenuItem(R.id.action_send)

        // The activity finishing is taken as the sign that sending completed.
        idleMainUntil { idle(); screen.isFinishing }
        // Users 102 and 201 must each receive the conversation, with the typed text as its first
        // message.
        for (recipient in listOf(102, 201))
            assertEquals("Qui connaît une entreprise d'accueil ?",
                conversation(recipient, "Stage de printemps")!!["messages"].asJsonArray[0].asJsonObject["content"].asString)
    }

    @Test
    fun aConversationStartedElsewhereShowsThroughTheHub() {
        // The app's process is listed as foreground before the service is created.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = context.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }))
        val service = Robolectric.buildService(SignalRService::class.java).create().get()
        val list = host(MessagerieFragment.newInstance(), Main::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view_conversations)
        // Waits for both the two rows and the service counting user 101 as connected before the
        // server acts.
        idleMainUntil { idle(); list.childCount == 2 && service.connectedUserIdList.contains(101) }

        // User 102 creates a conversation addressed to user 101, directly in the server's state.
        server.state.newConversation(102, JsonParser.parseString("""{"content": {"subject": "Covoiturage", "Messages": [{"body": "Je passe te prendre ?"}],
            "Conversations_destinataire_user": [{"id": 101}]}, "files": []}""").asJsonObject)
        // The new subject must appear in the list that is already open, with no reload by the
        // test.
        idleMainUntil { idle(); "Covoiturage" in list.texts(R.id.tv_item_conversation_subject) }
        service.stopSelf()
    }
}
