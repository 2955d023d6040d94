/*
 * Adds camera, document and audio attachments to the forum base activity by delegating to an
 * AttachmentIntentHelper built in onCreate, with this activity as its listener. The document-only
 * flag chosen at launch and the helper's camera output URI are written to the saved state and read
 * back on restore, because the picker or camera result may reach a recreated instance. Activity
 * and permission results are forwarded to the helper together with the stored flag.
 */
package com.draledex.lib.abstracts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractForumUploadableActivity extends MyAbstractForumActivity implements AttachmentIntentHelper.Listener {

    private AttachmentIntentHelper mAttachmentHelper;
    /**
     * Set by the most recent startDocumentIntent call and passed to the helper when the result
     * arrives; false if no document pick was started.
     */
    private boolean mDocImageOnly = false;

    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAttachmentHelper = new AttachmentIntentHelper(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        // The key is written only once a camera capture URI exists, so on restore an absent key
        // leaves the helper's URI unchanged.
        if (mAttachmentHelper.getImageCaptureUri() != null) {
            outState.putString(URI_IMAGE_KEY, mAttachmentHelper.getImageCaptureUri().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                // Puts the camera output URI back into the new helper so that a capture result
                // delivered after recreation can still be found.
                mAttachmentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    //----------------
    // Media callbacks
    //----------------

    protected void startCameraIntent() {
        mAttachmentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean docImageOnly) {
        // Stored before launching because the result comes back later in onActivityResult,
        // possibly in a recreated activity.
        mDocImageOnly = docImageOnly;
        mAttachmentHelper.startDocumentIntent();
    }

    protected void startAudioIntent() {
        mAttachmentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity is passed both as the context and as the listener that receives the
        // helper's outcome.
        mAttachmentHelper.onActivityResult(this, requestCode, resultCode, data, mDocImageOnly, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAttachmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
