/*
 * Asks the user what to do with a downloadable course document and reports the answer as an enum
 * value. Each request overload builds a list of localized labels from the document's
 * mDownloadStatus. It then either reports the only label at once or shows a single-choice
 * AlertDialog on the given activity. The picked label is turned back into an enum by comparing it
 * with freshly resolved strings, so each label builder and its notifyListener mapper must cover
 * the same DialogChoice or JWPlayerDialogChoice entries. Nothing is kept between calls apart from
 * the activity.
 */
package com.draledex.lib.ui.courseopener

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.studilib.R

/**
 * The activity resolves every label string and serves as the dialog's context, so it should still
 * be alive when request is called.
 */
class CourseOpenerUserRequester(
    private val activity: Activity
) {

    companion object {
        private const val TAG = "CourseOpenerUserRequester"
    }


    // region Interface
    interface Listener {
        /**
         * Called at most once per request: at once when only one option exists, or after a tap in
         * the dialog. A dialog cancelled by back or an outside touch gives no call.
         */
        fun onUserChoice(choice: UserChoice)
    }

    interface JwPlayerListener {
        /**
         * Same contract as Listener, but with the wider JwPlayer set of choices, which adds local
         * playback and download quality.
         */
        fun onUserChoice(choice: JwPlayerUserChoice)
    }
    // endregion Interface


    // region Methods
    fun request(
        doc: DownloadableDocument,
        listener: Listener
    ) {

        // The labels keep the order in which they are built, and that is the order shown in the
        // dialog.
        val choicesArray = getChoicesArray(doc)

        // Si une seule option disponible, on invoque directement le listener
        if (choicesArray.size == 1) {
            notifyListener(choicesArray, 0, listener)
        } else {
            // On a plusieurs choix, on affiche le dialog
            val builder = AlertDialog.Builder(activity)
            // A checked index of -1 leaves no item preselected, so the first tap is the choice,
            // and the index passed back points into choicesArray.
            builder.setSingleChoiceItems(choicesArray, -1) { dialog, choiceIndex ->
                notifyListener(choicesArray, choiceIndex, listener)
                // The listener runs before the dialog closes, so if notifyListener throws, dismiss
                // is not reached.
                dialog.dismiss()
            }
            builder.show()
        }
    }

    fun request(
        doc: JwPlayerDownloadableDocument,
        listener: JwPlayerListener
    ) {

        // Status 0 needs a connectivity check, so the label list here can depend on the network
        // state at call time.
        val choicesArray = getJwPlayerChoicesArray(doc)

        // Si une seule option disponible, on invoque directement le listener
        if (choicesArray.size == 1) {
            // Only status 0 with no network gives a single label, PLAY_LOCAL_MEDIA, which is then
            // reported without a dialog.
            notifyListener(choicesArray, 0, listener)
        } else {
            // On a plusieurs choix, on affiche le dialog
            val builder = AlertDialog.Builder(activity)
            builder.setSingleChoiceItems(choicesArray, -1) { dialog, choiceIndex ->
                notifyListener(choicesArray, choiceIndex, listener)
                dialog.dismiss()
            }
            builder.show()
        }
    }


    // Les choix proposés dépendent de l'état du téléchargement du document
    private fun getChoicesArray(doc: DownloadableDocument): Array<CharSequence?> {

        // Each listed status yields a fixed label set. Any other value, including unexpected ones,
        // falls to the last branch, which offers stream or start download.
        return when (doc.mDownloadStatus) {

            // Statuses 2 and 4 get the same three labels, with pause offered.
            2 -> {
                arrayOf(
                    activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId),
                    activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            4 -> {
                arrayOf(
                    activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId),
                    activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            // Status 5 swaps pause for resume, and notifyListener maps its label to
            // UserChoice.START_DOWNLOAD.
            5 -> {
                arrayOf(
                    activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(DialogChoice.RESUME_DOWNLOAD.stringId),
                    activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            // Status 6 offers no download action, only streaming and the download manager.
            6 -> {
                arrayOf(
                    activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            else -> {
                // Example: status 0 or 3 lands here and gives two labels, stream and start
                // download.
                arrayOf(
                    activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(DialogChoice.START_DOWNLOAD.stringId)
                )
            }
        }
    }

    /**
     * Mirrors getChoicesArray with JWPlayerDialogChoice labels. It adds a branch for status 0 and
     * splits the fallback download into HD, SD and audio.
     */
    private fun getJwPlayerChoicesArray(doc: DownloadableDocument): Array<CharSequence?> {

        return when (doc.mDownloadStatus) {

            0 -> {
                // With a network, both local and stream playback are offered; without one, only
                // local playback remains.
                if (ConnectivityHelper.isConnectedToNetwork(activity)) {
                    arrayOf(
                        activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId),
                        activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId)
                    )
                } else {
                    arrayOf(
                        activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId)
                    )
                }
            }

            2 -> {
                arrayOf(
                    activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId),
                    activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            4 -> {
                arrayOf(
                    activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId),
                    activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            5 -> {
                arrayOf(
                    activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(JWPlayerDialogChoice.RESUME_DOWNLOAD.stringId),
                    activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            6 -> {
                arrayOf(
                    activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)
                )
            }

            else -> {
                // Fallback for every status not listed above: stream plus three download
                // qualities, four labels in all.
                arrayOf(
                    activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId),
                    activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_HD.stringId),
                    activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_SD.stringId),
                    activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_AUDIO.stringId)
                )
            }
        }
    }

    /**
     * Maps a picked label back to UserChoice by text equality with each resolved resource string,
     * trying them in the order written, so the first match wins.
     */
    private fun notifyListener(choicesArray: Array<CharSequence?>, choiceIndex: Int, listener: Listener) {
        // choiceIndex is either 0 or an index given by the dialog for this same array, so it stays
        // in range.
        val choiceText = choicesArray[choiceIndex]
        // Both the START_DOWNLOAD and RESUME_DOWNLOAD labels report UserChoice.START_DOWNLOAD, so
        // a listener cannot tell a resume from a fresh start. Any label outside these five ends in
        // a RuntimeException that carries the index.
        val choice: UserChoice =

            if (choiceText == activity.getString(DialogChoice.PLAY_STREAM_MEDIA.stringId)) UserChoice.PLAY_STREAM_MEDIA
            else if (choiceText == activity.getString(DialogChoice.START_DOWNLOAD.stringId)) UserChoice.START_DOWNLOAD
            else if (choiceText == activity.getString(DialogChoice.RESUME_DOWNLOAD.stringId)) UserChoice.START_DOWNLOAD
            else if (choiceText == activity.getString(DialogChoice.PAUSE_DOWNLOAD.stringId)) UserChoice.PAUSE_DOWNLOAD
            else if (choiceText == activity.getString(DialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)) UserChoice.OPEN_DOWNLOAD_MANAGER
            else
                throw RuntimeException("CourseOpenerUserRequester - manageUserChoice(): Unknown dialog choice -> $choiceIndex")

        // Runs on the thread that called request, or on the UI thread when it comes from the
        // dialog click.
        listener.onUserChoice(choice)
    }

    /**
     * Same matching as the other notifyListener, over the eight JWPlayerDialogChoice labels; here
     * resume keeps its own JwPlayerUserChoice value.
     */
    private fun notifyListener(choicesArray: Array<CharSequence?>, choiceIndex: Int, listener: JwPlayerListener) {
        val choiceText = choicesArray[choiceIndex]
        // Local playback is tested first, but with distinct label texts the order of branches does
        // not change the result.
        val choice: JwPlayerUserChoice =

            if (choiceText == activity.getString(JWPlayerDialogChoice.PLAY_LOCAL_MEDIA.stringId)) JwPlayerUserChoice.PLAY_LOCAL_MEDIA
            else if (choiceText == activity.getString(JWPlayerDialogChoice.RESUME_DOWNLOAD.stringId)) JwPlayerUserChoice.RESUME_DOWNLOAD
            else if (choiceText == activity.getString(JWPlayerDialogChoice.PAUSE_DOWNLOAD.stringId)) JwPlayerUserChoice.PAUSE_DOWNLOAD
            else if (choiceText == activity.getString(JWPlayerDialogChoice.OPEN_DOWNLOAD_MANAGER.stringId)) JwPlayerUserChoice.OPEN_DOWNLOAD_MANAGER
            else if (choiceText == activity.getString(JWPlayerDialogChoice.PLAY_STREAM_MEDIA.stringId)) JwPlayerUserChoice.PLAY_STREAM_MEDIA
            else if (choiceText == activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_HD.stringId)) JwPlayerUserChoice.START_DOWNLOAD_HD
            else if (choiceText == activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_SD.stringId)) JwPlayerUserChoice.START_DOWNLOAD_SD
            else if (choiceText == activity.getString(JWPlayerDialogChoice.START_DOWNLOAD_AUDIO.stringId)) JwPlayerUserChoice.START_DOWNLOAD_AUDIO
            else
                throw RuntimeException("CourseOpenerUserRequester - manageJwPlayerUserChoice(): Unknown dialog choice -> $choiceIndex")

        listener.onUserChoice(choice)
    }
    // endregion Methods


    // region Enum
    enum class JwPlayerUserChoice {
        /**
         * Values delivered to JwPlayerListener; PLAY_LOCAL_MEDIA can only come from the status 0
         * branch.
         */
        PLAY_STREAM_MEDIA,
        PLAY_LOCAL_MEDIA,
        START_DOWNLOAD_HD,
        START_DOWNLOAD_SD,
        START_DOWNLOAD_AUDIO,
        RESUME_DOWNLOAD,
        PAUSE_DOWNLOAD,
        OPEN_DOWNLOAD_MANAGER
    }

    /**
     * Values delivered to Listener: four values for five dialog labels, because resume and start
     * share START_DOWNLOAD.
     */
    enum class UserChoice {
        PLAY_STREAM_MEDIA,
        START_DOWNLOAD,
        PAUSE_DOWNLOAD,
        OPEN_DOWNLOAD_MANAGER
    }


    /**
     * Each entry links a choice to its string resource. The resolved text is both shown and used
     * to map a tap back, so the texts must differ within the set.
     */
    private enum class DialogChoice(val stringId: Int) {
        PLAY_STREAM_MEDIA(R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA),
        START_DOWNLOAD(R.string.course_opener_dialog_choice_START_DOWNLOAD),
        RESUME_DOWNLOAD(R.string.course_opener_dialog_choice_RESUME_DOWNLOAD),
        PAUSE_DOWNLOAD(R.string.course_opener_dialog_choice_PAUSE_DOWNLOAD),
        OPEN_DOWNLOAD_MANAGER(R.string.course_opener_dialog_choice_OPEN_DOWNLOAD_MANAGER)
    }

    /**
     * Uses separate resources from DialogChoice, so the JwPlayer dialog can word its labels
     * differently, while each mapping stays within one enum.
     */
    private enum class JWPlayerDialogChoice(val stringId: Int) {
        PLAY_STREAM_MEDIA(R.string.course_opener_jwplayer_dialog_choice_PLAY_STREAM_MEDIA),
        PLAY_LOCAL_MEDIA(R.string.course_opener_jwplayer_dialog_choice_PLAY_LOCAL_MEDIA),
        START_DOWNLOAD_HD(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_HD),
        START_DOWNLOAD_SD(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_SD),
        START_DOWNLOAD_AUDIO(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_AUDIO),
        RESUME_DOWNLOAD(R.string.course_opener_jwplayer_dialog_choice_RESUME_DOWNLOAD),
        PAUSE_DOWNLOAD(R.string.course_opener_jwplayer_dialog_choice_PAUSE_DOWNLOAD),
        OPEN_DOWNLOAD_MANAGER(R.string.course_opener_jwplayer_dialog_choice_OPEN_DOWNLOAD_MANAGER)
    }
    // endregion Enum
}
