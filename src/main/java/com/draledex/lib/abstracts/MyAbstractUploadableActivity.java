/*
 * Gives MyAbstractActivity subclasses camera, document and audio attachment flows through an
 * AttachmentIntentHelper created in onCreate, with the activity as listener. Two values survive
 * recreation through the saved-state bundle: whether the last document pick was limited to images,
 * and the URI the camera is writing to. Launch methods record state and call the helper; the
 * activity and permission callbacks hand results back to it.
 */
package com.draledex.lib.abstracts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractUploadableActivity extends MyAbstractActivity implements AttachmentIntentHelper.Listener {

    private AttachmentIntentHelper mAttachmentIntentHelper;
    /**
     * Remembers the choice made at the last startDocumentIntent call so the result handler knows
     * it; defaults to false.
     */
    private boolean mDocImageOnly = false;

    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAttachmentIntentHelper = new AttachmentIntentHelper(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        // Saved only when a capture URI exists; restore checks for the key before parsing it.
        if (mAttachmentIntentHelper.getImageCaptureUri() != null) {
            outState.putString(URI_IMAGE_KEY, mAttachmentIntentHelper.getImageCaptureUri().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                // Without this, a camera result that reaches a recreated activity would have no
                // capture URI in the new helper.
                mAttachmentIntentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    //----------------
    // Media callbacks
    //----------------

    protected void startCameraIntent() {
        mAttachmentIntentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean docImageOnly) {
        // The flag must be set before the picker launches because the helper reads it only when
        // the result returns.
        mDocImageOnly = docImageOnly;
        mAttachmentIntentHelper.startDocumentIntent();
    }

    protected void startAudioIntent() {
        mAttachmentIntentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity is passed as both the context and the listener for the attachment outcome.
        mAttachmentIntentHelper.onActivityResult(this, requestCode, resultCode, data, mDocImageOnly, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAttachmentIntentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
