package com.draledex.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.profile.UserLMS
import com.draledex.stubserver.LmsServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The LMS server replacement for one test: started fresh from its seed, stopped after.
 */
object Lms {
    val context get() = RuntimeEnvironment.getApplication()

    /** Starts it on a device that is online. */
    fun startServer(): LmsServer {
        network(online = true)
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

    /** Puts the device on Wi-Fi, or off every network. */
    fun network(online: Boolean) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Signs in as the app does: login (1), then the profile (3). */
    fun signIn(email: String, password: String) {
        UserLMS.getInstance(context).apply { mEmail = email; mPassword = password }
        val login = run { ObservableTask(context, 1, UserLMS.getInstance(context).getJSONLoginString(), null) }
        val token = com.google.gson.JsonParser.parseString(login.getmResult()).asJsonObject["token"].asString
        UserLMS.getInstance(context).setNewToken(context, token)
        run { ObservableTask(context, 3, null, null) }
    }

    /** The seeded student signed in, her courses stored and the month's form answered. */
    fun studentWithCourses() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        skipMonthlyForm()
        run { ObservableTask(context, ObservableTask.GET_COURSES, null, null) }
    }

    /** The screens bind no real-time service: RealTimeTest runs it. */
    fun withoutRealTime() = shadowOf(context as android.app.Application).declareComponentUnbindable(
        android.content.ComponentName(context, com.draledex.lib.services.signalR.SignalRService::class.java))

    /** The downloads' service bound as the app binds it. */
    fun bindDownloads() {
        val service = com.draledex.lib.services.downloads.DocumentDownloadService::class.java
        shadowOf(context as android.app.Application).setComponentNameAndServiceForBindService(android.content.ComponentName(context, service),
            org.robolectric.Robolectric.buildService(service).create().get().onBind(android.content.Intent()))
    }

    /** The real-time service of the signed-in user, bound beside the others as the screens bind it in the foreground.
     * It connects to the hub once created: at once, or, with [connect] false, when the caller creates it. */
    fun bindRealTime(connect: Boolean = true): org.robolectric.android.controller.ServiceController<com.draledex.lib.services.signalR.SignalRService> {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        shadowOf(activityManager).setProcesses(listOf(android.app.ActivityManager.RunningAppProcessInfo().apply {
            processName = context.packageName
            importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }))
        val service = com.draledex.lib.services.signalR.SignalRService::class.java
        val realTime = org.robolectric.Robolectric.buildService(service)
        shadowOf(context as android.app.Application).setComponentNameAndServiceForBindServiceForIntent(android.content.Intent(context, service),
            android.content.ComponentName(context, service), realTime.get().SignalRServiceBinder())
        return if (connect) realTime.create().bind() else realTime
    }

    /** The month's satisfaction form counts as answered, so that it does not show over the screens. */
    fun skipMonthlyForm() = android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("monthlyform_fail_cause_time_stamp", -1L).commit()
}

/** Runs the main looper for [ms] of its time. */
private fun idleFor(ms: Long) = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** The detail screen of a module (by default "Introduction au droit"), once its [resources] rows show. */
fun moduleDetail(moduleId: String = "100", resources: Int = 4): androidx.fragment.app.FragmentActivity {
    val detail = com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity::class.java
    val screen = org.robolectric.Robolectric.buildActivity(detail,
        android.content.Intent(Lms.context, detail).putExtra(com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity.ARG_MODULE_ID, moduleId)).setup().get()
    val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(com.studilib.R.id.recycler_view_modules)
    idleMainUntil { idleFor(300); list.texts(com.studilib.R.id.tv_resource_title).size == resources }
    return screen
}

/** Taps the drawer's entry [name], then its entry [child] when given, as the user does. */
fun com.draledex.lib.ui.mainActivity.MainActivity.openDrawer(name: String, child: String? = null) {
    val menu = findViewById<android.widget.ExpandableListView>(com.studilib.R.id.navigationmenu)
    val entries = menu.expandableListAdapter
    val group = (0 until entries.groupCount).first { (entries.getGroup(it) as com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandedMenuModel).iconName == name }
    // A group already open shows its entries: the user taps the entry straight away.
    if (child == null || !menu.isGroupExpanded(group)) {
        menu.performItemClick(entries.getGroupView(group, false, null, menu),
            menu.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)), group.toLong())
        idleFor(200)
    }
    if (child == null) return
    val position = (0 until entries.getChildrenCount(group)).first { entries.getChild(group, it) == child }
    menu.performItemClick(entries.getChildView(group, position, false, null, menu),
        menu.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(group, position)), position.toLong())
    idleFor(200)
}

/** Shows [fragment] in a new screen of the given type and returns it once started. */
fun <F : androidx.fragment.app.Fragment> host(
    fragment: F,
    activityClass: Class<out androidx.appcompat.app.AppCompatActivity> = androidx.appcompat.app.AppCompatActivity::class.java,
    containerId: Int = android.R.id.content
): F {
    val activity = org.robolectric.Robolectric.buildActivity(activityClass).setup().get()
    activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commitNow()
    return fragment
}
