/*
 * Static checks that classify a File by its extension, callable from Java as plain static methods
 * through @JvmStatic. Each one lowercases File.extension, the text after the last dot, and looks
 * it up in the matching FileExtensionHelper enum, so "Scan.PDF" passes both isDocumentFileType and
 * isPdfFileType.
 */
package com.draledex.module_features_base.helpers

import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.AudioFileExtension
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.CompressionFileExtension
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.DocFileExtension
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.ImageFileExtension
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.VideoFileExtension
import java.io.File
import kotlin.jvm.JvmStatic

class FileHelper {

    companion object {
        @JvmStatic
        fun isImageFileType(file: File): Boolean {
            // A name with no dot has an empty extension, which matches no enum value, so every
            // check here returns false for it.
            return ImageFileExtension.contains(file.extension.toLowerCase())
        }

        @JvmStatic
        fun isVideoFileType(file: File): Boolean {
            return VideoFileExtension.contains(file.extension.toLowerCase())
        }

        @JvmStatic
        fun isAudioFileType(file: File): Boolean {
            return AudioFileExtension.contains(file.extension.toLowerCase())
        }

        @JvmStatic
        fun isDocumentFileType(file: File): Boolean {
            return DocFileExtension.contains(file.extension.toLowerCase())
        }

        @JvmStatic
        fun isCompressionFileType(file: File): Boolean {
            return CompressionFileExtension.contains(file.extension.toLowerCase())
        }

        @JvmStatic
        fun isPdfFileType(file: File): Boolean {
            return DocFileExtension.PDF.extension == file.extension.toLowerCase()
        }

        @JvmStatic
        fun getFileExtension(file: File): String {
            // Returns an empty string for a file name without a dot.
            return file.extension.toLowerCase()
        }
    }
}
