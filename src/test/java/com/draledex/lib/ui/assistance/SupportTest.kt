/*
 * Exercises the profile, assistance, suggestion, blog and demo-request screens of a signed-in
 * student against the stub server under Robolectric. Native graphics mode is on, so the profile
 * photo bitmap is actually drawn and compressed. Setup starts the server, signs in, and turns off
 * the monthly survey prompt and the real-time connection for every test. Each test works its views
 * by clicking, then checks what the server received or which intent, web address or dialog came
 * out. Waits idle the main looper 200 ms at a time until the expected state shows up.
 */
package com.draledex.lib.ui.assistance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draledex.lib.abstracts.BaseScreensTest
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.ui.blog.BlogWebViewFragment
import com.draledex.lib.ui.connection.MailSubscribeFragment
import com.draledex.lib.ui.messagerie.NewConversationActivity
import com.draledex.lib.ui.profile.ProfileActivity
import com.draledex.lib.ui.suggestion.SuggestionFragment
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportTest {

    private lateinit var server: LmsServer
    /**
     * A getter that reads Lms.context each time it is used.
     */
    private val context get() = Lms.context

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.skipMonthlyForm()
        Lms.withoutRealTime()
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * This fixed 200 ms step is used inside every wait in this class.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun ownProfilePictureIsChangedAndHandedBack() {
        // Opens the profile under id 101, the same id whose contact record the server is later
        // asked for.
        val screen = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(context, ProfileActivity::class.java).putExtra("arg_profileId", "101")).setup().get()
        assertEquals("Alice M.", screen.findViewById<TextView>(R.id.tv_profile_pseudo).text.toString())
        // The picker is never used: after the click, the photo file is handed straight to the
        // screen's upload callback.
        screen.findViewById<View>(R.id.bt_change_profile_picture).performClick()
        val photo = File(context.cacheDir, "portrait.jpg")
        // Writes a 120×90 ARGB bitmap as a quality-80 JPEG into the cache directory.
        photo.outputStream().use { Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        screen.onNewDocumentReadyForUpload(photo)

        // The upload counts as done once the screen sets RESULT_OK.
        idleMainUntil { idle(); shadowOf(screen).resultCode == Activity.RESULT_OK }
        val result = shadowOf(screen).resultIntent
        // The result has type "profile", and its data is the picture address the server stored for
        // contact 101, which keeps the uploaded file's name.
        assertEquals("profile", result.type)
        assertEquals(server.state.contactOf(101)["profilePicture"].asString, result.data.toString())
        assertTrue(result.data.toString().endsWith("/portrait.jpg"))
    }

    @Test
    fun assistanceListsTheSchoolsContactsAndReportsABugWithItsLog() {
        // Runs the school-info task before the fragment is hosted.
        Lms.run { ObservableTask(context, ObservableTask.GET_SCHOOL_INFO, null, null) }
        // Hosted in the base test screen, under the view with id rl_app_bar.
        val fragment = host(FragmentAssistance.newInstance(), BaseScreensTest.Screen::class.java, R.id.rl_app_bar)
        val entries = fragment.requireView().findViewById<LinearLayout>(R.id.layout_helper)
        // The screen is ready once four contact entries are laid out.
        idleMainUntil { idle(); entries.childCount == 4 }
        assertEquals(listOf("Service pédagogique", "Financement", "Paiement", "Support technique"),
            (0 until 4).map { entries.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
        assertEquals("Pas de réponse à votre question ? Appelez-nous au 01 02 03 04 05",
            fragment.requireView().findViewById<TextView>(R.id.tv_no_answer_found).text.toString())
        val screen = fragment.requireActivity()
        // The first entry opens a new conversation, and the intent carries profile id 202.
        entries.getChildAt(0).performClick()
        val conversation = shadowOf(screen).nextStartedActivity
        assertEquals(NewConversationActivity::class.java.name, conversation.component!!.className)
        assertEquals(202, conversation.getIntExtra("ProfileId", -1))

        // Technical support: with the storage granted, the log goes with the report.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Creates the Downloads folder so it can be listed at the end, since File.list returns
        // null for a directory that does not exist.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        // The fourth entry is technical support.
        entries.getChildAt(3).performClick()
        // No permission prompt is shown here, so the fragment's callback is called by hand with
        // request code 7301 and both results set to 0, which is PERMISSION_GRANTED.
        fragment.onRequestPermissionsResult(7301, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0, 0))
        // Waits until the report dialog is an AlertDialog and is showing.
        idleMainUntil { idle(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Walks the view tree depth-first in child order and collects every EditText found.
        fun fields(v: View): List<EditText> = if (v is EditText) listOf(v) else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { fields(v.getChildAt(it)) } else listOf()
        // The message field is found by its hint rather than its position.
        fields(dialog.window!!.decorView).first { it.hint == context.getString(R.string.doorbell_dialog_field_message_hint) }
            .setText("La vidéo du module 3 ne démarre pas.")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the server has received at least one "doorbell" request.
        idleMainUntil { idle(); server.state.received("doorbell").isNotEmpty() }
        val report = server.state.received("doorbell")[0]["body"].asJsonObject
        assertEquals("La vidéo du module 3 ne démarre pas.", report["message"].asString)
        assertEquals("alice.martin@ecole.example", report["email"].asString)
        // The first attachment id refers to a file the server stored, and its bytes are the log
        // text.
        val log = server.state.doorbellFile(report["attachments"].asJsonArray[0].asInt)
        assertTrue(String(log.value).startsWith("User ID          : 101"))
        // The log stays in the app's own storage, out of the shared Downloads folder.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list()!!.size)
    }

    @Test
    fun theSuggestionsAndTheBlogShowTheSchoolsPages() {
        // The suggestion address is built from the string resource with the pseudo and email
        // filled in; the loaded URL keeps the space and the @ as they are.
        val suggestions = host(SuggestionFragment.newInstance(context.getString(R.string.full_url_suggestion, "Alice M.", "alice.martin@ecole.example")))
        assertEquals("http://localhost:18080/pages/suggestions?pseudo=Alice M.&email=alice.martin@ecole.example",
            shadowOf(suggestions.requireView().findViewById<WebView>(R.id.webViewSection)).lastLoadedUrl)
        // The two fragments name this method differently, allowToGoHome and allowToGohome, and
        // both return true.
        assertTrue(suggestions.allowToGoHome())
        val blog = host(BlogWebViewFragment.newInstance(context.getString(R.string.full_url_blog_comnicia)))
        assertEquals("http://localhost:18080/pages/blog", shadowOf(blog.requireView().findViewById<WebView>(R.id.webViewSection)).lastLoadedUrl)
        assertTrue(blog.allowToGohome())
    }

    @Test
    fun theDemoFormRefusesABadAddressThenSendsTheRequest() {
        // Hosts the subscription form in its demo-request mode.
        val fragment = host(MailSubscribeFragment.newInstance(MailSubscribeFragment.FORM_TYPE_DEMO))
        val view = fragment.requireView()
        // Focuses each field before filling it, as typing would, and returns the field so its
        // error can be read.
        fun fill(id: Int, text: String) = view.findViewById<EditText>(id).apply { requestFocus(); setText(text) }
        fill(R.id.userFirstname, "Lina")
        fill(R.id.userLastname, "Moreau")
        // The address lacks a domain and the password "court" is short; the address is rejected on
        // the first send.
        val mail = fill(R.id.userMail, "lina.moreau@")
        val password = fill(R.id.userPass, "court")
        fill(R.id.userPhone, "06 12 34 56 78")
        view.findViewById<CheckBox>(R.id.checkBox_rgpd).isChecked = true
        view.findViewById<Button>(R.id.sendInfos).performClick()
        idle()
        assertEquals("Format invalide", mail.error.toString())
        // A rejected form posts nothing to "prospect".
        assertTrue(server.state.received("prospect").isEmpty())

        fill(R.id.userMail, "lina.moreau@exemple.fr")
        view.findViewById<Button>(R.id.sendInfos).performClick()
        idle()
        // With the address fixed, the short password is rejected next.
        assertEquals(context.getString(R.string.mot_de_passe_invalid_format), password.error.toString())
        assertTrue(server.state.received("prospect").isEmpty())

        fill(R.id.userPass, "Printemps2027")
        view.findViewById<Button>(R.id.sendInfos).performClick()
        // With both valid, a single "prospect" request is posted.
        idleMainUntil { idle(); server.state.received("prospect").isNotEmpty() }
        val request = server.state.received("prospect")[0]["body"].asJsonObject
        assertEquals("lina.moreau@exemple.fr", request["email"].asString)
        // The phone number is sent as typed, spaces included.
        assertEquals("06 12 34 56 78", request["tel"].asString)
        // Success is reported in a dialog whose message is the subscription-success string.
        idleMainUntil { idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(context.getString(R.string.dialog_message_subscription_success),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // Turned while sending: the answer reaches the form left behind, which shows nothing.
        val turned = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup()
        // A second form, hosted in a plain activity that will be recreated.
        val left = MailSubscribeFragment.newInstance(MailSubscribeFragment.FORM_TYPE_DEMO)
        turned.get().supportFragmentManager.beginTransaction().add(android.R.id.content, left).commitNow()
        // zip pairs each field id with its text; this time the phone has no spaces.
        listOf(R.id.userFirstname, R.id.userLastname, R.id.userMail, R.id.userPass, R.id.userPhone)
            .zip(listOf("Lina", "Moreau", "lina.moreau@exemple.fr", "Printemps2027", "0612345678"))
            .forEach { (id, text) -> left.requireView().findViewById<EditText>(id).apply { requestFocus(); setText(text) } }
        left.requireView().findViewById<CheckBox>(R.id.checkBox_rgpd).isChecked = true
        left.requireView().findViewById<Button>(R.id.sendInfos).performClick()
        // Recreates the activity while the request is still in flight.
        turned.recreate()
        // The second post arriving shows the request was sent despite the recreation.
        idleMainUntil { idle(); server.state.received("prospect").size == 2 }
        // There is no assertion here: the extra idling lets the late answer reach the old form,
        // and the test fails only if that throws.
        repeat(5) { idle() }
    }
}
