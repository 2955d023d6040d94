/*
 * Tests the wall: the feed and posting to a chosen workgroup, likes and a comment with an attached
 * file, and updates from others arriving while the comments screen is open. A stub server is
 * started and a student signed in before each test, and the server is reset after it. The first
 * two tests turn real time off, while the third creates SignalRService and binds the app to it.
 * Server-side results are read from the wall's state as JSON and compared with the rows shown.
 * Waits pass idle() into idleMainUntil, which advances the main looper 200 ms per check.
 */
package com.draledex.lib.ui.wall

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.abstracts.BaseScreensTest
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class WallTest {

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun signIn() {
        // Starts the server, signs in and skips the monthly form, but leaves real time on. Each
        // test decides on real time itself.
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.skipMonthlyForm()
        // Gives every media source a default MediaInfo, which Robolectric's MediaPlayer shadow
        // needs before it can play a source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))


    /**
     * Builds CommentsActivity with only a post id, so the screen has to fetch the post itself.
     */
    private fun comments(postId: String) = Robolectric.buildActivity(CommentsActivity::class.java,
        Intent(context, CommentsActivity::class.java).putExtra(CommentsActivity.ARG_POST_ID, postId)).setup().get()

    @Test
    fun theFeedListsThePostsAndANewPostGoesToTheChosenWorkgroup() {
        Lms.withoutRealTime()
        val fragment = host(PostListFragment.newInstance(), BaseScreensTest.Screen::class.java, R.id.rl_app_bar)
        val posts = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_wall_posts)
        // The feed starts with two posts, and the likes and comment counts are read row by row.
        idleMainUntil { idle(); posts.childCount == 2 }
        assertEquals(listOf("David D.", "Claire P."), posts.texts(R.id.tv_wall_author))
        assertEquals(listOf("0 j'aime", "1 j'aime"), posts.texts(R.id.tv_wall_likes))
        assertEquals("1 commentaire", posts.texts(R.id.tv_wall_comments)[1])

        fragment.requireView().findViewById<EditText>(R.id.et_new_post_body).setText("Fiches du chapitre 4 en ligne")
        fragment.requireView().findViewById<View>(R.id.bt_publish_post).performClick()
        val screen = fragment.requireActivity()
        // Publishing starts the workgroup chooser for a result; its intent is taken so the chooser
        // can be built from it.
        val request = shadowOf(screen).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(NewPostWorkgroupChooserActivity::class.java, request.intent).setup().get()
        // Ticks the first workgroup checkbox found, then confirms.
        chooser.findViewById<CheckBox>(R.id.checkBox_workgroup).performClick()
        chooser.findViewById<View>(R.id.ok_workgroups).performClick()
        // Feeds the chooser's result back to the feed's activity, as the system would on return.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)

        // The new post lands at index 0 of the feed.
        idleMainUntil { idle(); posts.childCount == 3 }
        assertEquals("Fiches du chapitre 4 en ligne", posts.texts(R.id.tv_wall_content)[0])
        // User 102's feed filtered to workgroup 7 has the new post first.
        val published = JsonParser.parseString(server.state.wall.feed(102, mapOf("workgroup" to "7"))).asJsonObject["items"].asJsonObject["posts"].asJsonArray
        assertEquals("Fiches du chapitre 4 en ligne", published[0].asJsonObject["content"].asString)
        // User 201's unfiltered feed holds no copy of the new post.
        assertEquals(0, JsonParser.parseString(server.state.wall.feed(201, mapOf())).asJsonObject["items"].asJsonObject["posts"].asJsonArray
            .count { it.asJsonObject["content"].asString == "Fiches du chapitre 4 en ligne" })
    }

    @Test
    fun aCommentWithItsFileAndTheLikesReachTheServer() {
        Lms.withoutRealTime()
        // Opened from a push: only the post's id is known, the post is fetched.
        val screen = comments("802")
        val rows = screen.findViewById<RecyclerView>(R.id.recycler_view_comments_wall)
        // Two rows: the post and its one comment.
        idleMainUntil { idle(); rows.childCount == 2 }
        val fragment = screen.supportFragmentManager.findFragmentByTag("CommentsFragment") as CommentsFragment

        // The first like adds 101 after 102 among the post's likers, taking the count from 1 to 2.
        rows.getChildAt(0).findViewById<Button>(R.id.bt_wall_like).performClick()
        idleMainUntil { idle(); rows.texts(R.id.tv_wall_likes)[0] == "2 j'aime" }
        assertEquals(listOf(102, 101), server.state.wall.post(802)["likers"].asJsonArray.map { it.asInt })
        // A second click withdraws the like, leaving only 102.
        rows.getChildAt(0).findViewById<Button>(R.id.bt_wall_like).performClick()
        idleMainUntil { idle(); rows.texts(R.id.tv_wall_likes)[0] == "1 j'aime" }
        assertEquals(listOf(102), server.state.wall.post(802)["likers"].asJsonArray.map { it.asInt })
        // The comment row has its own like count, which goes to 2.
        rows.getChildAt(1).findViewById<Button>(R.id.bt_wall_like).performClick()
        idleMainUntil { idle(); rows.texts(R.id.tv_wall_likes)[1] == "2 j'aime" }

        // The file is handed to the fragment before the text is typed, and send becomes enabled
        // once both are in place.
        fragment.onNewDocumentReadyForUpload(File(context.cacheDir, "inscription.txt").apply { writeText("Formulaire d'inscription") })
        val send = screen.findViewById<View>(R.id.sendMyCom)
        screen.findViewById<EditText>(R.id.myCom).setText("Voici le formulaire rempli.")
        idleMainUntil { idle(); send.isEnabled }
        send.performClick()
        // Three items: the post, the earlier comment and the new one.
        idleMainUntil { idle(); rows.adapter!!.itemCount == 3 }
        val comment = server.state.wall.post(802)["comments"].asJsonArray.last().asJsonObject
        assertEquals("Voici le formulaire rempli.", comment["content"].asString)
        // The server keeps the file's name as the attachment's label.
        assertEquals("inscription.txt", comment["attachments"].asJsonArray[0].asJsonObject["label"].asString)
        // The adapter count can rise before the row is laid out, so the test waits for the child
        // too.
        idleMainUntil { idle(); rows.childCount == 3 }
        assertEquals("Voici le formulaire rempli.", rows.texts(R.id.tv_wall_content)[2])
    }

    @Test
    fun whatOthersDoShowsOnTheOpenCommentScreen() {
        // The app's process is listed as foreground before the service is created.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = context.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }))
        val service = Robolectric.buildService(SignalRService::class.java).create().get()
        // Binding to SignalRService returns this instance's binder, so the comments screen uses
        // the service created here.
        shadowOf(context as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(context, SignalRService::class.java), service.onBind(Intent()))
        val screen = comments("802")
        val rows = screen.findViewById<RecyclerView>(R.id.recycler_view_comments_wall)
        // Waits for the rows and for the service to count user 101 as connected before the server
        // acts.
        idleMainUntil { idle(); rows.childCount == 2 && service.connectedUserIdList.contains(101) }

        // User 201 likes post 802 directly in the server's state.
        server.state.wall.like(201, "802", true)
        idleMainUntil { idle(); rows.texts(R.id.tv_wall_likes)[0] == "2 j'aime" }
        // User 102 comments on post 802 in the same way.
        server.state.wall.comment(102, "802", JsonParser.parseString("{\"CommentText\": \"J'y serai aussi.\"}").asJsonObject)
        // The open screen gains the comment without a reload by the test.
        idleMainUntil { idle(); rows.childCount == 3 }
        assertEquals("J'y serai aussi.", rows.texts(R.id.tv_wall_content)[2])
        assertEquals("David D.", rows.texts(R.id.tv_wall_author)[2])
        service.stopSelf()
    }
}
