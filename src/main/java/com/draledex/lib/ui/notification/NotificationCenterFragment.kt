/*
 * Rows come from a cursor loader. onLoadFinished copies each row into a Notification, hands the
 * list to the inner adapter, whose setter redraws everything, and toggles the empty view. Row taps
 * and the cross call open and delete, which write through Notification.Notifications stamped with
 * now(). open then starts the app's launch intent with the notification's type, id and target id,
 * and closes this screen.
 */
package com.draledex.lib.ui.notification

import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.data.provider.Notification
import com.draledex.lib.utils.UtilDate
import com.studilib.R

/**
 * The user's notifications, newest first: a tap marks one read and opens what it is about, the
 * cross deletes it. Shown as a dialog on tablets, inside NotificationActivity otherwise.
 */
class NotificationCenterFragment : DialogFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private val mAdapter = NotificationAdapter()
    private lateinit var mEmpty: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.notification_center, container, false)
        mEmpty = root.findViewById(R.id.notification_empty)
        root.findViewById<RecyclerView>(R.id.notification_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Started here, after onCreateView, so mEmpty is set before onLoadFinished can run;
        // initLoader reuses a live loader with id 0 and redelivers its last cursor instead of
        // querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
        Notification.Notifications.getNotificationCursorLoader(requireContext(), null, null, null)

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        val notifications = ArrayList<Notification>()
        // Rewinds first: a redelivered cursor may already sit past its last row, and moveToNext
        // would then return false at once, leaving the list empty.
        data.moveToPosition(-1)
        while (data.moveToNext()) notifications.add(Notification.Notifications.buildFromCursor(data, requireContext()))
        mAdapter.notifications = notifications
        // The empty view shows only for a zero-row cursor; onLoaderReset clears the rows but
        // leaves the empty view as it is.
        mEmpty.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        mAdapter.notifications = emptyList()
    }

    /**
     * Current time in milliseconds, as a string, converted by UtilDate to the API date form; it
     * stamps both reads and deletions.
     */
    private fun now() = UtilDate.getIsoForApiFromTimeStamp(System.currentTimeMillis().toString(), requireContext())

    private fun open(notification: Notification) {
        val context = requireContext()
        // Only an unread notification is stamped, so a read one keeps its first read date.
        if (notification.mReadDate.isNullOrEmpty()) Notification.Notifications.setReaded(context, notification, now())
        // The launch intent can be null; then nothing is started, but the screen still closes
        // below.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            startActivity(it.putExtra("type", notification.mType)
                .putExtra("notificationId", notification.mId)
                .putExtra("targetId", notification.mTargetId))
        }
        // A DialogFragment added into a container, as NotificationActivity does, has showsDialog
        // false, so there the host activity is finished instead.
        if (showsDialog) dismiss() else activity?.finish()
    }

    /**
     * The adapter list is not edited here; the row goes away only when the loader delivers new
     * data.
     */
    private fun delete(notification: Notification) =
        Notification.Notifications.removeNotificationFromDBWithId(requireContext(), notification, now())

    private inner class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.Holder>() {

        var notifications: List<Notification> = emptyList()
            set(value) {
                field = value
                // Every assignment redraws the whole list; there is no per-item diff.
                notifyDataSetChanged()
            }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.notification_title)
            val message: TextView = view.findViewById(R.id.notification_message)
            val date: TextView = view.findViewById(R.id.notification_date)
            val delete: View = view.findViewById(R.id.notification_delete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

        override fun getItemCount() = notifications.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val notification = notifications[position]
            holder.title.text = notification.mTitle
            // Bold marks a notification that has no read date yet.
            holder.title.setTypeface(null, if (notification.mReadDate.isNullOrEmpty()) Typeface.BOLD else Typeface.NORMAL)
            holder.message.text = notification.mMessage
            holder.date.text = UtilDate.getIsoForDisplayFromTimeStamp(notification.mDate)
            // Listeners are reset on each bind, so a recycled row acts on the notification it now
            // shows.
            holder.itemView.setOnClickListener { open(notification) }
            holder.delete.setOnClickListener { delete(notification) }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(isTablet: Boolean) = NotificationCenterFragment().apply {
            arguments = Bundle().apply { putBoolean("is_tablet", isTablet) }
        }
    }
}
