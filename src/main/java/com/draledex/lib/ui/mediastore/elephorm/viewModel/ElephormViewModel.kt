/*
 * Loads a list of categories either from a shared-preferences cache younger than one day or from a
 * remote task, parses the JSON with Gson into mCategoryList, and reports progress to a Listener on
 * the UI thread. fetchCategories runs in a background block: it skips repeat calls, tries the
 * cache, and otherwise creates the task and registers mRemoteListener. That observer parses the
 * task's result, stores the raw string in the cache and notifies the listener. mFetchStatus links
 * these steps, and a listener must be set before the events it should receive.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewModel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draledex.lib.comm.ObservableTask.ObservableTaskServices
import com.draledex.lib.data.services.elephorm.ElephormCategory
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Calendar
import java.util.Observable
import java.util.Observer
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ElephormViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every callback is posted through uiThread, so implementations run on the main thread.
     */
    interface Listener {
        fun onFetchCategoriesSuccess()
        fun onFetchCategoriesFailed()
        fun onFetchCategoriesInProgress()
    }

    enum class FetchStatus {
        NOT_STARTED, SUCCESS, FAILED,IN_PROGRESS
    }

    companion object {
        private const val PREF_KEY_CATEGORY_LIST = "elephormCategoryList"
        private const val PREF_KEY_CATEGORY_LIST_CREATION_DATE = "elephormCategoryList-CreationDate"
    }

    private var mShared: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(application)
    private var mFetchCategoriesTask: ObservableTaskServices? = null

    val mCategoryList: ArrayList<ElephormCategory> = ArrayList()
    var mCurrentCategory: ElephormCategory? = null
    var mCurrentSubCategory: ElephormCategory? = null

    /**
     * FAILED and NOT_STARTED let fetchCategories start again, so a failed fetch can be retried by
     * calling it once more.
     */
    internal var mFetchStatus = FetchStatus.NOT_STARTED
    internal var mListener: Listener? = null

    fun fetchCategories(context: Context) {

        doAsync {

            // A second call while a fetch is running, or after one succeeded, returns without
            // calling any listener method.
            if (mFetchStatus == FetchStatus.IN_PROGRESS || mFetchStatus == FetchStatus.SUCCESS) {
                return@doAsync
            }

            mFetchStatus = FetchStatus.IN_PROGRESS

            uiThread {

                mListener?.onFetchCategoriesInProgress()

            }

            // Try to get the category list from local device first
            if (loadDataFromCache()) {

                uiThread {

                    mListener?.onFetchCategoriesSuccess()

                }

                return@doAsync

            }

            // If data is absent or obsolete, load them from the server
            loadDataFromServer(context)
        }


    }

    fun setListener(listener: Listener?) {
        this.mListener = listener
    }

    override fun onCleared() {
        // Removing the observer keeps a later task result from reaching this cleared model.
        mFetchCategoriesTask?.deleteObserver(mRemoteListener)
        super.onCleared()
    }

    internal fun loadDataFromServer(context: Context) {
        // The observer is added right after the task is created, and the task is kept in a field
        // so onCleared can detach it.
        mFetchCategoriesTask = ObservableTaskServices(context, 602, "", "")
        mFetchCategoriesTask?.addObserver(mRemoteListener)
    }

    /**
     * A remote listener for messages from the remote data fetching task.
     */
    private val mRemoteListener: Observer = object : Observer {

        override fun update(o: Observable?, arg: Any?) {

            doAsync {

                // The cast assumes this observer is only registered on an ObservableTaskServices,
                // as loadDataFromServer does.
                val dataBuffer = (o as ObservableTaskServices).getmResult()

                // Check for Json error message
                if (dataBuffer.startsWith("{\"ERROR\":")) {

                    // A result that begins with a JSON ERROR object counts as a failure and is
                    // neither parsed nor cached.
                    mFetchStatus = FetchStatus.FAILED

                    uiThread {

                        mListener?.onFetchCategoriesFailed()

                    }

                    return@doAsync

                }

                // Malformed JSON throws here and becomes FAILED, and because caching follows
                // parsing, unparseable data never reaches the cache.
                try {
                    onFetchDataSuccess(dataBuffer)
                } catch (e: Exception) {
                    mFetchStatus = FetchStatus.FAILED
                    uiThread {
                        mListener?.onFetchCategoriesFailed()
                    }
                    return@doAsync
                }
                persistDataInCache(dataBuffer)

                uiThread {

                    mListener?.onFetchCategoriesSuccess()
                }

            }
        }
    }

    internal fun loadDataFromCache(): Boolean {

        // Try to get the category list from local device first
        val tCreationDate = mShared!!.getLong(PREF_KEY_CATEGORY_LIST_CREATION_DATE, -1)

        // -1 is the default when no timestamp was ever stored, meaning nothing has been cached.
        if (tCreationDate == -1L) {

            return false

        }

        val today = Calendar.getInstance()

        // 3600 * 24 * 1000 is 86,400,000 ms, one day. A cache written 23 hours ago (82,800,000 ms)
        // is used; one written 25 hours ago falls through to the server.
        if ((today.timeInMillis - tCreationDate) < 3600 * 24 * 1000) {

            // A missing or empty stored string also returns false, so the caller goes on to fetch
            // from the server.
            val tData = mShared!!.getString(PREF_KEY_CATEGORY_LIST, "") ?: ""

            // If list is retrieved, return it
            if (tData.isNotEmpty()) {
                onFetchDataSuccess(tData)
                return true
            }


        }

        return false

    }

    internal fun persistDataInCache(remoteData: String) {

        // The data and its timestamp are saved in two separate edits, each applied asynchronously.
        mShared?.edit()?.putString(PREF_KEY_CATEGORY_LIST, remoteData)?.apply()
        val today = Calendar.getInstance()
        mShared?.edit()?.putLong(PREF_KEY_CATEGORY_LIST_CREATION_DATE, today.timeInMillis)?.apply()

    }

    internal fun onFetchDataSuccess(data: String) {

        // Clearing first makes each successful load replace the list instead of appending to it.
        mCategoryList.clear()
        mCategoryList.addAll(loadCategoriesFromJson(data))

        mFetchStatus = FetchStatus.SUCCESS

    }

    private fun loadCategoriesFromJson(json: String): ArrayList<ElephormCategory> {

        // The TypeToken keeps the generic element type, so Gson builds ElephormCategory objects
        // rather than generic maps.
        val tType: Type = object : TypeToken<ArrayList<ElephormCategory>>() {}.type
        return Gson().fromJson(json, tType)
    }

}
