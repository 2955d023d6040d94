/*
 * Shows campus events fetched by an observable planning task, split into upcoming and past by end
 * date and narrowed by title search or by campus. onCreateView starts request 312 and observes it;
 * update sends the JSON to getAllCampus, which parses it into mEventsContainer, links events to
 * campuses and users, builds the campus spinner and fills mList. mList is the one list every
 * adapter is built on; filters clear and refill it in place on a background thread, then rebuild
 * or notify the adapter on the UI thread. Registration and unregistration run as further tasks
 * (313, 314), and their results adjust the participant count and status of the matching row.
 */
package com.draledex.lib.ui.event

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.event.EventCampusContainer
import com.draledex.lib.data.live.ParticipationStatus
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.studilib.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the adapter's listener for row clicks, participation toggles and user lookups, and as
 * the Observer of every planning task it starts.
 */
class FragmentEventCampus : MyAbstractFragment(), EventCampusAdapter.IEventCampusListener, Observer {

    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: EventCampusAdapter? = null
    /**
     * Parses event end dates with millisecond precision and no zone field, so they are read in the
     * device's default time zone; both date filters share this instance.
     */
    private val mParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
    private lateinit var mBtEventToCome: RadioButton
    private lateinit var mBtEventPast: RadioButton
    private lateinit var mSearchBar: EditText
    private lateinit var mSearchButton: ImageView
    private lateinit var mContainerPlaceSearch: View
    private lateinit var mSpinnerPlaces: Spinner
    private lateinit var mSearchPlaceButton: ImageView
    private lateinit var mClearSearchView: View
    private lateinit var mContainerSearchBar: View
    private lateinit var mProgress: ProgressBar
    private lateinit var mContainerMessage: View
    private lateinit var mTvMessage: TextView

    /**
     * Stays null until the first 312 response is parsed; the spinner and the filters treat null as
     * no data, which gives an empty list.
     */
    internal var mEventsContainer: EventCampusContainer? = null
    /**
     * Filters mutate this list in place instead of replacing it, so an adapter built on it by
     * resetAdapter shows whatever the last filter left.
     */
    internal lateinit var mList: ArrayList<EventCampus>

    private lateinit var mLinearLayoutManager: LinearLayoutManager

    /**
     * Flipped on every place-button click; it decides whether the next animation opens or closes
     * the panel.
     */
    private var isSearchPlaceDisplayed: Boolean = false

    /**
     * Flipped on every search toggle; it decides whether the next call opens the bar with the
     * keyboard or closes both.
     */
    private var isSearchDisplayed: Boolean = false

    /**
     * Starts on upcoming events and changes only in onTabClicked; filterByType reads it every time
     * the list is rebuilt.
     */
    private var mTypeFilter = EVENT_TYPE.EVENT_TO_COME

    /**
     * Set before the spinner is reset by code, so the item listener swallows that one selection
     * instead of running a place filter.
     */
    private var mIgnorePlaceSelection = false

    override fun getTitle(): String = getString(R.string.event)

    override fun getPageNameForAnalytics(): String = getString(R.string.event)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_event_campus, container, false)

        mList = ArrayList()

        mLinearLayoutManager = LinearLayoutManager(activity)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Defaults to true, so the information dialog appears on the first open only;
        // showDialogInformation stores false.
        val isFirstOpen = sharedPref.getBoolean(SP_KEY_FIRST_EVENT_OPEN, true)

        if (isFirstOpen) {
            showDialogInformation()
        }

        mRecyclerView = view.findViewById(R.id.recycler_view)
        mBtEventToCome = view.findViewById(R.id.btn_filter_to_come)
        mBtEventPast = view.findViewById(R.id.btn_filter_futur)
        mSearchBar = view.findViewById(R.id.event_search_bar)
        mSearchButton = view.findViewById(R.id.search_button)
        mContainerPlaceSearch = view.findViewById(R.id.container_search_place)
        mSpinnerPlaces = view.findViewById(R.id.places_spinner)
        mSearchPlaceButton = view.findViewById(R.id.search_place_button)
        mContainerSearchBar = view.findViewById(R.id.container_search_bar)
        mClearSearchView = view.findViewById(R.id.clear_searchview)
        mProgress = view.findViewById(R.id.progress_bar)
        mContainerMessage = view.findViewById(R.id.container_message_list)
        mTvMessage = view.findViewById(R.id.tv_message_list)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mAdapter = EventCampusAdapter(mList, mContext, this)
        // The place panel starts fully transparent; onSearchPlaceButtonClicked fades it in and
        // slides it down.
        mContainerPlaceSearch.alpha = 0f
        mRecyclerView.adapter = mAdapter

        // Clears the map of each recycled row so it does not keep the previous event's map.
        mRecyclerView.setRecyclerListener(mRecycleListener)

        mBtEventToCome.setOnClickListener { onTabClicked(EVENT_TYPE.EVENT_TO_COME) }

        mBtEventPast.setOnClickListener { onTabClicked(EVENT_TYPE.EVENT_PAST) }

        mClearSearchView.setOnClickListener { onSearchButtonClicked() }

        mSearchPlaceButton.setOnClickListener { onSearchPlaceButtonClicked() }

        mSearchButton.setOnClickListener { onSearchButtonClicked() }

        mSearchBar.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The query is read before onSearchButtonClicked clears the field; in the other
                // order the search would always run with empty text.
                filterWithSearchView(mSearchBar.text.toString())
                // Because the bar is open at this point, this call closes it and hides the
                // keyboard.
                onSearchButtonClicked()
                return@setOnEditorActionListener true
            }
            false
        }

        // The loading message stays up until getAllCampus hides it after the list is parsed.
        showMessage(true, true, getString(R.string.chargement_en_cours))

        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_GET_EVENT_LIST))
        // Requests the event list with id 0 and an empty string; observing the task makes update
        // receive its result and type.
        ObservableTaskPlanningEvent(mContext, 312, 0, "").addObserver(this)

        return view
    }

    override fun getAllViews(v: View) {
    }

    /**
     * Detaches the adapter before mList is cleared on a worker thread, so the RecyclerView cannot
     * bind rows from a list that is changing under it.
     */
    private fun onTabClicked(eventType: EVENT_TYPE) {
        mRecyclerView.adapter = null
        mAdapter = null
        mTypeFilter = eventType
        doAsync {
            filterByType()
            uiThread {
                resetAdapter()
                manageViewState()
                // setSelection to the position already selected does not fire the listener, so the
                // flag is set only when the position really changes; otherwise it would swallow
                // the user's next real choice.
                if (mSpinnerPlaces.selectedItemPosition > 0) {
                    mIgnorePlaceSelection = true
                }
                // The new type list is not narrowed by place, so the spinner goes back to the
                // "all" entry to match it.
                mSpinnerPlaces.setSelection(0, false)
            }
        }
    }

    private fun showKeyboard(show: Boolean) {
        if (show) {
            // The field gets focus first, because the input method manager shows the keyboard for
            // the focused view.
            mSearchBar.requestFocus()
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mSearchBar, InputMethodManager.SHOW_IMPLICIT)
        } else {
            mSearchBar.clearFocus()
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mSearchBar.windowToken, 0)
        }
    }

    /**
     * The two flags are independent: (true, true, text) shows the loading state, (true, false,
     * text) the empty-list message without a spinner, and (false, false, "") hides both.
     */
    @UiThread
    internal fun showMessage(show: Boolean, withLoading: Boolean, message: String) {

        if (!show) {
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

    private fun showDialogInformation() {

        // The flag is written before the dialog is shown, so it will not appear again even if it
        // is left with the back key.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(SP_KEY_FIRST_EVENT_OPEN, false).apply()

        val dialog = Dialog(activity!!, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_event_campus_information)

        val btnOk = dialog.findViewById<Button>(R.id.confirm)

        btnOk.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    private fun showDialogConfirmInscription(id: Int) {

        val dialog = Dialog(activity!!, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_confirm_inscription)
        // Tapping outside the dialog, or on its container view, dismisses it without registering.
        dialog.setCanceledOnTouchOutside(true)

        val checkBox = dialog.findViewById<CheckBox>(R.id.check_confirm)
        val confirmButton = dialog.findViewById<Button>(R.id.confirm)
        val textCheck = dialog.findViewById<TextView>(R.id.text_checkbox)
        val dialogContainer = dialog.findViewById<View>(R.id.dialog_container)

        dialogContainer.setOnClickListener { dialog.dismiss() }

        // Tapping the label toggles the box, which goes through the same listener as a direct tap.
        textCheck.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }

        // Keeps the confirm button enabled exactly while the box is checked.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked -> confirmButton.isEnabled = isChecked }

        confirmButton.setOnClickListener {

            dialog.dismiss()

            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_GET_EVENT_LIST))
            // Registers for the event through task 313; the row changes only when update receives
            // the result.
            ObservableTaskPlanningEvent(mContext, 313, id, "").addObserver(this)
        }

        dialog.show()
    }

    /**
     * The first entry is the "all" label, which filterByPlace takes as "no place filter". Names
     * are deduplicated, so campuses that share a name appear once and a place filter matches all
     * of them by name.
     */
    @UiThread
    internal fun createSpinner() {

        val campuses = ArrayList<String>()
        campuses.add(getString(R.string.all_event))

        if (mEventsContainer != null) {
            if (mEventsContainer!!.mCampuses != null) {
                for (c in mEventsContainer!!.mCampuses!!) {
                    if (!isAlreadyInList(campuses, c.mName)) {
                        campuses.add(c.mName)
                    }
                }
            }
        }

        campuses.toTypedArray()
        val adapter = ArrayAdapter(activity!!, R.layout.simple_lone_text_view, campuses.toTypedArray())
        adapter.setDropDownViewResource(R.layout.simple_lone_text_view)
        mSpinnerPlaces.adapter = adapter

        mSpinnerPlaces.setSelection(0, false)

        mSpinnerPlaces.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>,
                                        view: View,
                                        pos: Int,
                                        l: Long) {

                // Consumes the one programmatic reset flagged by onTabClicked and leaves the
                // filter untouched.
                if (mIgnorePlaceSelection) {
                    mIgnorePlaceSelection = false
                    return
                }

                val item = parent.getItemAtPosition(pos).toString()
                filterByPlace(item)
                // Toggles the panel, which closes it after a choice because it was open for the
                // user to pick.
                onSearchPlaceButtonClicked()

            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        }

    }


    /**
     * Linear scan by equality, so building the spinner takes time quadratic in the number of
     * campuses.
     */
    private fun isAlreadyInList(list: ArrayList<String>, name: String): Boolean {

        for (s in list) {
            if (s == name) {
                return true
            }
        }
        return false
    }

    private fun onSearchButtonClicked() {

        // The text is cleared on both open and close, so a reopened bar always starts empty.
        mSearchBar.text.clear()

        if (!isSearchDisplayed) {

            showKeyboard(true)

            // Slides the bar down by its own height while fading it in; closing moves it back to 0
            // and fades it out.
            mContainerSearchBar.animate().translationY(mContainerSearchBar.height.toFloat())
                .alpha(1f)

        } else {

            showKeyboard(false)
            mContainerSearchBar.animate().translationY(0f).alpha(0f)

        }

        isSearchDisplayed = !isSearchDisplayed

    }

    private fun onSearchPlaceButtonClicked() {

        // Short press effect: the button scales down to 0.8 in 100 ms, then back to 1 in another
        // 100 ms.
        mSearchPlaceButton.animate().setDuration(100).scaleX(0.8f).scaleY(0.8f)
            .withEndAction { mSearchPlaceButton.animate().setDuration(100).scaleX(1f).scaleY(1f) }

        if (!isSearchPlaceDisplayed) {

            mContainerPlaceSearch.animate().translationY(mContainerPlaceSearch.height.toFloat())
                .alpha(1f)

            // Before Lollipop views have no elevation and draw in child order, so the panel is
            // raised to draw above its siblings.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mContainerPlaceSearch.bringToFront()
            }

        } else {

            mContainerPlaceSearch.animate().translationY(0f).alpha(0f)

        }

        isSearchPlaceDisplayed = !isSearchPlaceDisplayed

    }

    /**
     * Clears first, so the list is empty when the container has no events.
     */
    @WorkerThread
    internal fun filterByType() {

        mList.clear()

        when (mTypeFilter) {
            EVENT_TYPE.EVENT_PAST -> filterPastEvent()
            EVENT_TYPE.EVENT_TO_COME -> filterEventToCome()
            else -> {
            }
        }

    }


    /**
     * Notifies an adapter only if one is attached, and shows the snackbar only while the fragment
     * is attached to an activity.
     */
    @UiThread
    internal fun onFinishedSearch() {

        mAdapter?.notifyDataSetChanged()

        manageViewState()

        if (activity != null) {
            Snackbar.make(activity!!.findViewById<View>(R.id.id_toolbar_container), R.string.recherche_termine, Snackbar.LENGTH_LONG).show()
        }

    }

    /**
     * A fresh adapter on the same mList; the filters set the adapter to null before they start, so
     * this call is what shows their result.
     */
    @UiThread
    internal fun resetAdapter() {

        mAdapter = EventCampusAdapter(mList, mContext, this)
        mRecyclerView.adapter = mAdapter
    }

    @UiThread
    internal fun manageViewState() {

        if (mList.size == 0) {
            showMessage(true, false, getString(R.string.no_campus_event))
        } else {
            showMessage(false, false, "")
        }
    }

    /**
     * An event counts as past once its end date is before now. One ending at exactly the current
     * millisecond is neither after nor before, so it lands in neither tab. A malformed end date
     * makes parse throw and ends the filter.
     */
    @WorkerThread
    private fun filterPastEvent() {

        mList.clear()

        val current = Date()

        if (mEventsContainer != null) {
            if (mEventsContainer!!.mEvents != null) {
                for (ec in mEventsContainer!!.mEvents!!) {

                    val dateEvent = mParser.parse(ec.mEndDate)

                    if (current.after(dateEvent)) {
                        mList.add(ec)
                    }
                }
            }
        }
    }

    /**
     * Filtering on the end date keeps events that have started but not yet ended among the
     * upcoming ones.
     */
    @WorkerThread
    private fun filterEventToCome() {

        mList.clear()

        val current = Date()

        if (mEventsContainer != null) {
            if (mEventsContainer!!.mEvents != null) {
                for (ec in mEventsContainer!!.mEvents!!) {

                    val dateEvent = mParser.parse(ec.mEndDate)

                    if (current.before(dateEvent)) {
                        mList.add(ec)
                    }
                }
            }
        }
    }

    /**
     * The search starts again from the full list for the current tab, so a place filter chosen
     * earlier is dropped. Matching is a case-insensitive substring test: "fair" matches "Career
     * Fair". An empty query only restores the tab's list.
     */
    @UiThread
    private fun filterWithSearchView(query: String) {

        showMessage(true, true, getString(R.string.chargement_en_cours))

        mRecyclerView.adapter = null
        mAdapter = null

        doAsync {
            // Shares its lock with filterByPlace, so two queued filters cannot interleave their
            // clear and addAll on mList.
            synchronized(mList) {

            filterByType()

            if (query.isNotEmpty()) {

                val result = ArrayList<EventCampus>()

                for (e in mList) {

                    // A null title throws here.
                    if (e.mTitle!!.contains(query, true)) {
                        result.add(e)
                    }
                }

                mList.clear()
                mList.addAll(result)

            }
            }

            uiThread {
                resetAdapter()
                onFinishedSearch()
            }

        }

    }

    /**
     * Same flow as the title search: show loading, detach, rebuild the tab list, narrow by the
     * exact campus name, then reattach on the UI thread.
     */
    @UiThread
    private fun filterByPlace(campusChosen: String) {

        showMessage(true, true, getString(R.string.chargement_en_cours))

        mRecyclerView.adapter = null
        mAdapter = null

        doAsync {
            synchronized(mList) {

            filterByType()

            // The "all" label from createSpinner skips the narrowing step and keeps the whole tab
            // list.
            if (campusChosen != getString(R.string.all_event)) {

                val result = ArrayList<EventCampus>()

                for (e in mList) {

                    if (e.mCampus!!.mName == campusChosen) {
                        result.add(e)
                    }
                }

                mList.clear()
                mList.addAll(result)
            }
            }

            uiThread {
                resetAdapter()
                onFinishedSearch()
            }
        }
    }

    /**
     * pos indexes mList as it is shown now. Joining asks for confirmation first; leaving sends
     * task 314 at once.
     */
    override fun onParticipationClick(participation: Boolean, pos: Int) {

        val event = mList[pos]

        if (participation) {

            showDialogConfirmInscription(event.mId)

        } else {

            if (!participation) {

                Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE))
                ObservableTaskPlanningEvent(mContext, 314, event.mId, "").addObserver(this)
            }
        }
    }

    /**
     * Reads the map filled by getAllCampus; a missing container, map or id makes the final !!
     * throw.
     */
    override fun getUserFromId(id: Int): User {
        val user = if (mEventsContainer != null && mEventsContainer!!.mapUser != null) {
            mEventsContainer!!.mapUser!!.get(id)
        } else {
            null
        }
        return user!!
    }

    /**
     * The position goes out with the id and comes back in the result, so onActivityResult updates
     * the same row.
     */
    override fun onEventClicked(pos: Int, id: Int) {

        val intent = Intent(activity, PlanningEventCampusDetailActivity::class.java)
        intent.putExtra("planning_event_campus_id", id)
        intent.putExtra("planning_event_campus_pos", pos)

        startActivityForResult(intent, REQUEST_DETAIL_CODE)

    }

    /**
     * Started from the activity, so the result reaches the activity's onActivityResult and not
     * this fragment's.
     */
    override fun onAddEventToCalendarIntent(intent: Intent, request: Int) {
        if (activity != null) {
            activity!!.startActivityForResult(intent, request)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_DETAIL_CODE && resultCode == Activity.RESULT_OK) {

            // A missing position falls back to the row at index 0.
            val pos = data?.getIntExtra("planning_event_campus_pos", 0)

            // A detail left without any choice returns no participation, and the row stays as it is.
            val participation = data?.extras?.get("planning_event_campus_participation") as Int? ?: return
            // pos!! cannot fail here: if data were null, the participation line above would
            // already have returned.
            refreshParticipationInList(pos!!, participation)
        }
    }

    /**
     * Participation 1 becomes 313; any other value becomes 314. The id stays empty because the
     * given position is used directly; for example, 0 for a joined row gives 314, which lowers the
     * count by one and sets the status to 0.
     */
    private fun refreshParticipationInList(pos: Int, participation: Int) {

        handleParticipation(if (participation == 1) {
            313
        } else {
            314
        }, "", pos)
    }

    override fun update(o: Observable?, arg: Any?) {

        val task = o as ObservableTaskPlanningEvent
        val result = task.getmResult()
        // arg carries the request type as text, and it is parsed to an Int.
        val type = arg.toString().toInt()
        val id = task.getmId()
        // Results carrying the error key, or arriving after the fragment was detached, go to
        // handleErrorMessage, which does nothing unless the fragment is attached.
        if (!result.startsWith("{\"ERROR\":") && isAdded) {

            // 312: event list, 313: registration, 314: unregistration
            when (type) {
                312 -> getAllCampus(result)
                313, 314 -> handleParticipation(type, id, -1)
            }

        } else {

            handleErrorMessage(result, type, id)

        }
    }

    /**
     * A position of -1 means "find the row by id", as task results do; any other position is used
     * directly after a bounds check. The update runs only once: with count 5 and no status, 313
     * gives 6 and status 1, a second 313 changes nothing, and 314 then gives 5 and status 0.
     */
    private fun handleParticipation(type: Int, id: String, pos: Int) {

        if (mList.isEmpty()) {
            return
        }

        var position = pos

        var event: EventCampus? = null

        if (position == -1) {

            // The loop does not break, so with duplicate ids the last match wins.
            for (i in mList.indices)
                if (mList[i].mId.toString() == id) {
                    event = mList[i]
                    position = i
                }

        } else {

            if (position >= mList.size) {
                return
            }

            event = mList[position]
        }

        when (type) {
            313 -> {

                if (event != null && event.mParticipation == null) {
                    event.mParticipation = ParticipationStatus()
                }

                val lastActionInsciption = event?.mParticipation?.mParticipation

                if (lastActionInsciption == null || lastActionInsciption != 1) {
                    if (event != null) {
                        event.mParticipantsCount++
                    }
                    event?.mParticipation?.mParticipation = 1
                }

            }
            314 -> {

                if (event != null && event.mParticipation == null) {
                    event.mParticipation = ParticipationStatus()
                }

                val lastActionDeInscription = event?.mParticipation?.mParticipation

                if (lastActionDeInscription == null || lastActionDeInscription != 0) {

                    if (event != null) {
                        event.mParticipantsCount--
                    }
                    event?.mParticipation?.mParticipation = 0

                }
            }
        }

        // Redraws only the changed row, through the adapter attached at that moment.
        mAdapter?.notifyItemChanged(position)
    }

    /**
     * Parsing and linking run on a worker thread. Each event takes the last campus whose id equals
     * its campus id. Users move into mapUser and the list is dropped. The UI step then hides the
     * loading message, builds the spinner and runs the first type filter.
     */
    private fun getAllCampus(result: String?) {

        doAsync {

            mEventsContainer = Gson().fromJson(result, EventCampusContainer::class.java)

            if (mEventsContainer != null) {

                if (mEventsContainer!!.mEvents != null) {
                    for (ec in mEventsContainer!!.mEvents!!) {
                        if (mEventsContainer!!.mCampuses != null) {
                            for (c in mEventsContainer!!.mCampuses!!) {
                                if (ec.mCampusId == c.mId)
                                    ec.mCampus = c
                            }
                        }
                    }
                }

                // mUsers must be present or !! throws. If mapUser is null, no user is stored, and
                // later calls to getUserFromId throw.
                for (u in mEventsContainer!!.mUsers!!) {
                    if (mEventsContainer!!.mapUser != null) {
                        mEventsContainer!!.mapUser!!.put(u.mId, u)
                    }
                }
                mEventsContainer!!.mUsers = null

                // createSpinner needs the UI thread and filterByType runs off it, hence the
                // nesting. The adapter built in onCreateView on the same mList is only notified;
                // it is not rebuilt.
                uiThread {
                    showMessage(false, false, "")
                    createSpinner()
                    doAsync {
                        filterByType()
                        uiThread {
                            onFinishedSearch()
                        }
                    }
                }
            }
        }

    }

    /**
     * The result is read as JSON with an "ERROR" field. For a failed registration, the event's
     * count is set to its maximum, so the row shows it as full.
     */
    private fun handleErrorMessage(result: String?, type: Int, id: String) {

        if (isAdded && context != null) {

            val builder = AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.error_try_later))

            val error = Gson().fromJson(result, ErrorMessage::class.java)

            // This one exact server message is replaced with the localized closed-subscription
            // explanation; any other message is shown as received.
            if (error.message == " Erreur interne, fichier non trouvé.") {
                builder.setMessage(getString(R.string.subscription_close_explain)).setCancelable(true)
            } else {
                builder.setMessage(error.message).setCancelable(true)
            }

            builder.setPositiveButton(getString(R.string.ok)) { dialog, which -> dialog.cancel() }.create().show()

            if (type == 313) {

                var event: EventCampus? = null
                var pos = 0

                for (i in mList.indices)
                    if (mList[i].mId.toString() == id) {
                        event = mList[i]
                        pos = i
                    }

                if (event != null) {
                    val maxCount = event.mParticipantsMax
                    event.mParticipantsCount = maxCount
                }
                mAdapter?.notifyItemChanged(pos)
            }
        }
    }

    override fun notConnected() {
    }

    override fun isConnected() {

    }

    /**
     * Maps the "ERROR" key, the same key that update checks at the start of a result.
     */
    private class ErrorMessage {

        @Expose
        @SerializedName("ERROR")
        var message: String? = null

    }

    companion object {

        /**
         * Matched in onActivityResult to recognise results coming back from the detail screen.
         */
        const val REQUEST_DETAIL_CODE = 4242

        const val SP_KEY_FIRST_EVENT_OPEN = "first_event_open"
        /**
         * Arguments are set to an empty bundle; nothing is read from it in this class.
         */
        fun newInstance(): FragmentEventCampus {

            val args = Bundle()

            val fragment = FragmentEventCampus()
            fragment.arguments = args
            return fragment
        }

        enum class EVENT_TYPE {
            EVENT_PAST,
            EVENT_TO_COME
        }
    }

    /**
     * Clears the map of a recycled row and sets its type to none, so the reused holder stops
     * drawing the previous event's tiles and markers. The cast expects every holder to be an
     * EventCampusHolder.
     */
    private val mRecycleListener = RecyclerView.RecyclerListener { holder ->

        val h = holder as EventCampusHolder

        val map = h.mMap
        map?.clear()
        h.mMap?.setMapType(GoogleMap.MAP_TYPE_NONE)

    }

}
