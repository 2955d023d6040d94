package com.draledex.module_features_base.helpers

import java.io.File

object AndroidFile {

    /** Deletes [dir] with all it holds; false when something stayed. */
    @JvmStatic
    fun removeDir(dir: File?): Boolean = dir?.deleteRecursively() ?: true
}
