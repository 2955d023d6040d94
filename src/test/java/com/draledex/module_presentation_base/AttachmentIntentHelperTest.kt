/*
 * Tests AttachmentIntentHelper on a real Robolectric activity. Picked files come back through
 * onActivityResult as file Uris, and the callback fires only when the format suits the request
 * code and the imagesOnly flag. The camera path starts a capture intent whose output Uri has the
 * content scheme, and the file written there is handed back on TAKE_PICTURE.
 */
package com.draledex.module_presentation_base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AttachmentIntentHelperTest {

    private val received = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val helper = AttachmentIntentHelper(activity)

    /**
     * Creates a real file in the cache directory so the helper gets an existing path; received
     * collects the names that got through.
     */
    private fun pick(requestCode: Int, name: String, imagesOnly: Boolean = false) {
        val file = File(activity.cacheDir, name).apply { writeText("content") }
        helper.onActivityResult(activity, requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)), imagesOnly) {
            received.add(it.name)
        }
    }

    @Test
    fun acceptsOnlyTheFormatsOfTheRequest() {
        pick(DOCUMENT, "cours.pdf")
        // An executable on a document request is dropped, and a dialog is shown instead of the
        // callback.
        pick(DOCUMENT, "setup.exe")
        assertNotNull(ShadowDialog.getLatestDialog())
        // With imagesOnly set, the PDF is dropped even on a document request, while the PNG
        // passes.
        pick(DOCUMENT, "cours.pdf", imagesOnly = true)
        pick(DOCUMENT, "photo.png", imagesOnly = true)
        pick(AUDIO, "audio_1.webm")
        pick(AUDIO, "song.mp3")
        // A canceled result with no data reaches no callback.
        helper.onActivityResult(activity, DOCUMENT, Activity.RESULT_CANCELED, null, false) { received.add("canceled") }

        assertEquals(listOf("cours.pdf", "photo.png", "audio_1.webm"), received)
    }

    @Test
    fun theCameraWritesThroughTheAppsFileProvider() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        helper.startCameraIntent()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        // The camera writes the picture there, and it comes back ready for upload.
        activity.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(64)) }
        // No data Intent is passed, yet the callback gets the file created for the camera, whose
        // length is the 64 bytes written.
        helper.onActivityResult(activity, TAKE_PICTURE, Activity.RESULT_OK, null, false) { received.add(it.length().toString()) }
        assertEquals(listOf("64"), received)
    }

    companion object {
        private const val DOCUMENT = 1000
        private const val AUDIO = 1002
        private const val TAKE_PICTURE = 1001
    }
}
