/*
 * Shows the detail screen for one campus event. It reads an event id from the launching intent and
 * requests the event through ObservableTaskPlanningEvent. Every server reply comes back through
 * update, which routes it by task code. A successful load parses the JSON into mEvent, copies its
 * participants into mParticipants, fills the views and only then creates the embedded map.
 * Participation replies edit that same event and list locally and refill the views without
 * recreating the map. Leaving by back or the toolbar up button returns the list position and the
 * current participation value to the caller.
 */
package com.draledex.lib.ui.planning

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.live.AttachedFile
import com.draledex.lib.data.live.ParticipationStatus
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.User
import com.draledex.lib.utils.UtilDate
import com.draledex.module_presentation_base.widget.CircleImageView
import com.studilib.R
import java.util.Date
import java.util.Observable
import java.util.Observer

/**
 * Serves as task observer, map-ready callback, back-stack listener for the participants fragment
 * and listener for the attached-files adapter, so all of these read and change the same mEvent and
 * mParticipants state.
 */
class PlanningEventCampusDetailActivity : MyAbstractActivity(), Observer, OnMapReadyCallback,
	FragmentEventCampusParticipants.IFragmentPopBackStack,
	EventCampusDetailAdapter.IEventCampusDetailListener {

	private lateinit var mMapView: MapView
	private lateinit var mTvTitle: TextView
	private lateinit var mIvOwnerEventPic: CircleImageView
	private lateinit var mTvOwnerName: TextView
	private lateinit var mTvDateEvent: TextView
	private lateinit var mTvTimeEvent: TextView
	private lateinit var mTvNbParticipants: TextView
	private lateinit var mTvAddress: TextView
	private lateinit var mTvDescription: TextView
	private lateinit var mBtParticipate: Button
	private lateinit var mBtNotParticipate: Button
	private lateinit var mTvTextNbSeats: TextView
	private lateinit var mContainerNbParticipants: View
	private lateinit var mContainerAttendance: View
	private lateinit var mContainerBtns: View
	private lateinit var mRecyclerFiles: RecyclerView
	private lateinit var mIvAddEventCalendar: View
	private lateinit var mContainerTvSubscribe: View
	private lateinit var mTvSubscription: TextView
	private lateinit var mContainerEvent: View
	private lateinit var mContainerMessage: View
	private lateinit var mProgress: ProgressBar
	private lateinit var mTvMessage: TextView
	private lateinit var mContainerAttachedfiles: View
	private var mMap: GoogleMap? = null
	/**
	 * Becomes true only once bindDataToViews has called mMapView.onCreate. The lifecycle overrides
	 * check it because the MapView is created after the event loads, not in onCreate.
	 */
	private var mMapCreated: Boolean = false
	/**
	 * Stays null until the first successful load reply. Several methods dereference it with !!, so
	 * they may only run after getEventData.
	 */
	private var mEvent: EventCampus? = null
	private lateinit var mAdapterFiles: EventCampusDetailAdapter
	private var mListFiles: ArrayList<AttachedFile>? = null
	/**
	 * Recomputed on every bind and read later by the calendar intent and by the participants
	 * fragment's ended flag.
	 */
	private var mStartDate: Date? = null
	private var mEndDate: Date? = null
	private var mEventId: Int = 0
	/**
	 * Echoed back unchanged in the result intent so the caller can tell which list item this
	 * screen was opened for.
	 */
	private var mPosition: Int = 0


	/**
	 * Local copy whose size drives every displayed participant count; participantToList adds or
	 * removes the current user here after participation replies.
	 */
	private var mParticipants = ArrayList<User>()
	/**
	 * True while the participants fragment is on top; it stops the up button from finishing the
	 * activity.
	 */
	private var isFragmentEnable: Boolean = false

	/**
	 * The first two keys are read from the launching intent; the position key and the
	 * participation key are also written into the result intent.
	 */
	companion object {
		const val ARG_PLANNING_EVENT_CAMPUS_POS = "planning_event_campus_pos"
		const val ARG_PLANNING_EVENT_CAMPUS_ID = "planning_event_campus_id"
		const val ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION =
				"planning_event_campus_participation"
	}

	override fun getPageNameForAnalytics(): String {
		return getString(R.string.GA_SCREEN_EVENT_DETAIL)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.planning_event_campus_detail_activity)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setTitle(getString(R.string.GA_SCREEN_EVENT_DETAIL))

		// Must run before showMessage below, since every view field is lateinit and would throw if
		// still unset.
		bindViews()
		mPosition = intent.getIntExtra(ARG_PLANNING_EVENT_CAMPUS_POS, 0)

		mEventId = intent.getIntExtra(ARG_PLANNING_EVENT_CAMPUS_ID, 0)

		// The loading state stays visible until update receives the reply to this request.
		showMessage(true, true, getString(R.string.chargement_en_cours))
		// 315: load the event details
		ObservableTaskPlanningEvent(this, 315, mEventId, "").addObserver(this)
	}

	override fun onStart() {
		super.onStart()
		if (mMapCreated) mMapView.onStart()
	}

	override fun onResume() {
		super.onResume()
		if (mMapCreated) mMapView.onResume()
	}

	override fun onPause() {
		// Forwarded before super on the way down, mirroring onStart and onResume, which forward
		// after super on the way up.
		if (mMapCreated) mMapView.onPause()
		super.onPause()
	}

	override fun onStop() {
		if (mMapCreated) mMapView.onStop()
		super.onStop()
	}

	override fun onDestroy() {
		if (mMapCreated) mMapView.onDestroy()
		super.onDestroy()
	}

	private fun bindViews() {
		mMapView = findViewById(R.id.event_map)
		mTvTitle = findViewById(R.id.title_event)
		mIvOwnerEventPic = findViewById(R.id.owner_event_pic)
		mTvOwnerName = findViewById(R.id.owner_live_name)
		mTvDateEvent = findViewById(R.id.date_live)
		mTvTimeEvent = findViewById(R.id.time_live)
		mTvDescription = findViewById(R.id.item_live_description)
		mBtParticipate = findViewById(R.id.bt_participate)
		mBtNotParticipate = findViewById(R.id.bt_not_participate)
		mTvTextNbSeats = findViewById(R.id.tv_seats)
		mRecyclerFiles = findViewById(R.id.recycler_attached_files)
		mIvAddEventCalendar = findViewById(R.id.add_event_calendar)
		mContainerNbParticipants = findViewById(R.id.container_nb_participants)
		mTvNbParticipants = findViewById(R.id.nb_participants)
		mContainerAttendance = findViewById(R.id.container_attendance)
		mTvAddress = findViewById(R.id.text_address)
		mContainerBtns = findViewById(R.id.container_participate_btns)
		mContainerTvSubscribe = findViewById(R.id.container_tv_subscription)
		mTvSubscription = findViewById(R.id.tv_subscription)
		mContainerEvent = findViewById(R.id.container_event)
		mContainerMessage = findViewById(R.id.container_message_list)
		mProgress = findViewById(R.id.progress_bar)
		mTvMessage = findViewById(R.id.tv_message_list)
		mContainerAttachedfiles = findViewById(R.id.container_attached_files)
	}

	/**
	 * With show false, the event container becomes visible and the message is hidden; with show
	 * true, only the message container is made visible. The spinner depends solely on withLoading.
	 */
	private fun showMessage(show: Boolean, withLoading: Boolean, message: String) {
		if (!show) {
			mContainerEvent.visibility = View.VISIBLE
			mContainerMessage.visibility = View.GONE
		} else {
			mContainerMessage.visibility = View.VISIBLE
		}

		if (!withLoading) {
			mProgress.visibility = View.GONE
		} else {
			mProgress.visibility = View.VISIBLE
		}

		mTvMessage.text = message
	}

	/**
	 * fromParticipation is true when refreshing after a participation reply; the map setup at the
	 * end is then skipped so MapView.onCreate runs once per screen.
	 */
	private fun bindDataToViews(fromParticipation: Boolean) {
		val currentDate = Date()

		// Overwrites the server count with the local list size, so local adds and removes show up
		// in the seat counter.
		mEvent?.mParticipantsCount = mParticipants.size
		// The server ISO date is converted to a millisecond timestamp string, then parsed to Long
		// for Date.
		mStartDate = Date(UtilDate.getTimeStampStringFromIsoServer(
				mEvent?.mStartDate, applicationContext).toLong())
		mEndDate = Date(UtilDate.getTimeStampStringFromIsoServer(
				mEvent?.mEndDate, applicationContext).toLong())
		val date = UtilDate.getShortFormater().format(mStartDate)
		val time = "${UtilDate.getHourFormater(this).format(mStartDate)} - ${UtilDate.getHourFormater(this).format(mEndDate)}"
		mTvDateEvent.text = date
		mTvTimeEvent.text = time
		mTvOwnerName.text = mEvent?.mHost?.mPseudo
		Glide.with(this).load(mEvent?.mHost?.mUrlProfileImg).into(mIvOwnerEventPic)

		mTvTitle.text = mEvent?.mTitle
		mTvAddress.text = getAddress()
		mTvDescription.text = mEvent?.mDescription
		val nbParticipants = mEvent!!.mParticipantsCount.toDouble()
		val nbParticipantsTotal = mEvent!!.mParticipantsMax.toDouble()
		// Colours the seat counter: 3 of 10 gives 30 (black), 8 of 10 gives 80 (orange), and 10 of
		// 10 gives 100 (red). A maximum of 0 yields Infinity (red) when there are participants, or
		// NaN, which fails both tests and falls to black.
		val pourcent = (nbParticipants / nbParticipantsTotal) * 100
		when {
			pourcent >= 100 -> mTvTextNbSeats.setTextColor(
					ContextCompat.getColor(this, R.color.red))
			pourcent >= 80 -> mTvTextNbSeats.setTextColor(
					ContextCompat.getColor(this, R.color.progress_orange))
			else -> mTvTextNbSeats.setTextColor(ContextCompat.getColor(this, R.color.black))
		}
		mTvTextNbSeats.text = "${nbParticipants.toInt()} / ${nbParticipantsTotal.toInt()}"

		// Subscriptions close one day before the event starts
		if (currentDate.before(mStartDate)
				&& Math.abs(mStartDate!!.time - currentDate.time) < 86400000) {
			closeSubscription(true)
		} else if (currentDate.after(mEndDate)) {
			closeSubscription(true, true)
			mIvAddEventCalendar.visibility = View.GONE
		} else {
			closeSubscription(false)
			changeButtonColor(mBtParticipate, false,
					mEvent!!.mParticipantsMax > mEvent!!.mParticipantsCount)
			changeButtonColor(mBtNotParticipate, false)
		}

		// Applied after the date check, so a known choice (1 or 0) overrides those button states.
		// The chosen button is disabled so it cannot be sent twice; a null or other value leaves
		// the states from above.
		when (mEvent!!.mParticipation?.mParticipation) {
			1 -> {
				changeButtonColor(mBtParticipate, true,
						mEvent!!.mParticipantsMax > mEvent!!.mParticipantsCount)
				changeButtonColor(mBtNotParticipate, false)
			}
			0 -> {
				changeButtonColor(mBtParticipate, false,
						mEvent!!.mParticipantsMax > mEvent!!.mParticipantsCount)
				changeButtonColor(mBtNotParticipate, true)
			}
		}

		mTvNbParticipants.text = resources.getQuantityString(
				R.plurals.participants, mParticipants.size, mParticipants.size)

		// Only the count container is disabled when the list is empty; the attendance container's
		// listener below is always active.
		mContainerNbParticipants.isEnabled = mParticipants.size != 0

		// Listeners are reassigned on every bind, replacing those from the previous one.
		mContainerNbParticipants.setOnClickListener { showFragmentParticipants() }

		mContainerAttendance.setOnClickListener { showFragmentParticipants() }

		mBtParticipate.setOnClickListener { onParticipationClick(true) }

		mBtNotParticipate.setOnClickListener { onParticipationClick(false) }

		mIvAddEventCalendar.setOnClickListener {
			Send_Ga_Timing.sendEvent(this, getString(R.string.GA_CATEGORY_EVENT),
					getString(R.string.GA_TIMING_EVENT_DETAIL),
					getString(R.string.GA_ACTION_CALENDAR))

			// Opens a calendar insert screen prefilled from the event; the location uses the
			// toString of the campus address object.
			val intent = Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartDate?.time)
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndDate?.time)
					.putExtra(CalendarContract.Events.ALL_DAY, false)
					.putExtra(CalendarContract.Events.TITLE, mEvent?.mTitle)
					.putExtra(CalendarContract.Events.EVENT_LOCATION, mEvent?.mCampus?.mAddress.toString())
					.putExtra(CalendarContract.Events.DESCRIPTION, mEvent?.mDescription)

			startActivityForResult(intent, 42)
		}

		mListFiles = mEvent?.mAttachedFiles

		// The attached-files section is shown only for a non-empty list; otherwise the container
		// keeps its layout visibility.
		if (mListFiles != null && mListFiles!!.size != 0) {
			mContainerAttachedfiles.visibility = View.VISIBLE
			mAdapterFiles = EventCampusDetailAdapter(mListFiles!!,
					R.layout.item_files_event_campus_detail, this)
			mRecyclerFiles.layoutManager = LinearLayoutManager(this)
			mRecyclerFiles.adapter = mAdapterFiles
		}

		if (!fromParticipation) {
			// Created with no saved map state. Because this can happen after the activity has
			// already started or resumed, the MapView is caught up to the current lifecycle state
			// before the map is requested.
			mMapView.onCreate(null)
			mMapCreated = true
			if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mMapView.onStart()
			if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mMapView.onResume()
			mMapView.getMapAsync(this)
		}
	}

	/**
	 * Builds three lines, or four when a non-empty complement exists. Example: a campus name, then
	 * the street, then "75000 Paris". The campus address must be non-null or the !! throws.
	 */
	private fun getAddress(): String {
		val address = mEvent?.mCampus?.mAddress!!
		return if (address.mComplement == null || address.mComplement == "") {
			"${mEvent?.mCampus?.mName}\n" +
					"${address.mAddress}\n" +
					"${address.mPostal} ${address.mCity}"
		} else {
			"${mEvent?.mCampus?.mName}\n" +
					"${address.mAddress}\n" +
					"${address.mComplement}\n" +
					"${address.mPostal} ${address.mCity}"
		}
	}

	/**
	 * Selected buttons are filled with the primary colour (grey when enable is false) and are
	 * always disabled. Unselected buttons are white with primary text (grey text when enable is
	 * false), and their enabled state follows enable.
	 */
	private fun changeButtonColor(btn: Button, selected: Boolean,
								  enable: Boolean = true) {
		if (selected) {
			btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.primaryColor))
			btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
			if (!enable) {
				btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.grey))
				btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
			}
			btn.isEnabled = false
		} else {
			btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
			btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.primaryColor))
			if (!enable) {
				btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
				btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.grey))
			}
			btn.isEnabled = enable
		}
	}

	/**
	 * When close is true without byDate, the subscription text keeps whatever it already holds;
	 * only byDate replaces it with event_closed.
	 */
	private fun closeSubscription(close: Boolean, byDate: Boolean = false) {
		if (close) {
			if (byDate) {
				mTvSubscription.text = getString(R.string.event_closed)
			}
			mContainerBtns.visibility = View.INVISIBLE
			mContainerTvSubscribe.visibility = View.VISIBLE
		} else {
			mContainerBtns.visibility = View.VISIBLE
			mContainerTvSubscribe.visibility = View.INVISIBLE
		}
	}

	/**
	 * Participating goes through a confirmation dialog first. Declining marks the buttons
	 * immediately, before the server answers; handleErrorMessage restores them if the request
	 * fails.
	 */
	private fun onParticipationClick(participation: Boolean) {

		if (participation) {
			showDialogConfirmInscription()
		} else if (!participation) {
			changeButtonColor(mBtNotParticipate, true)
			changeButtonColor(mBtParticipate, false)

			Send_Ga_Timing.sendEvent(this, getString(R.string.GA_CATEGORY_EVENT),
					getString(R.string.GA_TIMING_EVENT_DETAIL),
					getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE))
			// 314: decline participation
			ObservableTaskPlanningEvent(this,
					314, mEventId, "").addObserver(this)
		}
	}

	/**
	 * Compares the current user's id with the event host's id; while mEvent is null, the right
	 * side is null.
	 */
	override fun isUserEventOwner(): Boolean {
		val userId = UserLMS.getInstance(this).mId
		return userId == mEvent?.mHost?.mId
	}

	/**
	 * Confirm is enabled only while the checkbox is checked, and tapping the label toggles the
	 * checkbox. Tapping dialog_container or outside the dialog dismisses it without sending
	 * anything.
	 */
	private fun showDialogConfirmInscription() {
		val d = Dialog(this, R.style.DialogTheme)
		d.setContentView(R.layout.dialog_confirm_inscription)
		d.setCanceledOnTouchOutside(true)

		val checkBox = d.findViewById<CheckBox>(R.id.check_confirm)
		val confirm = d.findViewById<Button>(R.id.confirm)
		val tvCheckBox = d.findViewById<TextView>(R.id.text_checkbox)

		d.findViewById<View>(R.id.dialog_container).setOnClickListener { d.dismiss() }

		tvCheckBox.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }

		checkBox.setOnCheckedChangeListener { _, isChecked ->
			confirm.isEnabled = isChecked
		}

		confirm.setOnClickListener {
			d.dismiss()

			Send_Ga_Timing.sendEvent(this, getString(R.string.GA_CATEGORY_EVENT),
					getString(R.string.GA_SCREEN_EVENT_DETAIL),
					getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE))

			// 313: confirm participation
			ObservableTaskPlanningEvent(this,
					313, mEventId, "").addObserver(this)
		}

		d.show()
	}

	/**
	 * Passes the event id, the local participant list and whether the event has already ended,
	 * then stacks the fragment over container_fragment with a back-stack entry so back removes it.
	 */
	private fun showFragmentParticipants() {
		val fragment = FragmentEventCampusParticipants
				.newInstance(mEvent?.mId!!, mParticipants, Date().after(mEndDate))

		supportFragmentManager.beginTransaction()
				.add(R.id.container_fragment, fragment)
				.addToBackStack("ListParticipants")
				.commit()

		isFragmentEnable = true
	}

	/**
	 * Called from the fragment when it is popped; it restores the title and lets the up button
	 * finish the activity again.
	 */
	override fun onPopBackStack() {
		supportActionBar?.setTitle(getString(R.string.GA_SCREEN_EVENT_DETAIL))
		isFragmentEnable = false
	}

	override fun onMapReady(googleMap: GoogleMap) {
		MapsInitializer.initialize(this)
		mMap = googleMap
		setMapLocation()
	}

	private fun setMapLocation() {
		// Both campus coordinates must be present, or the !! throws inside the map callback.
		val coordinates = LatLng(mEvent?.mCampus?.mAddress?.mLat!!, mEvent?.mCampus?.mAddress?.mLng!!)

		// Centres on the campus at zoom level 10 and marks it.
		mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 10f))
		mMap?.addMarker(MarkerOptions().position(coordinates))
		mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// While the participants fragment is showing, this returns false and leaves the item to
		// other handlers instead of finishing.
		if (android.R.id.home == item.itemId && !isFragmentEnable) {
			val result = Intent()
			result.putExtra(ARG_PLANNING_EVENT_CAMPUS_POS, mPosition)
			result.putExtra(
					ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION,
					mEvent?.mParticipation?.mParticipation)
			setResult(Activity.RESULT_OK, result)
			finish()
			return true
		}
		return false
	}

	override fun onBackPressed() {
		// The result is set before super so it is in place if super finishes the activity; when
		// the fragment is on the back stack, super pops it instead and the result is only
		// delivered later.
		val result = Intent()
		result.putExtra(ARG_PLANNING_EVENT_CAMPUS_POS, mPosition)
		result.putExtra(
				ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION,
				mEvent?.mParticipation?.mParticipation)
		setResult(Activity.RESULT_OK, result)
		super.onBackPressed()
	}

	/**
	 * data carries the task code and the task holds the raw reply. Any reply starting with
	 * {"ERROR": is treated as a failure for that code; everything else is routed by code.
	 */
	override fun update(observable: Observable, data: Any) {
		val result = (observable as ObservableTaskPlanningEvent).getmResult()
		val typeTask = data.toString().toInt()
		if (!result.startsWith("{\"ERROR\":")) {
			when (typeTask) {
				313, 314 -> handleParticipation(result, typeTask)
				315 -> getEventData(result)
			}
		} else {
			handleErrorMessage(result, typeTask)
		}
	}

	/**
	 * Maps the "ERROR" key of a failed reply so its text can be shown in the alert.
	 */
	private class ErrorMessage {
		@SerializedName("ERROR")
		@Expose
		var message: String? = null
	}

	private fun getEventData(result: String) {
		// Replaces any previous event, then reveals the event container before the views are
		// filled.
		mEvent = Gson().fromJson(result, EventCampus::class.java)

		showMessage(false, false, "")
		// Copied into a new ArrayList so later local adds and removes act on this screen's own
		// list; if the event has no participants, the previous list is kept.
		mEvent?.mParticipants?.let {
			mParticipants = ArrayList(it)
		}
		bindDataToViews(false)
	}

	/**
	 * A missing status is created first. The list changes only when the value actually flips; for
	 * example, a current 0 becomes 1 and adds the user once. A repeated confirmation therefore
	 * adds no duplicate, and the refill then recounts seats from the list.
	 */
	private fun handleParticipation(result: String, typeTask: Int) {
		when (typeTask) {
			313 -> {
				if (mEvent?.mParticipation == null) {
					mEvent?.mParticipation = ParticipationStatus()
				}
				if (mEvent?.mParticipation?.mParticipation != 1) {
					mEvent?.mParticipation?.mParticipation = 1
					participantToList()
				}
				changeButtonColor(mBtParticipate, true)
			}
			314 -> {
				if (mEvent?.mParticipation == null) {
					mEvent?.mParticipation = ParticipationStatus()
				}
				if (mEvent?.mParticipation?.mParticipation != 0) {
					mEvent?.mParticipation?.mParticipation = 0
					participantToList(false)
				}
				changeButtonColor(mBtNotParticipate, true)
			}
		}
		bindDataToViews(true)
	}

	/**
	 * Removal drops the first participant whose id matches the current user's, and removes nothing
	 * when that id is null. Adding builds a User from the profile fields without checking for
	 * duplicates, so callers must guard against repeats.
	 */
	private fun participantToList(add: Boolean = true) {
		val user = UserLMS.getInstance(this)
		var userToDelete: User? = null

		if (!add) {
			for (u in mParticipants) {
				if (user.mId != null && u.mId == user.mId) {
					userToDelete = u
					break
				}
			}

			if (userToDelete != null) {
				mParticipants.remove(userToDelete)
			}
		} else {
			val userLMS = User()
			userLMS.mPseudo = user.mPseudo
			userLMS.mId = user.mId
			userLMS.mPromotions = user.mPromotions
			userLMS.mUrlProfileImg = user.mProfilePicture
			mParticipants.add(userLMS)
		}
	}


	private fun handleErrorMessage(result: String, typeTask: Int) {
		val message: ErrorMessage = Gson().fromJson(result, ErrorMessage::class.java)

		// Only a failed load replaces the screen with the no_campus_event message, and without the
		// spinner; every failure also gets the alert.
		if (typeTask == 315) showMessage(true, false, getString(R.string.no_campus_event))

		AlertDialog.Builder(this)
				.setTitle(getString(R.string.error_try_later))
				.setMessage(message.message)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.cancel() }
				.create()
				.show()
		// Undoes the optimistic button change. A failed confirm unselects participate and
		// reselects decline if the stored value was 0; a failed decline does the reverse with 1.
		when (typeTask) {
			313 -> {
				if (mEvent?.mParticipation != null && mEvent?.mParticipation?.mParticipation == 0) {
					changeButtonColor(mBtNotParticipate, true)
				}
				changeButtonColor(mBtParticipate, false)
			}
			314 -> {
				if (mEvent?.mParticipation != null && mEvent?.mParticipation?.mParticipation == 1) {
					changeButtonColor(mBtParticipate, true)
				}
				changeButtonColor(mBtNotParticipate, false)
			}
		}
	}

	override fun userDataUpdated() {
		// Do nothing
	}

	override fun isConnected() {
		// Do nothing
	}

	override fun notConnected() {
		// Do nothing
	}

}
