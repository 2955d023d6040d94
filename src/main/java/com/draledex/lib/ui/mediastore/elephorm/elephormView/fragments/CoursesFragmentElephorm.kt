/*
 * Shows the trainings of one sub-category and course, taken from a SharedPreferences cache that is
 * kept for one day, or else fetched with a remote task. bindDataToViewMvc tries the cache when the
 * list is empty. On a miss, loadDataFromServer attaches mFetchDataListener to an
 * ObservableTaskServices. That listener parses the JSON result, caches it, sorts the list newest
 * first and calls bindDataToViewMvc again, which then binds the filled list directly. The listener
 * is attached in onStart and detached in onStop, bindData and reset, and the scroll position is
 * saved with the instance state.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draledex.lib.comm.ObservableTask.ObservableTaskServices
import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CoursesElephormView
import com.draledex.lib.ui.mediastore.elephorm.utils.Utf8ReFormatElephorm
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.CoursesElephormViewMvc

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CoursesFragmentElephorm : BaseElephormFragment<CoursesElephormViewMvc, CoursesElephormView.Listener, CoursesElephormViewMvc.Listener>()
        , CoursesElephormView {

    companion object {
        private const val TAG = "CoursesFragmentElephorm"
        private const val NAME_SUB_CATEGORY = "name_sub_category"
        private const val ID_COURSE = "id_sub_category"
        private const val RECYCLER_SCROLL_POSITION = "RECYCLER_SCROLL_POSITION"

        /**
         * The two strings travel in the arguments Bundle and are read back in onCreate, so they
         * survive fragment re-creation.
         */
        fun newInstance(subCategoryName: String, courseId: String): CoursesFragmentElephorm {
            val fragment = CoursesFragmentElephorm()
            val args = Bundle()
            args.putString(NAME_SUB_CATEGORY, subCategoryName)
            args.putString(ID_COURSE, courseId)
            fragment.arguments = args
            return fragment
        }
    }

    // Fetch data from cache (shared preferences)
    private var mShared: SharedPreferences? = null

    // Fetch data from Remote Server
    var mFetchDataFromRemoteTask: ObservableTaskServices? = null

    /**
     * Kept sorted newest first; its indexes are the positions reported by getItemPositionById and
     * used by onItemClicked.
     */
    var mElephormTrainingList = ArrayList<ElephormTraining>()

    /**
     * These two values build the cache keys "name-id" and "name-id-CreationDate", so changing
     * either one switches to a different cache entry.
     */
    var mCourseId = ""
    var mSubCategoryName = ""
    /**
     * Restored in onViewStateRestored but applied only when data comes from the cache, not after a
     * server fetch.
     */
    var mSavedScrollPosition = 0

    //===========================================================================
    //================================= LIFE CYCLE ==============================
    //===========================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Missing arguments fall back to "" rather than null, so the cache keys are still
            // built.
            mCourseId = it.getString(ID_COURSE, "")
            mSubCategoryName = it.getString(NAME_SUB_CATEGORY, "")
        }

        // loadDataFromCache dereferences mShared with !!, so it must not run before onCreate.
        mShared = PreferenceManager.getDefaultSharedPreferences(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMvc = CoursesElephormViewMvc(inflater, container)
        return mViewMvc?.rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current scroll offset so that onViewStateRestored can hand it back to the
        // next cache bind.
        outState.putInt(RECYCLER_SCROLL_POSITION, (mViewMvc as CoursesElephormViewMvc).getScrollPosition())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.run {
            if (containsKey(RECYCLER_SCROLL_POSITION)) {
                mSavedScrollPosition = getInt(RECYCLER_SCROLL_POSITION)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-attaches the listener to a task that was created earlier; with no task yet, this does
        // nothing until loadDataFromServer runs.
        mFetchDataFromRemoteTask?.addObserver(mFetchDataListener)
    }

    override fun onStop() {
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        super.onStop()
    }

    //===========================================================================
    //================================== FUNCTIONS ==============================
    //===========================================================================

    override fun bindData(title: String, id: String) {
        // Switches to another course: the list is cleared and the old task is dropped, so its late
        // result cannot fill the new list, and the empty list makes bindDataToViewMvc consult the
        // cache under the new keys.
        mSubCategoryName = title
        mCourseId = id
        mElephormTrainingList.clear()
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        mFetchDataFromRemoteTask = null
        bindDataToViewMvc()
    }

    /**
     * Returns the fragment to a blank state, including detaching the outer listener and forgetting
     * the saved scroll position.
     */
    override fun reset() {
        super.reset()
        mElephormTrainingList.clear()
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        mFetchDataFromRemoteTask = null
        mCourseId = ""
        mSubCategoryName = ""
        mListener = null
        mSavedScrollPosition = 0
    }

    override fun bindDataToViewMvc() {
        // Both branches hop straight back to the UI thread, so list mutation and view binding
        // happen there; only the isEmpty check runs in the background.
        doAsync {
            when {
                mElephormTrainingList.isEmpty() -> uiThread {
                    if (loadDataFromCache()) {
                        Log.i(TAG, "loaded Data From Cache: ${mElephormTrainingList.size}, binding data....")
                        mViewMvc?.bindData(mElephormTrainingList)
                        mViewMvc?.setScrollPosition(mSavedScrollPosition)
                    } else {
                        Log.e(TAG, "loaded Data From Cache failed - loading data from server")
                        loadDataFromServer()
                    }
                }
                else -> uiThread {
                    mViewMvc?.bindData(mElephormTrainingList)
                }
            }
        }
    }

    private fun loadDataFromServer() {
        doAsync {
            uiThread { mViewMvc?.showProgressBar(true) }
            // A task is created only when none exists, so a repeated cache miss reuses the same
            // task.
            if (mFetchDataFromRemoteTask == null) {
                mFetchDataFromRemoteTask = ObservableTaskServices(mContext, 601, "", mCourseId)
            }
            mFetchDataFromRemoteTask!!.addObserver(mFetchDataListener)
        }
    }

    private fun loadDataFromCache(): Boolean {
        var loadSuccess = false
        // A value of -1 marks a course that was never cached, which goes straight to the server.
        val lastCreationTime = mShared!!.getLong("$mSubCategoryName-$mCourseId-CreationDate", -1)
        when {
            lastCreationTime == -1L -> return false
            // cached data is only used for one day
            Calendar.getInstance().timeInMillis - lastCreationTime < 86400000 -> {
                // With 86400000 ms = 24 h, an entry written 25 h ago skips this branch and returns
                // false; a stored empty string also returns false.
                val data = mShared!!.getString("$mSubCategoryName-$mCourseId", "") ?: ""

                if (data.isNotEmpty()) {
                    val type = object : TypeToken<ArrayList<ElephormTraining>>() {}.type
                    // The cached text is reformatted before parsing, and the list is sorted right
                    // after loading so that it matches the server path.
                    Gson().fromJson<ArrayList<ElephormTraining>>(formatResultToUtf8(data), type).also {
                        mElephormTrainingList.clear()
                        mElephormTrainingList.addAll(it)
                        loadSuccess = true
                        sortListByDate()
                    }
                }
            }
        }
        return loadSuccess
    }

    private fun persistDataInCache(remoteData: String) {
        // Two separate edits are applied; the timestamp is written second, so the cache is only
        // trusted once its date exists.
        mShared?.edit()?.putString("$mSubCategoryName-$mCourseId", remoteData)?.apply()
        mShared?.edit()?.putLong("$mSubCategoryName-$mCourseId-CreationDate", Calendar.getInstance().timeInMillis)?.apply()
    }

    override fun getItemPositionById(itemId: String): Int {
        // Returns -1 when no training has that mEan13.
        return mElephormTrainingList.indexOfFirst { elephorm -> elephorm.mEan13 == itemId }
    }

    //===========================================================================
    //================================= CALLBACKS ===============================
    //===========================================================================

    private val mFetchDataListener = Observer { o: Observable?, _arg: Any? ->
        doAsync {
            uiThread { mViewMvc?.showProgressBar(false) }
            // The result is read on the background thread; only view and list changes are posted
            // to the UI thread.
            val result = (o as ObservableTaskServices).getmResult()
            when {
                // Any result that begins with {"ERROR": counts as a failure; everything else is
                // parsed as a JSON array of trainings.
                !result.startsWith("{\"ERROR\":") -> {
                    // The reformatted string is what gets cached, so loadDataFromCache runs the
                    // same conversion again on data that has already been converted.
                    Gson().fromJson<ArrayList<ElephormTraining>>(formatResultToUtf8(result), object : TypeToken<ArrayList<ElephormTraining>>() {}.type).also { trainings ->
                        persistDataInCache(formatResultToUtf8(result))
                        uiThread {
                            // The list is replaced on the UI thread, as in loadDataFromCache, so
                            // binding never sees it half-filled.
                            mElephormTrainingList.clear()
                            mElephormTrainingList.addAll(trainings)
                            sortListByDate()
                            // The list is now non-empty, so this call binds it directly instead of
                            // going back to the cache.
                            bindDataToViewMvc()
                        }
                    }
                }
                else -> {
                    Log.e(TAG, "ERROR - Fetch data failed (courseID: $mCourseId). Reason: $result")
                    uiThread {
                        // The toast is skipped once the fragment is no longer added; its text is
                        // the resource string followed by the sub-category name.
                        if (isAdded) {
                            Toast.makeText(mContext, mContext.getString(com.studilib.R.string.elephorm_error_message_toast_courses) + " $mSubCategoryName", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

        }
    }

    private var mViewMvcListener: CoursesElephormViewMvc.Listener = object : CoursesElephormViewMvc.Listener {

        override fun onItemClicked(position: Int) {
            // Forwards the clicked training's mEan13 and its position in the sorted list.
            mListener?.onCourseClicked(mElephormTrainingList[position].mEan13, position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }
    }

    /**
     * The base class reads the listener through this accessor pair.
     */
    override fun getMViewMvcListener(): CoursesElephormViewMvc.Listener = mViewMvcListener

    override fun setMViewMvcListener(mViewMvcListener: CoursesElephormViewMvc.Listener) {
        this.mViewMvcListener = mViewMvcListener
    }

    //===========================================================================
    //============================== PRIVATE FUNCTION ===========================
    //===========================================================================

    private fun formatResultToUtf8(result: String): String = Utf8ReFormatElephorm.convert(result)

    private fun sortListByDate() {
        // The date pattern must match mPublishedDate exactly; a mismatching string makes parse
        // throw, and the exception escapes from sortWith.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE).let { format ->
            Comparator<ElephormTraining> { training1: ElephormTraining, training2: ElephormTraining ->
                if (training1.mPublishedDate == null) {
                    // A missing date is written back into the training as the epoch, so undated
                    // trainings sort after dated ones and stay filled in afterwards.
                    training1.mPublishedDate = format.format(Date(0))
                }
                if (training2.mPublishedDate == null) {
                    training2.mPublishedDate = format.format(Date(0))
                }

                val date1 = format.parse(training1.mPublishedDate)
                val timeStamp1 = date1.time

                val date2 = format.parse(training2.mPublishedDate)
                val timeStamp2 = date2.time

                when {
                    timeStamp1 == timeStamp2 -> 0
                    // Descending order: if training1 is at 10:00 and training2 at 11:00, the
                    // difference is positive and the result is 1, so training2 comes first.
                    timeStamp2 - timeStamp1 > 0 -> 1
                    else -> -1
                }

            }
        }.also { comparator ->
            mElephormTrainingList.sortWith(comparator)
        }
    }
}
