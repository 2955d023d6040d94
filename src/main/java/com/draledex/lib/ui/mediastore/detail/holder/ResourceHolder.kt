/*
 * Binds one Resource to a RecyclerView row: title, progress badge, difficulty, duration, priority,
 * average rating, quiz score, download status, description tooltip and favorite star. bindView is
 * the entry point. It fills every view through the private helpers and installs fresh click
 * listeners each time, so a recycled holder does not keep the previous resource's handlers. Taps
 * do one of four things: open the single document through CourseOpener, show a multi-document
 * selection dialog, change progression through a choice dialog that may then ask for a rating, or
 * toggle the favorite and report it through an ObservableTask observed by the host activity. The
 * activity passed in also serves as the Context, and it is cast to MyAbstractActivity and to
 * java.util.Observer where those features are used.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Parcours
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.CourseOpener
import com.draledex.lib.ui.courseopener.DialogResourceSelection
import com.draledex.lib.ui.mediastore.rating.datasource.cache.RatingUiConfigCacheDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.RequestRatingFragment
import com.draledex.lib.ui.widget.tooltip.Tooltip
import com.draledex.module_features_base.helpers.AndroidFile
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.studilib.R

import java.text.DecimalFormat
import java.util.Observer

/**
 * A custom ViewHolder for the RecyclerView of the resources.
 */
class ResourceHolder(private val mView: View, private val mActivity: AppCompatActivity, private val mDownloadService: DocumentDownloadService?) : RecyclerView.ViewHolder(mView) {
    /**
     * Views are looked up once in init and then reused by every bindView call as the holder is
     * recycled between resources.
     */
    private val mResourceTitle: TextView
    private val mProgressSelection: TextView
    private val mContainerRating: View
    private val mRecommended: TextView
    private val mDuration: TextView
    private val mDifficulty: TextView
    private val mImageDifficulty: ImageView
    private val mSatisfaction: TextView
    private val mDownloadStatus: TextView
    private val mDescriptionLayout: View
    private val mDescriptionImage: ImageView
    private val mMenuView: View
    private val mIvFav: ImageView
    private val mRlFav: RelativeLayout
    private val mProgression: View
    private val mProgressTv: TextView
    private val mContainerScore: View
    private val mProgressBar: View
    private val mProgressDownload: TextView
    private val mIvDelete: View
    private val mScore: TextView

    /**
     * Reassigned on every bindView for the bound resource's id; being lateinit, it is only read
     * from the row click listener that bindView installs after setting it.
     */
    private lateinit var mDialogSelection : DialogResourceSelection

    /**
     * Same object as mActivity, kept as a Context for color and string lookups, dialogs and
     * ObservableTask calls.
     */
    private val mContext : Context

    /**
     * Every field is assigned here, so all views must exist in the inflated row layout or the
     * casts fail at construction.
     */
    init {
        // Initialize UI elements of the holder
        mContext = mActivity
        mResourceTitle = mView.findViewById(R.id.tv_resource_title) as TextView
        mProgressSelection  =  mView.findViewById(R.id.tv_progression_selection) as TextView
        mContainerRating = mView.findViewById(R.id.container_rating)
        mRecommended =  mView.findViewById(R.id.tv_recomended) as TextView
        mDuration = mView.findViewById(R.id.tv_duration) as TextView
        mDifficulty = mView.findViewById(R.id.tv_difficulty) as TextView
        mImageDifficulty = mView.findViewById(R.id.ic_difficulty) as ImageView
        mSatisfaction = mView.findViewById(R.id.tv_satisfaction) as TextView
        mDownloadStatus = mView.findViewById(R.id.tv_resource_download_status) as TextView
        mDescriptionLayout = mView.findViewById(R.id.rl_description)
        mDescriptionImage = mView.findViewById(R.id.iv_description) as ImageView
        mMenuView = mView.findViewById(R.id.iv_actions_menu)
        mIvFav = mView.findViewById(R.id.iv_favorited) as ImageView
        mRlFav = mView.findViewById(R.id.rl_favorited) as RelativeLayout
        // mProgression and mProgressTv point to the same progression badge view as
        // mProgressSelection.
        mProgression = mView.findViewById(R.id.tv_progression_selection)
        mProgressTv = mView.findViewById(R.id.tv_progression_selection) as TextView
        mContainerScore = mView.findViewById(R.id.container_score)
        mProgressDownload = mView.findViewById(R.id.tv_progress) as TextView
        mProgressBar  = mView.findViewById(R.id.progressBar)
        mIvDelete = mView.findViewById(R.id.iv_resource_delete)
        mScore = mView.findViewById(R.id.tv_score) as TextView
    }

    /**
     * bind the view with the objects information
     */
    fun bindView(res: Resource) {

        mResourceTitle.text=res.mTitle
        // A new selection dialog per bind, so it targets this resource's mId rather than the id of
        // a row bound earlier.
        mDialogSelection = DialogResourceSelection.newInstance(res.mId)

        setProgressionForResource(mProgressSelection,res)
        setMetaDataForRessource(mRecommended,mDuration,mDifficulty,mImageDifficulty,mSatisfaction,res)

        // Fills only the download status views; how a tap opens the resource is decided in the row
        // listener below.
        getInfoStatusResource(res)

        // Row click: an empty document list does nothing, exactly one document is opened directly
        // unless its type is unsupported, and several documents go through
        // DialogResourceSelection.
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (res.mDocumentsList.isEmpty()) return
                if (res.mDocumentsList.size == 1) {
                    // Document types that cannot be opened show a dialog instead
                    if (isIncompatibleDocType(res.mDocumentsList[0].mType)) {
                        showDialogNotHandledType(mContext)
                        return
                    }
                    // A new opener per click, given the download service passed to the holder,
                    // which may be null.
                    val courseOpener = CourseOpener(mActivity, mDownloadService)

                    // Open the resource's document
                    courseOpener.openDownloadableDocument(res, "", false)
                } else if (! mDialogSelection.isAdded)  {
                    // isAdded prevents adding the dialog again while it is attached, for example
                    // on a fast double tap, and showNow commits at once so the next tap sees it.
                    // The host activity must be a MyAbstractActivity for the cast.
                    mDialogSelection.showNow((mContext as MyAbstractActivity).supportFragmentManager, "FRAG_DIALOG_RES_SELECTION")
                }
            }
        })

        // Description and favorite are bound last; each sets or clears its own listener on every
        // bind.
        bindDescription(res)
        bindFav(res)
    }

    /**
      * Set the progression selection TextView
     */
    private fun setProgressionForResource(tv :TextView, resource: Resource ) {
        // Maps the stored progress 0, 50 and 100 to the to-do, doing and done badge colors and
        // labels.
        when (resource.mProgress) {
            0->{
                tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey))
                tv.setText(R.string.to_do)

            }
            50->{
                tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue))
                tv.setText(R.string.doing)
            }
            100->{
                tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.darkGreen))
                tv.setText(R.string.done)
            }

        }

        // Tapping the badge opens a single-choice dialog listing the states the user can move to.
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(mContext)
                val itemList : Array<CharSequence>

                // A resource at 0 is offered only to do and doing; any other value also offers
                // done, the only choice that triggers the rating prompt.
                if(resource.mProgress == 0) {// To do
                    itemList = arrayOf(
                        mContext.getString(R.string.to_do),
                        mContext.getString(R.string.doing))
                } else {
                    itemList = arrayOf(
                        mContext.getString(R.string.to_do),
                        mContext.getString(R.string.doing),
                        mContext.getString(R.string.done))
                }
                // -1 means no item is preselected when the dialog opens.
                builder.setSingleChoiceItems(itemList,
                    -1, object : DialogInterface.OnClickListener{
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // Dismissed first so the list closes whatever is picked. Each pick then
                        // recolors the badge, starts an ObservableTask with its own code (14, 15
                        // or 16) and the resource id in brackets, such as "[42]", and stores the
                        // choice.
                        dialogInterface.dismiss()
                            if(resource.mProgress == 0) {// To do
                            when(i)
                            {
                                0->{ // to do
                                    tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey))
                                    tv.setText(R.string.to_do)
                                    ObservableTask(
                                        mContext,
                                        14,
                                        "[${resource.mId}]",""
                                    )

                                    // updateProgress receives the picked index, here 0; the other
                                    // picks pass 1 or 2.
                                    resource.updateProgress(mContext,0)
                                }
                                1->{ // doing
                                    tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue))
                                    tv.setText(R.string.doing)
                                    ObservableTask(
                                        mContext,
                                        15,
                                        "[${resource.mId}]",""
                                    )

                                    resource.updateProgress(mContext,1)
                                }


                            }
                        } else { // Doing
                                // Same handling as the branch above, with done added at index 2.
                                when(i)
                                {
                                    0->{ // to do
                                        tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey))
                                        tv.setText(R.string.to_do)
                                        ObservableTask(
                                            mContext,
                                            14,
                                            "[${resource.mId}]",""
                                        )

                                        resource.updateProgress(mContext,0)
                                    }
                                    1->{ // doing
                                        tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue))
                                        tv.setText(R.string.doing)
                                        ObservableTask(
                                            mContext,
                                            15,
                                            "[${resource.mId}]",""
                                        )

                                        resource.updateProgress(mContext,1)
                                    }
                                    2->{
                                        tv.setBackgroundColor(ContextCompat.getColor(mContext,R.color.darkGreen))
                                        tv.setText(R.string.done)

                                        // The rating prompt is requested before the task and the
                                        // stored update; it returns early on its own when offline,
                                        // when rating is disabled or when no Parcours is found.
                                        showRatingDialog(resource)

                                        ObservableTask(
                                            mContext,
                                            16,
                                            "[${resource.mId}]",""
                                        )
                                        resource.updateProgress(mContext,2)
                                    }


                                }
                            }
                    }

                })
              builder.show()
            }

        })
    }

    /**
     * Shows the rating bottom dialog for a resource, but only when the device is online, its
     * Parcours can be found from the resource's db id and a cached rating config does not turn
     * rating off; every other outcome logs and returns.
     */
    internal fun showRatingDialog(resource: Resource) {
        if (!ConnectivityHelper.isConnectedToNetwork(mContext))
        {
            // Without a network the dialog is not attempted at all, and the progress change still
            // goes ahead in the caller.
            Log.e(TAG, "ERROR - showRatingDialog failed! Cause: No internet connection.")
            return
        }

        var fragment : Fragment? = null
        // The Parcours key is the part of mDbId before the first underscore: "12_345" gives "12",
        // and an id without an underscore is used whole.
        val parsedResourceId: List<String> = resource.mDbId.split('_')
        if (parsedResourceId.count() > 0)
        {
            // null means no Parcours matched that key; the dialog needs parcours.mPromoId, so it
            // is skipped and logged below.
            val parcours: Parcours? = Parcours.ParcoursM.getParcoursFromDBId(mContext, parsedResourceId[0])
            if (parcours != null)
            {
                val ratingUiConfigCacheDataSourceImpl =
                    RatingUiConfigCacheDataSourceImpl(
                        mContext
                    )
                val ratingConfig: DomainRatingUiConfig? = ratingUiConfigCacheDataSourceImpl.get()
                // If rating config is cached and feature is disabled, then simply avoid showing the rating dialog
                if (ratingConfig != null && !ratingConfig.enabled) {
                    return
                }
                // A fragment already registered under the tag is reused instead of creating a
                // second instance.
                fragment = mActivity.supportFragmentManager.findFragmentByTag("FRAG_RATING_REQUEST_BOTTOM_DIALOG")
                if (fragment == null) {
                    // Built from the resource's db and version ids, the Parcours promo id and the
                    // current average rating.
                    fragment = RequestRatingFragment.newInstance(resource.mDbId, resource.mVersionId, parcours.mPromoId, resource.mAverageRating)
                }

                // Stops if the reused fragment is already on screen, so show is never called on a
                // visible dialog.
                if (fragment.isVisible) {
                    Log.e(TAG, "showRatingDialog(): Show rating dialog cannot be performed! Cause: dialog is already shown.")
                    return
                }

                (fragment as RequestRatingFragment).show(mActivity.supportFragmentManager, "FRAG_RATING_REQUEST_BOTTOM_DIALOG")
            }
            else Log.e(TAG, "ERROR - UNABLE to show rating dialog. Cause : getParcoursFromDBId() returned NULL Parcours object!")
        }
        else Log.e(TAG, "ERROR - UNABLE to show rating dialog. Cause : Failed to get parcoursDbId (Parsing resourceDbId failed : parsedResourceId.count = 0)")
    }

    /**
     * Difficulty 1 and 2 read as easy, 3 and 4 as medium, 5 as hard, and -1 as a dash in the
     * secondary color; the text and the icon tint always share one color.
     */
    private fun setMetaDataForRessource (tvReco: TextView, tvDuration : TextView, tvdifficulty : TextView,ivDifficulty : ImageView,tvRating : TextView, resource: Resource ) {
        when (resource.mDifficulty) {
            -1 -> { // Default value
                tvdifficulty.text = " - "
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.secondaryColor))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.secondaryColor))
            }
            1 -> {
                tvdifficulty.text = mContext.getString(R.string.difficulty_easy)
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.difficulty_easy))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.difficulty_easy))

            }
            2 ->{
                tvdifficulty.text = mContext.getString(R.string.difficulty_easy)
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.difficulty_easy))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.difficulty_easy))
            }
            3 ->{
                tvdifficulty.text = mContext.getString(R.string.difficulty_medium)
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.difficulty_medium))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.difficulty_medium))
            }
            4 -> {
                tvdifficulty.text = mContext.getString(R.string.difficulty_medium)
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.difficulty_medium))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.difficulty_medium))
            }
            5 ->{
                tvdifficulty.text = mContext.getString(R.string.difficulty_hard)
                tvdifficulty.setTextColor(ContextCompat.getColor(mContext,R.color.difficulty_hard))
                ivDifficulty.setColorFilter(ContextCompat.getColor(mContext,R.color.difficulty_hard))

            }
        }



        // -1 means no duration. Otherwise the minutes fill the abrev_minutes format string, for
        // example 20.
        if (resource.mDuration != -1)
            tvDuration.text = String.format(mContext.getString(R.string.abrev_minutes), resource.mDuration)
        else
            tvDuration.setText(R.string.none_minute)


        // Priority is shown as stored unless it is null, empty or the literal "N/A", which all
        // show a dash.
        if (resource.mPriority != null && resource.mPriority.length != 0 && resource.mPriority != "N/A")
            tvReco.setText(resource.mPriority)
        else
            tvReco.setText(" - ")

        // "-/4" stays when there is no average. Otherwise the value, which must parse as a double,
        // is shown with one decimal: "3.46" becomes "3.5/4".
        tvRating.setText("-/4")
        if (resource.mAverageRating != null && resource.mAverageRating.length != 0 ) {
            val df = DecimalFormat("0.0")
            tvRating.text = df.format(resource.mAverageRating.toDouble()) + "/4"
        }

        // Update score
        val document: DownloadableDocument? = if (resource.mDocumentsList.isNotEmpty() && resource.mDocumentsList[0].mType == "quiz") resource.mDocumentsList[0] else null
        // The score appears only when the first document is a quiz with a non-empty last score, so
        // "80" shows "80%". INVISIBLE keeps the container's space in the layout.
        if (document != null && document.mLastScore.length > 0) {
            mScore.setText(resource.mDocumentsList[0].mLastScore + "%")
            mContainerScore.setVisibility(View.VISIBLE)
        } else
            mContainerScore.setVisibility(View.INVISIBLE)

    }

    /**
     * Sets the TextView indicating the download status.
     * When a resource is composed of only one document, shows that document's download status.
     * Otherwise, shows the number of documents and the number of downloaded ones.
     */
    private fun getInfoStatusResource(resource: Resource) {

            // A single document shows its own detailed status. Any other count, including an empty
            // list, shows a plural summary, with two counts such as 3 and 1 fed to the document
            // and downloaded plurals.
            if (resource.mDocumentsList.size == 1) {
                val document = resource.mDocumentsList[0]
                setDownloadStatusTextViewContent(document)

            } else {
                val statusText = mContext.resources.getQuantityString(R.plurals.document, resource.getNumberOfDoc(false), resource.getNumberOfDoc(false)) +
                        " - " + mContext.resources.getQuantityString(R.plurals.downloaded, resource.getNumberOfDoc(true), resource.getNumberOfDoc(true))
                // The summary has no single download to track or delete, so progress and the
                // delete icon are hidden.
                hideProgressIndication()
                mIvDelete.setVisibility(View.GONE)
                setDownloadStatus(statusText, View.VISIBLE, R.color.black)
            }

    }

    private fun bindDescription(resource: Resource) {
        // With a description, the info icon is shown and a tap opens a tooltip. Without one, the
        // icon is hidden and the listener cleared, so a recycled row does not keep the previous
        // resource's tooltip.
        if (resource.mDescription != null && resource.mDescription.length != 0)
        {
            mDescriptionImage.visibility = View.VISIBLE
            mDescriptionLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The tooltip is anchored to the tapped view, with rounded corners, and placed
                    // below it.
                    val builder = Tooltip.Builder(view, R.style.Tooltip)
                    builder.setCornerRadius(10f)
                            .setGravity(Gravity.BOTTOM)
                            .setText(resource.mDescription)
                            builder.show()

                }

            })
        }


        else {
            mDescriptionImage.visibility= View.INVISIBLE
            mDescriptionLayout.setOnClickListener(null)
        }
    }


    /**
     * Shows the stored favorite state on bind and toggles it on each tap of the favorite area.
     */
    private fun bindFav(resource : Resource) {

        if (resource.mIsFavorited) mIvFav.setImageResource(R.drawable.btn_fav_on)
        else mIvFav.setImageResource(R.drawable.btn_forum_fav_off)

        mRlFav.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                playFavSound()
                // The flag flips before the request is built, so the params describe the new
                // state: becoming a favorite sends "?resourceId=42&undo=false", and leaving
                // favorites sends "undo=true".
                resource.mIsFavorited = !resource.mIsFavorited
                val params: String
                if (resource.mIsFavorited) {
                    mIvFav.setImageResource(R.drawable.btn_fav_on)
                    params = "?resourceId=" + resource.mId + "&undo=false"
                } else {
                    mIvFav.setImageResource(R.drawable.btn_forum_fav_off)
                    params = "?resourceId=" + resource.mId + "&undo=true"
                }

                // Started with code 26, the params and the resource id. The activity is added as
                // observer, so it must implement java.util.Observer or the cast throws
                // ClassCastException.
                val observable = ObservableTask(
                    mContext,26,params,resource.mId)

                observable.addObserver(mActivity as Observer)
                // Persists the flipped flag after the request has been started.
                resource.updateFav(mContext)
            }
        })
    }

    /** Make favorite sound when adding or removing a document from favs  */
    private fun playFavSound() {
        // Each tap creates its own player, and the completion listener releases it once playback
        // ends.
        val mp = MediaPlayer.create(mContext, R.raw.like_sound)
        mp.start()
        mp.setOnCompletionListener { mp.release() }
    }

    // Set up the contextual actions menu of the resource
    private fun bindMenu(resource : Resource) {
        val menu = PopupMenu(mContext,mMenuView)
        menu.inflate(R.menu.menu_contextual_actions_ressources)

        // Change the visibility of the contextual's menu options regarding the state of the resource
        if (resource.mIsFavorited) {
            val mRemoveFav = menu.menu.findItem(R.id.put_in_favorit)
            mRemoveFav.isVisible = false
        } else {
            val mPutFav  = menu.menu.findItem(R.id.remove_favorit)
            mPutFav.isVisible = false
        }
        if (resource.mDocumentsList.size > 1) {
            val mOpenDocument = menu.menu.findItem(R.id.open_document)
            mOpenDocument.isVisible = false

             val mDownload = menu.menu.findItem(R.id.download)
             mDownload.isVisible = false
             val mDeleted = menu.menu.findItem(R.id.deleted)
             mDeleted.isVisible = false
        } else if (resource.mDocumentsList.size == 1 && ! resource.mDocumentsList[0].mDownloaded) {
            val mDeleted = menu.menu.findItem(R.id.deleted)
            mDeleted.isVisible = false
            val mOpenDetail = menu.menu.findItem(R.id.detail)
            mOpenDetail.isVisible = false
        } else if (resource.mDocumentsList.size == 1 && resource.mDocumentsList[0].mDownloaded) {
            val mOpenDetail = menu.menu.findItem(R.id.detail)
            mOpenDetail.isVisible = false
            val mDownload = menu.menu.findItem(R.id.download)
            mDownload.isVisible = false
        }

        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (R.id.download == item.itemId) {
                    if (AndroidFile.laucnchDialogMediaNotMounted(mContext)) {
                        return false }
                    resource.mDocumentsList[0].mAttemptCpt = 0
                    DownloadableDocument.DownloadableDocuments.updateDocument(mContext.contentResolver, resource.mDocumentsList[0])
                    val fileDbIds = ArrayList<String>()
                    fileDbIds.add(resource.mDocumentsList[0].mDbId)
                } else if (R.id.put_in_favorit == item.itemId || R.id.remove_favorit == item.itemId) {
                    mRlFav.performClick()
                } else if (R.id.rating == item.itemId) {
                } else if (R.id.deleted == item.itemId) {

                    DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(mContext.contentResolver, resource.mDocumentsList[0])
                } else if (R.id.detail == item.itemId) {
                    mView.performClick()
                } else if (R.id.open_document == item.itemId) {
                    mView.performClick()
                } else if (R.id.progression == item.itemId) {
                    mProgression.performClick()
                }
                return false
            }
        })



        // Show popup menu on elements click
        mMenuView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menu.show()
            }
        })

    }

    /**
     * Set the TextView and ImageView according to the document download status
     */
    private fun setDownloadStatusTextViewContent(document: DownloadableDocument) {
        // Check if document type can be handled
        if (isIncompatibleDocType(document.mType)) {
            // Unsupported types show not available in red with no progress or delete icon, and the
            // status code is not read.
            val text = mContext.getString(R.string.not_available)
            setDownloadStatus(text, View.VISIBLE, R.color.red)
            hideProgressIndication()
            mIvDelete.setVisibility(View.GONE)
            return
        }
        // Status codes, per the case comments: 0 downloaded, 1 online, 2 downloading, 3 update
        // available, 4 waiting, 5 paused, 6 error. Only 0 and 3 offer deleting the downloaded
        // content.
        when (document.mDownloadStatus) {

            0 -> { // downloaded
                val textDownloaded = mContext.getString(R.string.downloaded)
                setDownloadStatus(textDownloaded, View.VISIBLE, R.color.download_state_downloaded)
                hideProgressIndication()
                mIvDelete.setVisibility(View.VISIBLE)
                mIvDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(mContext.contentResolver, document)
                    }
                })
            }

            1 -> { // online
                // Documents that CourseOpener reports as not downloadable say available online;
                // downloadable ones say not downloaded but viewable online.
                if (! CourseOpener.isDocumentDownloadable(document)) {
                    val textOnlineAvailable = mContext.getString(R.string.available_online)
                    setDownloadStatus(textOnlineAvailable, View.VISIBLE, R.color.black)
                } else {
                    val textToDownloadOrOnline = mContext.getString(R.string.non_telecharge_consultable_en_ligne)
                    setDownloadStatus(textToDownloadOrOnline, View.VISIBLE, R.color.black)
                }
                hideProgressIndication()
                mIvDelete.setVisibility(View.GONE)
            }

            2 -> { // download on going
                val textOnGoing = mContext.getString(R.string.download_on_going)
                setDownloadStatus(textOnGoing, View.VISIBLE, R.color.download_state_downloading)
                // Only an active download shows the spinner together with the bare percentage.
                mProgressBar.setVisibility(View.VISIBLE)
                setProgress(document)
                mIvDelete.setVisibility(View.GONE)
            }

            3 -> { // update available
                val textDownloadingEnded = mContext.getString(R.string.update_available)
                setDownloadStatus(textDownloadingEnded, View.VISIBLE, R.color.download_state_update_available)
                // As in the downloaded case, the delete icon stays shown and removes the
                // document's downloaded content.
                mIvDelete.setVisibility(View.VISIBLE)
                mIvDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(mContext.contentResolver, document)
                    }
                })
                hideProgressIndication()
            }

            4 -> { // waiting
                val textWaiting = mContext.getString(R.string.waiting)
                setDownloadStatus(textWaiting, View.VISIBLE, R.color.download_state_downloading)
                // Waiting and paused hide the spinner but keep the last percentage in parentheses,
                // such as "(42%)".
                mProgressBar.visibility = View.INVISIBLE
                setProgress(document, "(", ")")
                mIvDelete.visibility = View.GONE
            }

            5 -> { // paused
                val textInPause = mContext.getString(R.string.in_pause)
                setDownloadStatus(textInPause, View.VISIBLE, R.color.download_state_downloading)
                mProgressBar.visibility = View.INVISIBLE
                setProgress(document, "(", ")")
                mIvDelete.visibility = View.GONE
            }

            6 -> { // error
                val textInError = mContext.getString(R.string.error_try_later)
                setDownloadStatus(textInError, View.VISIBLE, R.color.download_state_error)
                hideProgressIndication()
                mIvDelete.visibility = View.GONE
            }

            else -> {
                // Unknown codes hide the status text and clear it, and also hide progress and
                // delete.
                setDownloadStatus("", View.INVISIBLE, R.color.download_state_not_downloaded)
                hideProgressIndication()
                mIvDelete.visibility = View.GONE
            }
        }
    }

    /**
     * Set the text and visibility of the download status.
     * Also set the color of the text.
     */
    private fun setDownloadStatus(text: String, visibility: Int, color: Int) {
        // color is a color resource id, resolved through the holder's context on every call.
        mDownloadStatus.visibility = visibility
        mDownloadStatus.text = text
        mDownloadStatus.setTextColor(ContextCompat.getColor(mContext, color))
    }

    /**
     * Set the text and visibility of the download progress and its percentage.
     */
    private fun setProgress(document: DownloadableDocument, prefix: String = "", suffix: String = "") {
        // A mDownloadProgress of 42 gives "42%", or "(42%)" when parentheses are passed as prefix
        // and suffix.
        mProgressDownload.text = prefix + document.mDownloadProgress + "%" + suffix
        mProgressDownload.visibility = View.VISIBLE
    }

    /**
     * Hide the status indication of the download (progression, circularProgressBar).
     */
    private fun hideProgressIndication() {
        // INVISIBLE rather than GONE keeps the space of both views in the row.
        mProgressDownload.visibility = View.INVISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }

    /**
     * Checks if the opening of the document type can be handled or not.
     *
     * @param docType the type of document to open
     * @return true or false
     */
    private fun isIncompatibleDocType(docType: String): Boolean {
        // document types that cannot be opened
        when (docType) {
            "msoffice",
            "wearelearning",
            "zip",
            "onlineformapro" -> return true
        }
        // Only the four listed types are refused; any other type counts as openable.
        return false
    }

    /**
     * Shows a dialog telling the user that the type of document can not be opened.
     *
     */
    private fun showDialogNotHandledType(context: Context) {
        // Cancelable with the back button, and the OK button cancels it too.
        val dialogBuilder = AlertDialog.Builder(context)
                .setMessage(R.string.not_available)
                .setCancelable(true)
                .setPositiveButton(R.string.ok) { dialog, which -> dialog.cancel() }
        dialogBuilder.show()
    }

    companion object {
        /**
         * Log tag for the error messages written by showRatingDialog.
         */
        private val TAG = "ResourceHolder"
    }
}
