/*
 * Builds a support report and hands it to an email app through a chooser. Each constructor creates
 * a PermissionHelper for storage access and then calls init, which captures device details and the
 * user ID. startEmailIntent first tries extractFileLog, which needs the storage permissions. That
 * method writes the user ID, device details and a logcat dump to a timestamped file in the cache
 * folder. When no file is produced, the same details are inlined into the message body instead.
 * Callers request permissions through requestUserPermission and must forward the platform result
 * to onRequestPermissionsResult so the helper can complete the request.
 */
package com.draledex.lib.ui.doorbell.logsExtractor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.draledex.lib.data.profile.UserLMS
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.helpers.PermissionHelper
import com.studilib.R
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * LogsExtractorForSupport to develop the feature of sending log to developer team.
 * The user will be able send an email with an attached file log.
 */
internal class LogsExtractorForSupport {

    private val context: Context
    /**
     * Set in init, which both constructors call, so it is assigned before any public method runs.
     */
    private lateinit var deviceInfoForSupport: DeviceInfoForSupport
    private var userID: Int? = null

    /**
     * Property initializers run before a secondary constructor body, so this array is already
     * filled when the constructors pass it to PermissionHelper.
     */
    private val mDocumentPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val mDocumentPermissionHelper: PermissionHelper

    constructor(activity: Activity) {
        mDocumentPermissionHelper = PermissionHelper(activity, mDocumentPermissions)
        context = activity
        init()
    }


    constructor(fragment: Fragment) {
        mDocumentPermissionHelper = PermissionHelper(fragment, mDocumentPermissions)
        // requireContext throws if the fragment is not attached, so this constructor must run
        // after attachment.
        context = fragment.requireContext()
        init()
    }

    /**
     * Public, so calling it again refreshes the device snapshot and the user ID.
     */
    fun init() {
        deviceInfoForSupport = DeviceInfoForSupport(context)
        userID = UserLMS.getInstance(context).mId
    }


    fun startEmailIntent() {
        val logFile = extractFileLog()

        val attachement: Uri?
        val text: String

        // No file means permission was missing or file creation failed. In that case the user ID,
        // email-formatted device details and logcat text go into the body instead.
        if (logFile == null) {
            attachement = null
            text = "$userID\n" + deviceInfoForSupport.getInfoFormattedEmail("\n") +
                    "\n" + extractLogsTrace()
        } else {
            attachement = Uri.fromFile(logFile)
            text = "Logs trace have been attached to this email"
        }

        startEmailIntent(text, attachement)
    }

    /**
     * Returns true as soon as "logcat -c" is launched, without waiting for it to finish, and
     * returns false only when launching throws IOException.
     */
    fun resetLogs(): Boolean {
        return try {
            Runtime.getRuntime().exec("logcat -c")
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

    }

    fun requestUserPermission(permissionCallback: PermissionHelper.PermissionCallback) {
        mDocumentPermissionHelper.request(permissionCallback)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        mDocumentPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns null when the permission is missing or the file cannot be created. Write errors
     * inside writeLogInFile are only printed, so the file is still returned in that case.
     */
    fun extractFileLog(): File? {
        if (!mDocumentPermissionHelper.hasPermission()) {
            loge(this, "No permission granted! Extraction log failed")
            return null
        }

        val logContent = StringBuilder()

        // File layout: the user ID line, the log-formatted device details, a blank line, then the
        // logcat dump.
        logContent.append("User ID          : ").append(userID)
        logContent.append("\n")
        logContent.append(deviceInfoForSupport.getInfoFormattedLog("\n"))


        logContent.append("\n")
        logContent.append(extractLogsTrace())

        val file = createNewLogFile()
        if (file != null) {
            writeLogInFile(file, logContent.toString())
            return file
        }

        return null
    }


    private fun startEmailIntent(text: String, uri: Uri?) {
        // A SENDTO selector with a mailto URI limits the chooser to email apps; the recipient is
        // left blank for the user to fill in.
        val intent = Intent(Intent.ACTION_SEND)
        intent.selector = Intent(
            Intent.ACTION_SENDTO, Uri
                .fromParts("mailto", "", null)
        )

        // A null userID appears literally, for example "UserId_null", because of Kotlin string
        // templates.
        intent.putExtra(Intent.EXTRA_SUBJECT, "[LOGS] [ANDROID] : UserId_$userID")
        intent.putExtra(Intent.EXTRA_TEXT, text)

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        }

        context.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.send_email_with)
            )
        )
    }


    /**
     * Dumps the current logcat buffer with "logcat -d", preceded by an extraction timestamp. Each
     * log line is preceded by a newline.
     */
    private fun extractLogsTrace(): String {
        try {
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader =
                BufferedReader(InputStreamReader(process.inputStream))

            try {
                val log = StringBuilder()
                val extractDate = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
                log.append("Extraction date: $extractDate\n")
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    log.append("\n")
                    log.append(line)
                    line = bufferedReader.readLine()
                }

                return log.toString()
            } finally {
                bufferedReader.close()
                process.destroy()
            }
        } catch (e: IOException) {
            // An IOException becomes an error string, so callers always get text to include.
            return "ERROR! Extract logs trace failed. An exception occured :/ --> " + e.message
        }

    }

    private fun writeLogInFile(file: File, logStr: String) {
        var fileWriter: FileWriter? = null

        try {
            // If the FileWriter constructor throws, fileWriter stays null and the finally block
            // has nothing to close.
            fileWriter = FileWriter(file)
            fileWriter.append(logStr)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (fileWriter != null) {
                fileWriter.flush()
                fileWriter.close()
            }
        }
    }

    private fun createNewLogFile(): File? {
        // Names have one-second resolution, so a second extraction within the same second replaces
        // the earlier file.
        val logFile = File(cacheDirectory, generateLogFileName())
        if (logFile.exists()) {
            logFile.delete()
        }

        try {
            logFile.createNewFile()
            return logFile
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }

    private fun generateLogFileName(): String {
        val date = Date()
        // Produces names such as "LOGS_TRACE_dd-MM-yyyy_HH-mm-ss.txt", with the pattern filled
        // from the current local time.
        return "LOGS_TRACE_" + SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(date) + ".txt"
    }

    /**
     * Points at the app's own cache folder, which other apps cannot read, and is null when that
     * folder does not exist.
     */
    private val cacheDirectory: File?
        get() {
            val rootFolder = context.cacheDir
            val path = rootFolder.absolutePath
            val cacheDirFile = File(path)
            return if (!cacheDirFile.exists()) {
                null
            } else cacheDirFile
        }


}
