/*
 * Checks sign-in against the stub server: the raw answers for good and bad credentials, and what a
 * successful sign-in leaves in the UserLMS singleton and the preferences. The server is started
 * before each test and reset after it.
 */
package com.draledex.lib.comm

import android.preference.PreferenceManager
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.profile.UserLMS
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTasksTest {

    @Before
    fun startServer() {
        Lms.startServer()
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Sets the credentials on the UserLMS singleton before asking it for the login JSON, since
     * that string is built from them. It returns the raw task result, whether success or error.
     */
    private fun login(email: String, password: String): String {
        UserLMS.getInstance(Lms.context).apply { mEmail = email; mPassword = password }
        return Lms.run { ObservableTask(Lms.context, 1, UserLMS.getInstance(Lms.context).getJSONLoginString(), null) }.getmResult()
    }

    @Test
    fun loginGivesATokenOrTheServersErrorCode() {
        // A successful answer carries a token field.
        assertTrue(JsonParser.parseString(login("alice.martin@ecole.example", "Azerty123!")).asJsonObject.has("token"))

        // A password that differs only in letter case is refused, with success false and the
        // server's error code.
        val wrongPassword = JsonParser.parseString(login("alice.martin@ecole.example", "azerty123!")).asJsonObject
        assertEquals(false, wrongPassword["success"].asBoolean)
        assertEquals("ACCOUNT_NOT_FOUND", wrongPassword["errorCode"].asString)
        // A second account gets a different error code from the same call.
        val trialOver = JsonParser.parseString(login("chloe.bernard@ecole.example", "Decouverte1")).asJsonObject
        assertEquals("ACCOUNT_TRIAL_OVER", trialOver["errorCode"].asString)
    }

    @Test
    fun profileIsSavedAndTheUserConnected() {
        Lms.signIn("bruno.leroy@ecole.example", "Formateur#1")

        val user = UserLMS.getInstance(Lms.context)
        // After sign-in the singleton holds the trainer's id and reports connected, trainer and
        // access all true.
        assertEquals(201, user.mId)
        assertTrue(user.isConnected && user.isFormateur && user.hasAcces())
        val prefs = PreferenceManager.getDefaultSharedPreferences(Lms.context)
        // The connected flag is persisted in preferences, and the analytics user id reads back as
        // the id in string form.
        assertTrue(prefs.getBoolean("am_I_connected", false))
        assertEquals("201", com.draledex.lib.analytics.Send_Ga_Timing.getUserId(Lms.context))
    }
}
