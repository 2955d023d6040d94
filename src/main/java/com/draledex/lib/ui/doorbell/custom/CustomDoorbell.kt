/*
 * Builds a feedback dialog with an e-mail field, a message field and a notice, and posts what is
 * typed as JSON to the feedback service. The setters return the instance so they chain, and they
 * only change what send puts in the request. show reuses the same content view each time. Sending
 * runs on a background thread and reports the outcome with a toast on the UI thread.
 */
package com.draledex.lib.ui.doorbell.custom

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.studilib.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.jetbrains.anko.doAsync

/**
 * The feedback dialog of the bug report: an e-mail and a message, sent to the feedback service
 * (setting DOORBELL_API_URL) with the user's name, the properties and the ids of the uploaded
 * attachments.
 */
class CustomDoorbell(private val activity: Activity, private val id: Int, private val apiKey: String) {

    val emailField = EditText(activity).apply { setSingleLine() }
    val messageField = EditText(activity).apply { minLines = 3 }
    val poweredByField = TextView(activity).apply { setText(R.string.doorbell_powered_by) }
    val dialogBuilder = AlertDialog.Builder(activity)

    private val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // Converts 16 dp to pixels, e.g. 32 px at a density of 2.0. No padding is set at the
        // bottom.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, 0)
        addView(emailField)
        addView(messageField)
        addView(poweredByField)
    }
    private var positiveText = activity.getString(android.R.string.ok)
    private var negativeText = activity.getString(android.R.string.cancel)
    private var email = ""
    private var name = ""
    private var npsRatings = true
    private val properties = JsonObject()
    private val attachments = ArrayList<Int>()

    fun setPositiveButtonText(text: String) = apply { positiveText = text }

    fun setNegativeButtonText(text: String) = apply { negativeText = text }

    fun setEmail(email: String) = apply { this.email = email }

    fun setName(name: String) = apply { this.name = name }

    /**
     * Every value is stored as its toString text.
     */
    fun addProperty(key: String, value: Any) = apply { properties.addProperty(key, value.toString()) }

    fun disableNPSRatings() = apply { npsRatings = false }

    fun addAttachments(ids: List<Int>) = apply { attachments.addAll(ids) }

    fun clearAttachments() = apply { attachments.clear() }

    fun show(): AlertDialog {
        (content.parent as? ViewGroup)?.removeView(content)
        return dialogBuilder.setView(content)
            .setPositiveButton(positiveText) { _, _ -> send() }
            .setNegativeButton(negativeText, null)
            .show()
    }

    private fun send() {
        val message = messageField.text.toString()
        // A blank message closes the dialog without sending and without a toast.
        if (message.isBlank()) return
        val body = JsonObject().apply {
            // The typed e-mail is used only while its field is visible; otherwise the one given to
            // setEmail is sent.
            addProperty("email", if (emailField.visibility == View.VISIBLE) emailField.text.toString() else email)
            addProperty("message", message)
            addProperty("name", name)
            addProperty("nps", npsRatings)
            // A copy, so the request body does not share the object held here.
            add("properties", properties.deepCopy())
            add("attachments", JsonArray().apply { attachments.forEach { add(it) } })
        }
        val url = activity.getString(R.string.DOORBELL_API_URL) + "applications/$id/submit?key=$apiKey"
        val request = Request.Builder().url(url).post(body.toString().toRequestBody("application/json".toMediaType())).build()
        doAsync {
            val sent = try {
                // use closes the response. Any status outside 2xx counts as not sent.
                OkHttpClient().newCall(request).execute().use { it.isSuccessful }
            } catch (e: java.io.IOException) {
                // A network failure counts as not sent; other exceptions are not caught here.
                false
            }
            activity.runOnUiThread {
                Toast.makeText(activity, if (sent) R.string.doorbell_sent else R.string.doorbell_not_sent, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
