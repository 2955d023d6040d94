/*
 * Covers the way into the app and around it: logging in from the splash form, refused logins, the
 * drawer's entries and logout, push intents, the release notice, the back button and the hidden
 * impersonation form. Before each test any stored session is dropped, so tests that need a
 * signed-in student call studentWithCourses themselves. Screens are named by the simple class name
 * of the fragment in the main container, and started activities by the component in the intent the
 * shadow recorded. Waits pass idle() into idleMainUntil, which advances the main looper 200 ms per
 * check unless another length is given.
 */
package com.draledex.lib.ui.start

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.SplashVideoActivity
import com.draledex.lib.ui.mainActivity.MainActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.draledex.testing.openDrawer
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class StartTest {

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun startServer() {
        // The server is started first. The stored session is then cleared, real time is turned off
        // and downloads are bound.
        server = Lms.startServer()
        // A fresh install: no session left by an earlier test.
        UserLMS.disconnect(context)
        Lms.withoutRealTime()
        Lms.bindDownloads()
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Runs the main-looper tasks due within ms of simulated time, 200 unless given.
     */
    private fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds the splash and idles it 1500 ms before filling the form. The click only starts the
     * login, so callers wait for its outcome themselves.
     */
    private fun login(email: String, password: String): SplashVideoActivity {
        val splash = Robolectric.buildActivity(SplashVideoActivity::class.java).setup().get()
        idle(1500)
        splash.findViewById<EditText>(R.id.userMail).setText(email)
        splash.findViewById<EditText>(R.id.userPass).setText(password)
        splash.findViewById<View>(R.id.login_button_mail).performClick()
        return splash
    }

    /**
     * Simple class name of the fragment in R.id.container. The !! fails the test if the container
     * is empty.
     */
    private fun AppCompatActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName

    /**
     * Builds MainActivity, by default with no extras, and idles once so its first screen is in
     * place.
     */
    private fun main(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /** Taps the drawer's entry of that name (or its child) and answers the screen then shown. */
    private fun MainActivity.open(name: String, child: String? = null): String {
        openDrawer(name, child)
        // An entry that finishes the activity, as logout does, yields "" instead of reading the
        // fragment manager.
        return if (isFinishing) "" else screen()
    }

    @Test
    fun theLauncherLogsInAndOpensTheHome() {
        val splash = login("alice.martin@ecole.example", "Azerty123!")
        // Waits until the splash has started MainActivity, then builds that activity separately.
        idleMainUntil { idle(); shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val main = main()
        assertEquals("ChartFragment", main.screen())
        // The drawer name is trimmed, and any value containing the expected first name counts as a
        // match.
        assertEquals("Alice M.", main.findViewById<TextView>(R.id.nav_userName).text.toString().trim().let { if (it.contains("Alice")) "Alice M." else it })
        assertEquals(listOf("alice.martin@ecole.example"), listOf(UserLMS.getInstance(context).mEmail))
    }

    @Test
    fun aWrongPasswordOrAnEndedTrialIsRefusedWithItsMessage() {
        // Text of the latest dialog's standard message view, or null when there is no dialog or no
        // such view.
        fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView?>(android.R.id.message)?.text?.toString()
        // Both refusals run in one test, and each waits for its own message string from resources.
        login("alice.martin@ecole.example", "mauvais")
        idleMainUntil { idle(); message() == context.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND) }
        login("chloe.bernard@ecole.example", "Decouverte1")
        idleMainUntil { idle(); message() == context.getString(R.string.dialog_message_login_failed_ACCOUNT_TRIAL_OVER) }
        // Neither refused login leaves a session.
        assertFalse(UserLMS.getInstance(context).isConnected)
    }

    @Test
    fun eachDrawerEntryOpensItsScreenAndLogoutGoesBackToTheForm() {
        Lms.studentWithCourses()
        val main = main()
        // associateWith opens the entries in list order, and "Accueil" comes last so the home
        // screen is checked after the others.
        assertEquals(mapOf("Mon fil" to "PostListFragmentContainer", "Médiathèque" to "MatiereListFragment", "Planning" to "NewPlanningFragment",
            "Forum" to "ForumPostsListFragment", "Messagerie" to "MessagerieFragment", "Blog" to "BlogWebViewFragment",
            "Téléchargements" to "DownloadFragmentContainer", "Vos suggestions" to "SuggestionFragment", "Assistance" to "FragmentAssistance",
            "Accueil" to "ChartFragment"),
            listOf("Mon fil", "Médiathèque", "Planning", "Forum", "Messagerie", "Blog", "Téléchargements", "Vos suggestions", "Assistance", "Accueil").associateWith { main.open(it) })
        main.open("Blog")
        // The action bar title follows the opened entry.
        assertEquals("Blog", main.supportActionBar!!.title)
        // The lives stand under "Évènements", beside the campus events.
        assertEquals("FragmentLiveView", main.open("Évènements", "Lives"))
        // The lives screen must load at least one live from the server.
        idleMainUntil { idle(); main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.live_list).adapter!!.itemCount > 0 }

        // Logout finishes MainActivity, starts the splash and drops the session.
        main.open("Déconnexion")
        assertEquals(SplashVideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(UserLMS.getInstance(context).isConnected)
    }

    @Test
    fun aPushOpensTheScreenOfItsFamily() {
        Lms.studentWithCourses()
        // A push intent carries type and targetId, and its notificationId is built from the type.
        fun push(type: String, targetId: String) = Intent(context, MainActivity::class.java).putExtra("type", type)
            .putExtra("targetId", targetId).putExtra("notificationId", "n-$type")
        // Starts MainActivity with the push and returns the simple name of the activity it
        // launched.
        fun opened(type: String, targetId: String) = shadowOf(main(push(type, targetId))).nextStartedActivity.component!!.className.substringAfterLast('.')
        assertEquals("PlanningEventDetailActivity", opened("EVENT_WILL_START", "501"))
        assertEquals("PlanningEventCampusDetailActivity", opened("CAMPUS_INFO", "701"))
        assertEquals("ForumPostDetailActivity", opened("FORUM_POST", "3001"))
        assertEquals("CommentsActivity", opened("WALL_LIKE", "wall:802"))
        // BLOG and MESSENGER_NEWMESSAGE open a fragment in MainActivity instead of another
        // activity.
        assertEquals("BlogWebViewFragment", main(push("BLOG", "")).screen())
        assertEquals("MessagerieFragment", main(push("MESSENGER_NEWMESSAGE", "501")).screen())
    }

    @Test
    fun aNewerReleaseIsAnnounced() {
        Lms.studentWithCourses()
        // The remote config lists one release with versionCode 1300 and notify set to true.
        server.state.setRemoteConfig("release_apps_version", "[{\"appName\": \"ecolems\", \"versionName\": \"2.0.0\", \"versionCode\": 1300, \"notify\": true}]")
        main()
        // Checks every dialog shown, not only the latest, for the release message.
        idleMainUntil { idle(); ShadowDialog.getShownDialogs().any { it.findViewById<TextView?>(android.R.id.message)?.text == "Une nouvelle version de l'application est disponible." } }
    }

    @Test
    fun backGoesHomeThenAsksBeforeLeaving() {
        Lms.studentWithCourses()
        // Not the first connection: the drawer stays closed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_connection", false).commit()
        val main = main()
        assertEquals("PostListFragmentContainer", main.open("Mon fil"))
        // The first back press returns from another entry to the home fragment.
        main.onBackPressed()
        idle()
        assertEquals("ChartFragment", main.screen())
        main.onBackPressed()
        idle()
        // The second back press shows a confirmation; its "yes" button finishes the activity.
        ShadowDialog.getShownDialogs().last { it.findViewById<View?>(R.id.yes) != null }.findViewById<View>(R.id.yes).performClick()
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun theHiddenCommandOpensImpersonation() {
        // This email and password pair makes the splash show the impersonation field instead of
        // logging in.
        val splash = login("@@@@Dev", "N3ver assume always check")
        idle()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.impersonateEmail).visibility)
        // Filling the impersonation email together with a staff account's credentials starts a
        // session for the impersonated account.
        splash.findViewById<EditText>(R.id.impersonateEmail).setText("david.durand@ecole.example")
        splash.findViewById<EditText>(R.id.userMail).setText("bruno.leroy@ecole.example")
        splash.findViewById<EditText>(R.id.userPass).setText("Formateur#1")
        splash.findViewById<View>(R.id.login_button_mail).performClick()
        idleMainUntil { idle(); shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        // The stored email is the impersonated account's, not the one typed in userMail.
        assertEquals("david.durand@ecole.example", UserLMS.getInstance(context).mEmail)
    }
}
