/*
 * Shows one module's themes, their resources grouped under category headers, and their documents
 * in a RecyclerView, refreshing it from a joined cursor loader. Loader 12 starts only after the
 * adapter reports its download service ready; onLoadFinished then reads the same cursor three
 * times (themes, then resources attached to themes, then documents attached to resources). It
 * builds a flat list in the background and notifies just the changed rows when the row types line
 * up. On the first load, the quiz document ids are sent to an ObservableTask, and its observer
 * writes newer server scores into the local documents. Failed favourite tasks (tag 26) revert the
 * stored flag.
 */
package com.draledex.lib.ui.mediastore.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.Theme
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.lib.utils.StringUtils
import com.draledex.lib.utils.UtilDate
import com.draledex.module_features_base.utils.MyLogs
import com.studilib.R
import java.util.Observable
import java.util.Observer
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ModuleDetailActivity : MyAbstractActivity(), LoaderManager.LoaderCallbacks<Cursor>, Observer,
    DetailedMediastoreAdapter.IDownloadServiceListener {
    /**
     * Tracks whether the adapter's download service is bound, so onResume binds and onPause
     * unbinds at most once per cycle.
     */
    private var mIsBound = false
    private lateinit var mModuleId: String
    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: DetailedMediastoreAdapter? = null
    private lateinit var mContext: Context
    private var mScrollToResource: String? = null

    /**
     * Same list instance the adapter is built with; it is replaced only on the main thread and
     * copied as the previous state for diffing.
     */
    private val mList = ArrayList<Any>()
    /**
     * Set by the first updateQuizResults call, so later loader results in this activity instance
     * no longer send the quiz ids.
     */
    private var mQuizScoreUpdated = false

    companion object {
        const val ARG_MODULE_ID = "module_id"
        const val ARG_SCROLL_TO_RESOURCE_ID = "ScrollToResource"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mediastore_module_detail_activity)
        // The loader and the ObservableTasks get the application context rather than the activity.
        mContext = applicationContext
        // The module id is the only selection argument of the loader query.
        mModuleId = intent.getStringExtra(ARG_MODULE_ID)
        mScrollToResource = intent.getStringExtra(ARG_SCROLL_TO_RESOURCE_ID)

        val context: Context = this
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.module_detail_activity_title)

        mRecyclerView = findViewById(R.id.recycler_view_modules)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with the empty mList; rows arrive only once the loader finishes.
        mAdapter = DetailedMediastoreAdapter(mList, context, LayoutInflater.from(context))
        mRecyclerView.adapter = mAdapter
    }

    override fun onInitDownloadService() {
        // The loader is started from this adapter callback, not from onCreate, so data loads only
        // after the download service is ready; initLoader reuses an existing loader with id 12.
        LoaderManager.getInstance(this).initLoader(12, null, this)
    }

    override fun getPageNameForAnalytics(): String {
        return resources.getString(R.string.GA_SCREEN_MODULE_DETAIL)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
        // The two quoted literals add marker columns between the themes, resources and docs column
        // groups of each joined row, which the ...WithDelimiter parsers then read.
        if (12 == id) {
            return Theme.Themes.getThemeCursorLoaderJoinOnChildren(
                mContext,
                arrayOf("themes.*", "\"DELIMITER" + "\"", "resources.*", "\"DELIMITER_" + "\"", "docs.*"),
                "themes.theme_module_id = ?",
                arrayOf(mModuleId)
            )
        } else {
            return super.onCreateLoader(id, args)
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
        if (12 == loader.id) {
            // Snapshot taken on the main thread before the background work, so the diff compares
            // against what the adapter showed.
            val prevList = ArrayList(mList)
            // An empty cursor leaves the current list untouched; the !! throws if the loader
            // delivers null.
            if (cursor!!.moveToFirst()) {
                val thmsList = ArrayList<Theme>()
                // Order matters: themes must exist before resources can attach to them, and
                // resources before documents.
                retrieveThemes(cursor, thmsList)
                val resList = retrieveResources(cursor, thmsList)
                retrieveDocuments(cursor, resList)
                doAsync {
                    val listAdapter = ArrayList<Any>()
                    createListAdapter(thmsList, listAdapter)

                    // Runs on the background thread, so the quiz id collection does not block the
                    // UI.
                    if (!mQuizScoreUpdated) updateQuizResults(listAdapter)

                    uiThread {
                        // Replace the data set with the newly built list
                        mList.clear()
                        mList.addAll(listAdapter)
                        // The adapter gets its own copy, so later changes to mList do not reach it
                        // without another setData.
                        mAdapter?.setData(ArrayList(listAdapter))
                    }

                    // Retrieve which items need to be updated in order to optimize the update of the data set
                    if (isSameObjStructure(prevList, listAdapter)) {
                        val indexPosArr = checkAndGetItemsIndexToUpdate(prevList, listAdapter)
                        for (p in 0 until indexPosArr.size) {
                            uiThread {
                                // A non-null payload makes RecyclerView pass it to the bind call
                                // instead of rebinding with an empty payload list.
                                mAdapter?.notifyItemChanged(indexPosArr.elementAt(p), Any());
                            }
                        }
                    } else {
                        uiThread {
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        // The base class also gets every load result, including id 12.
        super.onLoadFinished(loader, cursor)
    }

    /**
     * Check if object classes are the same at each position
     * @param prevList: copy of the list currently shown by the adapter
     * @param newList: list with new object references
     * @return true if they both have the same structure and thus the same number of items
     */
    private fun isSameObjStructure(prevList: ArrayList<Any>, newList: ArrayList<Any>): Boolean {
        // Means that this is the first use of the adapter, so it's just creating data
        if (prevList.isEmpty()) return false

        // Only lists of equal length can be compared position by position.
        if (prevList.size != newList.size) return false

        var isSameObjStructure = true
        // The check continues over all positions even after a mismatch; any differing class makes
        // the result false.
        prevList.forEachIndexed { i, obj ->
            if (obj.javaClass != newList[i].javaClass) isSameObjStructure = false
        }
        return isSameObjStructure
    }

    private fun checkAndGetItemsIndexToUpdate(prevList: ArrayList<Any>, newList: ArrayList<Any>): HashSet<Int> {
        val indexPosArr = HashSet<Int>()
        prevList.forEachIndexed { index, obj ->
            when (obj) {
                is Theme -> {
                    // The casts rely on isSameObjStructure having confirmed the same class at each
                    // index.
                    if ((newList[index] as Theme).contentValues != obj.contentValues) indexPosArr.add(index)
                }
                is EmptyTheme -> {
                    if ((newList[index] as EmptyTheme).mTitle != obj.mTitle) indexPosArr.add(index)
                }
                is Resource -> {
                    if ((newList[index] as Resource).contentValues != obj.contentValues) indexPosArr.add(index)
                    // Documents are compared by position; a document missing in the new resource
                    // gives null, which never equals the old values, so the row is flagged.
                    obj.mDocumentsList.forEachIndexed { i, doc ->
                        val docToUpdate = (newList[index] as Resource).mDocumentsList.getOrNull(i)
                        // The HashSet keeps an index once even when the resource and several
                        // documents all differ.
                        if (docToUpdate?.contentValues != doc.contentValues) indexPosArr.add(index)
                    }
                }
                is String -> {
                    if ((newList[index] as String) != obj) indexPosArr.add(index)
                }
                else -> throw RuntimeException("onLoadFinished() - ERROR - Unknown type -> ${obj.javaClass.canonicalName}")
            }
        }
        return indexPosArr
    }

    /**
     * Creates one entire object structures. The list will be given to the recyclerview adapter.
     */
    private fun createListAdapter(thmsList: ArrayList<Theme>, listAdapter: ArrayList<Any>) {
        // Re-create elements view
        for (theme in thmsList) {
            // Themes not yet available or without resources are shown as empty themes
            val isAvailabilityDate = theme.mAvailabilityDate < System.currentTimeMillis()
            // A theme is shown in full only when its availability time is strictly in the past and
            // it has at least one resource; otherwise only its title appears as an EmptyTheme.
            val containResources = theme.mRessourcesList != null && theme.mRessourcesList.isNotEmpty()
            if (isAvailabilityDate && containResources) {
                listAdapter.add(theme)
                var lastcatCode = ""
                for (resource in theme.mRessourcesList) {
                    // A header is added whenever the category changes from the previous resource.
                    // Example: codes A, A, B give "A", res, res, "B", res; a later A after B gets
                    // a second header.
                    if (lastcatCode != resource.mCategoryCode) {
                        listAdapter.add(resource.mCategoryCode)
                        lastcatCode = resource.mCategoryCode
                    }
                    listAdapter.add(resource)
                }
            } else listAdapter.add(EmptyTheme(theme.mTitle))
        }
    }

    private fun retrieveThemes(cursor: Cursor, thmsList: ArrayList<Theme>) {
        // Parse themes
        var lastThemeDbId = ""
        // do-while expects the cursor already on its first row, which onLoadFinished ensures with
        // moveToFirst.
        do {
            val thm = Theme.Themes.getThemeFromCursorWithDelimiter(cursor)
            // Consecutive rows repeat the same theme (one row per joined child), so only a change
            // of theme id adds a new Theme; rows are assumed grouped by theme.
            if (lastThemeDbId != thm.mDbId) {
                lastThemeDbId = thm.mDbId
                thmsList.add(thm)
            }
        } while (cursor.moveToNext())
    }

    private fun retrieveResources(cursor: Cursor, themesList: ArrayList<Theme>): ArrayList<Resource> {
        val resList = ArrayList<Resource>()
        var lastResource: Resource? = null

        // Parse resources among themes
        cursor.moveToFirst()
        do {
            val res = Resource.buildFromCursorWithDelimiter(cursor)
            // Rows from which no resource is built are skipped.
            if (res != null) {
                var nullCheck = false
                // A resource is kept only when its id differs from the previous row's, so repeated
                // rows for its documents are ignored.
                when (lastResource == null || lastResource!!.mDbId != res.mDbId) {
                    true -> {
                        lastResource = res
                        resList.add(res)
                        nullCheck = true
                    }
                    false -> {}
                }
                if (nullCheck) {
                    // The resource is attached to the theme whose id matches its theme id; with no
                    // match it stays only in resList.
                    themesList.firstOrNull { it.mDbId == res.mThemeId }?.mRessourcesList?.apply {
                        this.add(res)
                    }
                }
            }
        } while (cursor.moveToNext())
        return resList
    }

    private fun retrieveDocuments(cursor: Cursor, resList: ArrayList<Resource>): List<DownloadableDocument> {
        val docsList = ArrayList<DownloadableDocument>()
        var lastDocument: DownloadableDocument? = null

        val docBuilder: DownloadableDocument.Builder = DownloadableDocumentBuilder()
        if (cursor.moveToFirst()) {
            do {
                // The same builder instance is reused for every row.
                val doc = docBuilder.cursorWithDelimeter(cursor).build() as DownloadableDocument?

                if (doc != null) {
                    var nullCheck = false
                    // As with resources, only a change of document id counts as a new document.
                    when (lastDocument == null || lastDocument!!.mDbId != doc.mDbId) {
                        true -> {
                            lastDocument = doc
                            nullCheck = true
                        }
                        false -> {}
                    }
                    if (nullCheck) {
                        // Each new document is appended to the document list of the resource with
                        // the matching id, if any.
                        resList.firstOrNull { it.mDbId == doc.mRessourceDbId }?.mDocumentsList?.apply {
                            this.add(doc)
                        }
                    }
                }
            } while (cursor.moveToNext())
        }
        return docsList
    }

    /**
     * Applies the quiz attempts the server returns to the local documents: those of the module's
     * quizzes, and that of a quiz the reader returns from.
     */
    private val mQuizResultsObserver = object : Observer {
        override fun update(observable: Observable?, data: Any?) {
            // Results that arrive after the activity is finishing or destroyed are dropped.
            if (!isDestroyed() && !isFinishing()) {
                val task: ObservableTask = observable as ObservableTask
                val resultArray: String = task.getmResult()

                // A result beginning with the error object prefix is ignored; anything else is
                // parsed as a JSON array.
                if (!resultArray.startsWith("{\"ERROR\":")) {
                    val jsonElt = JsonParser().parse(resultArray)
                    val jsonArr = jsonElt.asJsonArray
                    val resolver =
                        DownloadableDocumentResolverImpl(DownloadableDocumentBuilder())

                    if (!jsonArr.isJsonNull && jsonArr.size() > 0) {
                        for (i in 0 until jsonArr.size()) {
                            val jsonObj = jsonArr[i].asJsonObject
                            val localeDoc = resolver.getDocumentWithId(
                                getContentResolver(),
                                jsonObj["ressource_object_id"].asString
                            )

                            // A server attempt is applied only when the local document exists, the
                            // duration is non-zero, and either there is no local try date or the
                            // server timestamp is later. Example: local "1000", server 2000
                            // updates; server 900 does not.
                            if (localeDoc != null &&
                                jsonObj["duree"].asLong != 0L &&
                                ("" == localeDoc.mDateLastTry ||
                                        UtilDate.getTimeStampStringFromIsoServer(
                                            jsonObj["date_create"].asString,
                                            applicationContext
                                        ).toLong() > localeDoc.mDateLastTry.toLong())
                            ) {
                                localeDoc.mLastScore =
                                    jsonObj["score"].asInt.toString()
                                localeDoc.mDateLastTry =
                                    UtilDate.getTimeStampStringFromIsoServer(
                                        jsonObj["date_create"].asString,
                                        applicationContext
                                    )

                                // The updated score and date are written back through the content
                                // resolver.
                                DownloadableDocument.DownloadableDocuments.updateDocument(
                                    getContentResolver(),
                                    localeDoc
                                )
                            }
                        }
                    }

                }
            }
        }
    }

    private fun updateQuizResults(listAdapter: ArrayList<Any>) {
        val docQuizIds = ArrayList<String>()
        MyLogs.d("LoadFinish Quizz")
        for (obj in listAdapter) {
            when (obj) {
                is Theme -> {
                    // Only Theme rows are scanned, so EmptyTheme entries contribute no quiz ids.
                    for (resource in obj.mRessourcesList) {
                        if (resource.mDocumentsList.size > 0) {
                            // Only the first document of each resource is checked for the "quiz"
                            // type.
                            val document = resource.mDocumentsList[0] as DownloadableDocument
                            if (document.mType == "quiz")
                                docQuizIds.add(document.mId)

                        }
                    }
                }
            }
        }
        // All quiz documents have been gathered from the result list
        if (docQuizIds.size > 0)
            // The collected ids go to task 8 as one bracketed, comma-joined string, with the
            // shared results observer attached.
            ObservableTask(
                mContext,
                8,
                "[" + StringUtils.explode(docQuizIds, ",", "") + "]",
                null
            )
                .addObserver(mQuizResultsObserver)
        // Set even when no quiz ids were found, so the module's quiz list is never sent again.
        mQuizScoreUpdated = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Refreshes the quiz result of the single document returned by the launched screen, as
        // those of the module are.
        if (4242 == requestCode && Activity.RESULT_OK == resultCode) {
            // Only a non-empty "id_doc" extra from request 4242 is sent to task 8, handled by the
            // same observer as the module's quizzes.
            if (!data?.getStringExtra("id_doc").isNullOrEmpty()) {
                ObservableTask(
                    mContext,
                    8,
                    "[" + data!!.getStringExtra("id_doc") + "]", null
                )
                    .addObserver(mQuizResultsObserver)
            }
        }
    }

    /**
     * Results with any other tag, or with a non-Int data value, are ignored.
     */
    override fun update(observable: Observable, data: Any) {
        when {
            // Only results tagged 26 (favourites) are handled here.
            data is Int && 26 == data -> {
                val task = observable as ObservableTask
                val result: String = task.getmResult()
                val resId: String = task.getmId()
                when {
                    // A successful favourite result needs no action; only the error prefix
                    // triggers the revert.
                    result.startsWith("{\"ERROR\":") -> {
                        // En cas d'erreur, on inverse l'état favoris de la ressource en BDD et on refresh l'affichage
                        val res = Resource.getResourceWithId(contentResolver, resId, true)
                        // Flips the stored favourite flag and saves it, then refreshes every row
                        // so the icon matches the database.
                        res!!.mIsFavorited = !res.mIsFavorited
                        res.updateFav(this)

                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding is done here rather than in onCreate so that it pairs with the unbind in
        // onPause.
        if (!mIsBound) {
            mAdapter?.doBindDownloadService()
            mIsBound = true
        }
    }

    // If your Activity is in the running state, and the OS runs out of memory, the OS kills the
    // process your Activity is running in. When the user navigates back to an Activity that was
    // destroyed, onPause() and the subsequent methods are not called.
    override fun onPause() {
        super.onPause()
        if (mIsBound) {
            // Unbinds on every pause, since later lifecycle methods may not run if the process is
            // killed.
            mAdapter?.doUnbindDownloadService()
            mIsBound = false
        }
    }

    override fun isConnected() {

    }

    override fun notConnected() {

    }

    override fun userDataUpdated() {

    }
}
