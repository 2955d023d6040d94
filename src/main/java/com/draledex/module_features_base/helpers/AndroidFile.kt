package com.draledex.module_features_base.helpers

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import com.draledex.module_features_base.R
import java.io.File

object AndroidFile {

    /** Deletes [dir] with all it holds; false when something stayed. */
    @JvmStatic
    fun removeDir(dir: File?): Boolean = dir?.deleteRecursively() ?: true

    /** When the storage is not mounted, tells the user so and returns true. */
    @JvmStatic
    fun laucnchDialogMediaNotMounted(context: Context): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) return false
        AlertDialog.Builder(context).setMessage(R.string.media_not_mounted).setPositiveButton(android.R.string.ok, null).show()
        return true
    }
}
