/*
 * Binds one attached-file row: it shows the label, picks an icon from the file type and opens the
 * file when the row is tapped. The type is upper-cased before matching, so "pdf" and "Pdf" both
 * get the PDF icon.
 */
package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.draledex.lib.data.live.AttachedFile
import com.draledex.module_presentation_base.helpers.FileOpener
import com.studilib.R

import java.io.IOException

class AttachedFilesHolder (layout: View, context: Context) : EventCampusDetailHolder(layout, context) {

    override var mImageField: ImageView  = layout.findViewById(R.id.image_file)
    override var mTvUsername: TextView  = layout.findViewById(R.id.text_file)

    override fun bindView(obj: Any) {

        // The cast throws ClassCastException if the adapter passes anything other than an
        // AttachedFile.
        val file: AttachedFile = obj as AttachedFile

        mTvUsername.text = file.label


        imageByType(file.type.uppercase())

        layout.setOnClickListener {


            try {
                // Only IOException is caught; it is printed and a short message is shown to the user.
                FileOpener.openURL(mContext,file.filename)
            } catch (e: IOException) {

                e.printStackTrace()
                Toast.makeText(mContext, R.string.error_try_later, Toast.LENGTH_SHORT).show()
            }

        }
    }

/**
 * The icon is set as the view background, not its image; any type other than "PDF" gets the
 * fallback icon.
 */
private fun imageByType(type : String){
    when(type){
        "PDF"-> {mImageField.background = ContextCompat.getDrawable(mContext,R.drawable.ic_pdf_type) }
        else ->{mImageField.background = ContextCompat.getDrawable(mContext,R.drawable.ic_quizz_type)}
    }

}
}
