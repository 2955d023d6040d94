/*
 * Fragment counterpart of the uploadable activities: it delegates camera, document and audio
 * attachment flows to an AttachmentIntentHelper created in onCreate, with this fragment as
 * listener. The saved state is read in onCreate rather than in a restore callback, right after the
 * helper exists, since setting the capture URI needs the helper. Activity and permission results
 * go to the helper, and an activity result is handled only while the fragment has a context.
 */
package com.draledex.lib.abstracts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractUploadableFragment extends MyAbstractFragment implements AttachmentIntentHelper.Listener {

    private AttachmentIntentHelper mAttachmentIntentHelper;
    /**
     * Records whether the last document pick was limited to images; it is handed to the helper
     * when the result returns.
     */
    private boolean mDocImageOnly = false;

    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAttachmentIntentHelper = new AttachmentIntentHelper(this);

        // Must run after the helper is constructed, because the saved capture URI is written into
        // it.
        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                mAttachmentIntentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        if (mAttachmentIntentHelper.getImageCaptureUri() != null) {
            // Written only when a capture URI exists, matching the null check on the key in
            // onCreate.
            outState.putString(URI_IMAGE_KEY, mAttachmentIntentHelper.getImageCaptureUri().toString());
        }
    }

    //----------------
    // Media callbacks
    //----------------

    protected void startCameraIntent() {
        mAttachmentIntentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean docImageOnly) {
        // Stored before launching the picker, since the result arrives later and possibly in a
        // recreated fragment.
        mDocImageOnly = docImageOnly;
        mAttachmentIntentHelper.startDocumentIntent();
    }

    protected void startAudioIntent() {
        mAttachmentIntentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    //----------------------
    // Activity Results
    //----------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getContext returns null once the fragment is detached; in that case the result is
        // dropped without reaching the helper.
        Context context = getContext();
        if (context != null) {
            mAttachmentIntentHelper.onActivityResult(context, requestCode, resultCode, data, mDocImageOnly, this);
        }
    }

    //----------------------
    // Permissions Results
    //----------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results go straight to the helper, with no context check.
        mAttachmentIntentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
