/*
 * Checks FileHelper's extension-based classification: only the extension of the file name itself
 * counts, it is lowercased before matching, and a name without a dot has an empty extension.
 */
package com.draledex.module_features_base

import com.draledex.module_features_base.helpers.FileHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class FileHelperTest {

    @Test
    fun classifiesByTheLowercasedExtension() {
        assertTrue(FileHelper.isImageFileType(File("/sdcard/PHOTO.JPG")))
        assertTrue(FileHelper.isDocumentFileType(File("cours.Docx")))
        assertTrue(FileHelper.isPdfFileType(File("a/b/Sujet.PDF")))
        assertTrue(FileHelper.isAudioFileType(File("audio_1.webm")))
        assertTrue(FileHelper.isVideoFileType(File("clip.mkv")))
        assertTrue(FileHelper.isCompressionFileType(File("archive.7z")))
        assertEquals("jpeg", FileHelper.getFileExtension(File("x.y/IMG.JPEG")))
    }

    @Test
    fun gifsAndNamesWithoutExtensionAreNoPicture() {
        // GIF is outside the image set, and dir.png/README shows that a dot in a folder name is
        // ignored.
        assertFalse(FileHelper.isImageFileType(File("anim.gif")))
        assertFalse(FileHelper.isImageFileType(File("dir.png/README")))
        assertFalse(FileHelper.isDocumentFileType(File("photo.png")))
        assertEquals("", FileHelper.getFileExtension(File("README")))
    }
}
