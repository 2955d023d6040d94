/*
 * Launches three attachment sources (camera capture, the system file picker and a caller-supplied
 * audio recording activity) from either a Fragment or an Activity. It then turns each result into
 * a checked File for a Listener. Each public start method asks its PermissionHelper first: when
 * access is granted it builds and launches the intent at once, otherwise it requests the
 * permissions and the granted callback launches the same intent. The host has to forward both
 * onRequestPermissionsResult and onActivityResult here, because both are routed by request codes
 * this class owns. The camera path keeps the target file in mImageCaptureUri between launch and
 * result.
 */
package com.draledex.module_presentation_base.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.draledex.module_features_base.R;
import com.draledex.module_features_base.helpers.FileExtensionHelper;
import com.draledex.module_features_base.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Holds per-host state (the wrapped host, three permission helpers and the pending camera Uri), so
 * one instance serves one Fragment or Activity.
 */
public class AttachmentIntentHelper
{
    // Request code of the intent used to trigger a Camera picture
    private final static int TAKE_PICTURE_INTENT_CODE = 1001;

    // Request code of the intents used to trigger file browser
    private final static int DOCUMENT_INTENT_CODE = 1000;

    // Request code of the intent used to trigger audio record
    private final static int AUDIO_INTENT_CODE = 1002;

    /**
     * Permission request codes are a separate range from the intent request codes, and
     * onRequestPermissionsResult matches only on these three.
     */
    private final static int CAMERA_PERMISSION_CODE = 101;

    private final static int DOCUMENT_PERMISSION_CODE = 100;

    private final static int AUDIO_PERMISSION_CODE = 102;

    /**
     * Each permission set goes to its own PermissionHelper, so granting one source (for example
     * audio, which needs no read access) does not grant the others.
     */
    private final static String[] mDocumentPermissions =
            new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    private final static String[] mCameraPermissions =
            new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

    private final static String[] mAudioPermissions =
            new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * Hides whether the host is a Fragment or an Activity, so launching and context lookup are
     * written once.
     */
    private final WrapperContext mWrapperContext;

    private final PermissionHelper mDocumentPermissionHelper;

    private final PermissionHelper mCameraPermissionHelper;

    private final PermissionHelper mAudioPermissionHelper;

    /**
     * Written by takePhotoAttachments and read back by onActivityResult for the camera code; a
     * freshly built instance holds null until takePhotoAttachments runs or setImageCaptureUri is
     * called.
     */
    private Uri mImageCaptureUri;

    /**
     * Permission requests and launched intents are bound to the fragment, so its permission and
     * activity results must be passed back into this helper.
     */
    public AttachmentIntentHelper(Fragment fragment)
    {
        mWrapperContext = new WrapperFragment(fragment);
        mDocumentPermissionHelper = new PermissionHelper(fragment, mDocumentPermissions, DOCUMENT_PERMISSION_CODE);
        mCameraPermissionHelper = new PermissionHelper(fragment, mCameraPermissions, CAMERA_PERMISSION_CODE);
        mAudioPermissionHelper = new PermissionHelper(fragment, mAudioPermissions, AUDIO_PERMISSION_CODE);
    }

    public AttachmentIntentHelper(Activity activity)
    {
        mWrapperContext = new WrapperActivity(activity);
        mDocumentPermissionHelper = new PermissionHelper(activity, mDocumentPermissions, DOCUMENT_PERMISSION_CODE);
        mCameraPermissionHelper = new PermissionHelper(activity, mCameraPermissions, CAMERA_PERMISSION_CODE);
        mAudioPermissionHelper = new PermissionHelper(activity, mAudioPermissions, AUDIO_PERMISSION_CODE);
    }

    /**
     * A missing cache directory surfaces only as a printed stack trace; no intent is launched and
     * the user gets no message.
     */
    public void startCameraIntent()
    {
        if (mCameraPermissionHelper.hasPermission())
        {
            try
            {
                takePhotoAttachments();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            requestCameraPermissions();
        }
    }

    public void startDocumentIntent()
    {
        if (mDocumentPermissionHelper.hasPermission())
        {
            try
            {
                addDocumentAttachments();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            requestDocumentPermissions();
        }
    }

    public void startAudioIntent(Class<?> audioComponentClass)
    {
        if (mAudioPermissionHelper.hasPermission())
        {
            try
            {
                addAudioAttachment(audioComponentClass);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            requestAudioPermissions(audioComponentClass);
        }
    }

    /**
     * Lets the caller put back a previously read capture Uri, which onActivityResult uses for the
     * camera result.
     */
    public void setImageCaptureUri(Uri newUri)
    {
        mImageCaptureUri = newUri;
    }

    public Uri getImageCaptureUri()
    {
        return mImageCaptureUri;
    }

    /**
     * The cache directory is only checked as a precondition here and is not passed to the audio
     * activity; that activity must return its file Uri in the result data, because
     * onActivityResult reads data.getData() for AUDIO_INTENT_CODE.
     */
    private void addAudioAttachment(Class<?> audioComponentClass) throws IOException
    {
        if (getCacheDirectory() == null)
        {
            throw new IOException("AttachmentIntentHelper - addAudioAttachment(): Error, cache directory NOT found!");
        }

        Intent attachmentIntent = new Intent(getContext(), audioComponentClass);
        mWrapperContext.startActivityForResult(attachmentIntent, AUDIO_INTENT_CODE);
    }

    private void addDocumentAttachments() throws IOException
    {
        if (getCacheDirectory() == null)
        {
            throw new IOException("AttachmentIntentHelper - addDocumentAttachments(): Error, cache directory NOT found!");
        }

        // Any MIME type is offered here; narrowing to allowed formats happens only after
        // selection, in isValidFile.
        Intent attachmentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        attachmentIntent.setType("*/*");
        attachmentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            mWrapperContext.startActivityForResult(attachmentIntent, DOCUMENT_INTENT_CODE);
        }
        catch (ActivityNotFoundException ex)
        {
            // Reached when no installed app handles ACTION_GET_CONTENT; the user sees a short
            // toast instead of a crash.
            Toast.makeText(getContext(), getContext().getString(R.string.message_attachment_no_file_manager_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void takePhotoAttachments() throws IOException
    {
        // The capture intent only carries an output file, so the picture data never goes through
        // the result intent.
        Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File cacheDir = getCacheDirectory();
        if (null == cacheDir)
        {
            throw new IOException("AttachmentIntentHelper - takePhotoAttachments(): Error, cache directory could not be created.");
        }

        // Names the file by the current time in milliseconds, for example 1234567890123.jpg, so
        // repeated captures in the same directory do not overwrite each other.
        mImageCaptureUri = Uri.fromFile(new File(cacheDir, System.currentTimeMillis() + ".jpg"));

        // The camera writes the full picture to this file, handed on through the app's file
        // provider, instead of returning it in the result intent.
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + ".fileprovider", new File(mImageCaptureUri.getPath())));

        // FileProvider.getUriForFile above throws IllegalArgumentException if this file lies
        // outside the paths configured for that authority, in which case nothing is launched.
        mWrapperContext.startActivityForResult(photoPickerIntent, TAKE_PICTURE_INTENT_CODE);
    }

    public void onActivityResult(
            Context context,
            int requestCode,
            int resultCode,
            Intent data,
            boolean showOnlyImagesMode,
            Listener listener
    )
    {
        // Cancelled or failed results are dropped without feedback.
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        }

        // The camera is accepted even with null data, since its picture goes to the EXTRA_OUTPUT
        // file; request codes not owned by this class fall through untouched.
        if (((DOCUMENT_INTENT_CODE == requestCode || AUDIO_INTENT_CODE == requestCode) && data != null) ||
                TAKE_PICTURE_INTENT_CODE == requestCode)
        {
            // For the camera this is the file Uri stored at launch, so it is null if the helper
            // lost that value and it was not restored through setImageCaptureUri.
            Uri selectedFileUri = (TAKE_PICTURE_INTENT_CODE == requestCode) ? mImageCaptureUri : data.getData();
            String path = UriHelper.getPathFromUri(context, selectedFileUri);
            File selectedFile = new File(path);

            // On rejection the listener is not called; only the message differs, depending on
            // whether images alone were allowed.
            if (!isValidFile(selectedFile, requestCode, showOnlyImagesMode))
            {
                if (showOnlyImagesMode)
                {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.dialog_title_attachment_image_only))
                            .setMessage(context.getString(R.string.dialog_message_attachment_image_only))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                else
                {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.dialog_title_attachment_format_not_allowed))
                            .setMessage(context.getString(R.string.dialog_message_attachment_format_not_allowed))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }

                return;
            }

            listener.onNewDocumentReadyForUpload(selectedFile);
        }
    }


    /**
     * Verify if the file extension is accepted for the given request
     * @param requestCode
     * @param fileExtension
     * @param showOnlyImagesMode
     * @return true if the file extension is included in the accepted extensions, otherwise false.
     */
    private boolean isValidFileExtension(int requestCode, String fileExtension, boolean showOnlyImagesMode)
    {
        // Image-only mode wins over the request code, so even an audio result is checked against
        // the picture list.
        if (showOnlyImagesMode)
        {
            return isValidPictureExtension(fileExtension);
        }

        if (requestCode == AUDIO_INTENT_CODE)
        {
            return isValidAudioExtension(fileExtension);
        }

        // The extension arrives with its leading dot, as built by isValidFile, and it must match
        // an entry of the shared accepted set exactly.
        return FileExtensionHelper.Companion.getACCEPTED_EXTENSION_FILE().contains(fileExtension);
    }

    private boolean isValidAudioExtension(String fileExtension)
    {
        // Only WebM recordings pass for the audio request.
        return
                ".webm".equals(fileExtension);
    }

    private boolean isValidPictureExtension(String fileExtension)
    {
        return
                ".png".equals(fileExtension) ||
                ".gif".equals(fileExtension) ||
                ".jpg".equals(fileExtension) ||
                ".jpeg".equals(fileExtension);
    }

    /**
     * Extracts the extension, prefixes a dot and compares it exactly against the list for the
     * request; for example "clip.webm" gives "webm", then ".webm", which passes for
     * AUDIO_INTENT_CODE.
     */
    private boolean isValidFile(File file, int requestCode, boolean showOnlyImagesMode)
    {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        // MimeTypeMap works on URL-style strings and can return an empty string for a plain file
        // path, so the file helper is asked instead.
        if (fileExtension.isEmpty())
        {
            // Fall back when MimeTypeMap cannot determine the extension
            fileExtension = FileHelper.getFileExtension(file);
        }
        fileExtension = "." + fileExtension;

        return isValidFileExtension(requestCode, fileExtension, showOnlyImagesMode);
    }

    private File getCacheDirectory()
    {
        // Appends the full path of the app's internal cache directory to the external storage
        // root, for example "/storage/emulated/0" + "/" + "/data/user/0/app/cache", which gives a
        // nested directory under external storage.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getContext().getCacheDir());

        if (!path.exists())
        {
            // Creates the directory on first use; null tells every caller to abort with an
            // IOException.
            if (!path.mkdirs())
            {
                return null;
            }
        }

        return path;
    }

    private Context getContext()
    {
        return mWrapperContext.getContext();
    }


    /**
     * Requests the camera permissions and takes a picture once they are granted.
     */
    private void requestCameraPermissions()
    {
        // Only the all-granted callback continues to the camera; a normal denial does nothing, and
        // a denial the system will no longer prompt for sends the user to the app's settings
        // screen.
        mCameraPermissionHelper.request(new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                try
                {
                    takePhotoAttachments();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermissions)  {}

            @Override
            public void onPermissionDenied()  {}

            @Override
            public void onPermissionDeniedBySystem()
            {
                mCameraPermissionHelper.openAppDetailsActivity();
            }
        });
    }

    /**
     * Requests the document permissions and opens the file browser once they are granted.
     */
    private void requestDocumentPermissions()
    {
        // Same contract as the camera request: continue on full grant, stay silent on denial, and
        // open app settings when the system blocks the prompt.
        mDocumentPermissionHelper.request(new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                try
                {
                    addDocumentAttachments();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermissions)
            {

            }

            @Override
            public void onPermissionDenied()
            {

            }

            @Override
            public void onPermissionDeniedBySystem()
            {
                mDocumentPermissionHelper.openAppDetailsActivity();
            }
        });
    }


    /**
     * Requests the audio record permissions and starts the audio component once they are granted.
     * @param audioComponentClass
     */
    private void requestAudioPermissions(Class<?> audioComponentClass)
    {
        // The audio class is captured by the callback, so the activity launched after granting is
        // the one passed to startAudioIntent.
        mAudioPermissionHelper.request(new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionGranted()
            {
                try
                {
                    addAudioAttachment(audioComponentClass);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermissions)
            {

            }

            @Override
            public void onPermissionDenied()
            {

            }

            @Override
            public void onPermissionDeniedBySystem()
            {
                mAudioPermissionHelper.openAppDetailsActivity();
            }
        });
    }

    /**
     * Delegates to concrete {@link PermissionHelper} using the given request code.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Unknown codes are ignored, so a host can forward every permission result here without
        // filtering.
        if (requestCode == DOCUMENT_PERMISSION_CODE)
        {
            mDocumentPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            mCameraPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == AUDIO_PERMISSION_CODE) {
            mAudioPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface Listener
    {
        /**
         * Called only after the file's extension passed validation; the File comes from the path
         * resolved by UriHelper.
         */
        void onNewDocumentReadyForUpload(File file);

    }
}
