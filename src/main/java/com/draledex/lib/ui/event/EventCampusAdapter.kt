/*
 * Shows a list of campus events in a RecyclerView. Each row is an EventCampusHolder that is handed
 * the shared context and listener. User actions and owner lookups go from the holders back to the
 * host through IEventCampusListener.
 */
package com.draledex.lib.ui.event

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.provider.User
import com.studilib.R

class EventCampusAdapter(
        private val eventList: ArrayList<*>,
        private val mContext: Context,
        private val mListener: IEventCampusListener)
    : RecyclerView.Adapter<EventCampusHolder>() {

    /**
     * Implemented by the host. It resolves event owners and receives participation, row and
     * calendar actions, each with the row's adapter position.
     */
    interface IEventCampusListener {
        fun getUserFromId(id: Int): User
        fun onParticipationClick(participation: Boolean, position: Int)
        fun onEventClicked(pos: Int, id: Int)
        fun onAddEventToCalendarIntent(intent: Intent, requestCode: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventCampusHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_event_campus, parent, false)
        return EventCampusHolder(v, mContext, mListener)
    }

    override fun onBindViewHolder(holder: EventCampusHolder, position: Int) {
        // Every element of eventList must be an EventCampus, or this cast throws
        // ClassCastException.
        holder.bindView(eventList[position] as EventCampus, position)
    }

    override fun getItemCount(): Int = eventList.size

}
