/*
 * Fills one card with a campus event: its dates and times, owner, seat count, participation
 * buttons, a calendar shortcut and a map marker at the campus address. The map arrives
 * asynchronously, and bindView can run before or after it. Both onMapReady and bindView call
 * setMapLocation, which reads the event from mapView.tag, so the marker is placed by whichever of
 * the two finishes last. Because holders are recycled, bindView resets every view it touches and
 * reattaches click listeners for the new position. User actions are only reported to
 * IEventCampusListener; the listener decides what happens next.
 */
package com.draledex.lib.ui.event

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.utils.UtilDate
import com.draledex.module_presentation_base.widget.CircleImageView
import com.studilib.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class EventCampusHolder(
        val layout: View,
        val mContext: Context,
        val mListener: EventCampusAdapter.IEventCampusListener) :
        RecyclerView.ViewHolder(layout),
        OnMapReadyCallback{

    private val mapView: MapView = layout.findViewById(R.id.event_map)
    private val mTvTitle: TextView = layout.findViewById(R.id.title_event)
    private val mIvOwnerEventPic: CircleImageView = layout.findViewById(R.id.owner_event_pic)
    private val mTvOwnerName: TextView = layout.findViewById(R.id.owner_live_name)
    private val mTvDateEvent: TextView = layout.findViewById(R.id.date_live)
    private val mTvTimeEvent: TextView = layout.findViewById(R.id.time_live)
    private val mIvCalendarAdd: ImageView = layout.findViewById(R.id.add_event_calendar)
    private val mTvViewed: TextView = layout.findViewById(R.id.tv_seats)
    private val mTvDescription: TextView = layout.findViewById(R.id.item_live_description)
    private val mBtParticipate: Button = layout.findViewById(R.id.bt_participate)
    private val mBtNotParticipate: Button = layout.findViewById(R.id.bt_not_participate)
    private val mTvTextNbSeats: TextView = layout.findViewById(R.id.tv_seats)
    private val mContainerBtns: View = layout.findViewById(R.id.container_participate_btns)
    private val mContainerTvSubscribe: View = layout.findViewById(R.id.container_tv_subscribe)
    private val mTvSubscription: TextView = layout.findViewById(R.id.tv_subscription)

    private val mParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
    /**
     * Overwritten on each bind and read again when the calendar icon is clicked, so a click always
     * uses the dates of the event bound at that moment.
     */
    private var mStartDate: Date? = null
    private var mEndDate: Date? = null
    /**
     * Stays null until onMapReady runs.
     */
    internal var mMap: GoogleMap? = null

    init {
        // The MapView gets onCreate with no saved state before getMapAsync, and the map is later
        // delivered to onMapReady.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        MapsInitializer.initialize(mContext)
        mMap = googleMap
        setMapLocation()
    }

    /**
     * Does nothing while mMap is still null. bindView sets mapView.tag before it calls this
     * method.
     */
    private fun setMapLocation() {
        // Put a marker on the campus address and center the camera on it.
        val campus = mapView.tag as EventCampus
        val lat = campus.mCampus.mAddress.mLat
        val lng = campus.mCampus.mAddress.mLng
        val lngLat = LatLng(lat, lng)
        mMap?.let {
            // Clearing first removes the marker left by an event bound earlier to this recycled
            // holder.
            it.clear()
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(lngLat,10f))
            it.addMarker(MarkerOptions().position(lngLat))
            it.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * Converts the server start and end strings to timestamps, and Date treats them as epoch
     * milliseconds. It then fills the texts and decides the subscription state and button styling.
     * The order matters: the time window is applied first, then the user's own participation, then
     * the owner lockout. Each later step overrides the button styles set by the one before it.
     */
    fun bindView(event: EventCampus, pos: Int) {
        val actualDate = Date()
        mStartDate = Date(UtilDate.getTimeStampStringFromIsoServer(event.mStartDate, mContext).toLong())
        mEndDate = Date(UtilDate.getTimeStampStringFromIsoServer(event.mEndDate, mContext).toLong())
        val owner = mListener.getUserFromId(event.mOwnerUserId)
        val simpleDateFormat = UtilDate.getShortFormater()
        val date = simpleDateFormat.format(mStartDate)
        val nbHours = UtilDate.getHourFormater(mContext).format(mStartDate) + " - " + UtilDate.getHourFormater(mContext).format(mEndDate)

        mTvDateEvent.text = date
        mTvTimeEvent.text = nbHours
        mTvOwnerName.text = owner.mPseudo
        Glide.with(mContext).load(owner.mUrlProfileImg).into(mIvOwnerEventPic)
        mTvTitle.text = event.mTitle
        mTvDescription.text = event.mDescription
        mIvCalendarAdd.visibility = View.VISIBLE
        // Example: 8 of 10 seats gives 80, so the text is orange; 10 of 10 gives 100, so it is
        // red; 7 of 10 gives 70, so it is black.
        val percentSeats = event.mParticipantsCount.toDouble() / event.mParticipantsMax.toDouble() * 100
        if(percentSeats >= 100){
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.red))
        }else if(percentSeats >= 80){
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.progress_orange))
        }else{
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        }
        mTvTextNbSeats.text = "${event.mParticipantsCount} / ${event.mParticipantsMax}"

        // Subscriptions close during the last 24 hours before the event starts
        if(actualDate.before(mStartDate) && abs(mStartDate!!.time - actualDate.time) < 86400_000){
            // Example: with the start 10 hours away, 36,000,000 ms is less than 86,400,000 ms, so
            // the buttons hide behind the subscription_close text. A start 30 hours away falls
            // through to the open branch instead.
            closeSubscription(true)
        }
        else if(actualDate.after(mEndDate)){
            // The event has ended. The card shows event_closed and also hides the calendar
            // shortcut.
            closeSubscription(true, true)
            mIvCalendarAdd.visibility = View.GONE
        }else {
            // This branch also covers an event that has started but not yet ended. The participate
            // button is only enabled while seats remain.
            closeSubscription(false)
            changeButtonColor(mBtParticipate, false, event.mParticipantsMax > event.mParticipantsCount)
            changeButtonColor(mBtNotParticipate, false)
        }
        // A stored answer of 1 selects participate and a stored answer of 0 selects
        // not-participate. A selected button is disabled, so the same choice cannot be sent twice.
        if (event.mParticipation != null && event.mParticipation!!.mParticipation != null && event.mParticipation!!.mParticipation == 1) {
            changeButtonColor(mBtParticipate, true, event.mParticipantsMax > event.mParticipantsCount)
            changeButtonColor(mBtNotParticipate, false)
        } else if(event.mParticipation != null && event.mParticipation!!.mParticipation != null && event.mParticipation!!.mParticipation == 0) {
            changeButtonColor(mBtParticipate, false, event.mParticipantsMax > event.mParticipantsCount)
            changeButtonColor(mBtNotParticipate, true)
        }
        // The event's owner gets both buttons greyed out and disabled.
        if (UserLMS.getInstance(mContext).mId == event.mOwnerUserId) {
            changeButtonColor(mBtParticipate, isSelected = false, enable = false)
            changeButtonColor(mBtNotParticipate, isSelected = false, enable = false)
        }
        // Only reports the choice. Any restyling is left to the listener, for example through a
        // rebind.
        mBtParticipate.setOnClickListener {
            mListener.onParticipationClick(true, pos)
        }
        mBtNotParticipate.setOnClickListener {
            // Unlike participate, this button restyles both buttons right away, before it notifies
            // the listener.
            changeButtonColor(mBtNotParticipate, true)
            changeButtonColor(mBtParticipate, false, event.mParticipantsMax > event.mParticipantsCount)
            mListener.onParticipationClick(false, pos)
        }
        mIvCalendarAdd.setOnClickListener {
            Send_Ga_Timing.sendEvent(mContext,
                    mContext.getString(R.string.GA_CATEGORY_EVENT),
                    mContext.getString(R.string.GA_TIMING_EVENT_LIST),
                    mContext.getString(R.string.GA_ACTION_CALENDAR))
            // Builds a CalendarContract insert intent that holds the event's times, title, address
            // and description. The listener launches it, passing the given request code.
            val calIntent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartDate!!.time)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndDate?.time)
                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                    .putExtra(CalendarContract.Events.TITLE, event.mTitle)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION,event.mCampus.mAddress.toString())
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.mDescription)
            mListener.onAddEventToCalendarIntent(intent = calIntent, requestCode = 42)
        }
        layout.setOnClickListener {
            mListener.onEventClicked(pos, event.mId)
        }
        layout.tag = this
        // The event must be stored in the tag before setMapLocation runs, because that method
        // reads it back from there.
        mapView.tag = event
        setMapLocation()
    }

    /**
     * A selected button is drawn filled and is always disabled; if enable is false it turns grey
     * instead of the primary color. An unselected button is drawn outlined, gets grey text when
     * enable is false, and is clickable only when enable is true.
     */
    private fun changeButtonColor(btn: Button, isSelected: Boolean, enable: Boolean = true) {
        if (isSelected) {
            btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryColor))
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                btn.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
            btn.isEnabled = false
        } else {
            btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.primaryColor))
            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                btn.setTextColor(ContextCompat.getColor(mContext, R.color.grey))
            }
            btn.isEnabled = enable
        }
    }

    /**
     * When closed, the button container is replaced by a message: event_closed when byDate is
     * true, otherwise subscription_close. INVISIBLE keeps both containers' space in the layout, so
     * the card height does not change.
     */
    private fun closeSubscription(closed: Boolean, byDate: Boolean = false){
        if(closed){
            if(byDate)
                mTvSubscription.text = mContext.getString(R.string.event_closed)
            else
                mTvSubscription.text = mContext.getString(R.string.subscription_close)
            mContainerBtns.visibility = View.INVISIBLE
            mContainerTvSubscribe.visibility = View.VISIBLE
        } else {
            mContainerBtns.visibility = View.VISIBLE
            mContainerTvSubscribe.visibility = View.INVISIBLE
        }
    }
}
