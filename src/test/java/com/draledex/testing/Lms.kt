package com.draledex.testing

import com.draledex.lib.comm.ObservableTask.AbstractObservableTask
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.profile.UserLMS
import com.draledex.stubserver.LmsServer
import org.robolectric.RuntimeEnvironment

/**
 * The LMS server replacement for one test: started fresh from its seed, stopped after.
 */
object Lms {
    val context get() = RuntimeEnvironment.getApplication()

    fun startServer(): LmsServer {
        LmsServer.reset()
        return LmsServer.start()
    }

    /** Builds the task, waits for its observers' notification and returns its result. */
    fun <T : AbstractObservableTask> run(build: () -> T): T {
        var notified = false
        val task = build()
        task.addObserver { _, _ -> notified = true }
        idleMainUntil { notified }
        return task
    }

    /** Signs in as the app does: login (1), then the profile (3). */
    fun signIn(email: String, password: String) {
        UserLMS.getInstance(context).apply { mEmail = email; mPassword = password }
        val login = run { ObservableTask(context, 1, UserLMS.getInstance(context).getJSONLoginString(), null) }
        val token = com.google.gson.JsonParser.parseString(login.getmResult()).asJsonObject["token"].asString
        UserLMS.getInstance(context).setNewToken(context, token)
        run { ObservableTask(context, 3, null, null) }
    }
}
