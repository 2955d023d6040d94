/*
 * Maps a downloadable document to a row of table_documents and back through the content resolver.
 * Three builders of ContentValues serve three writes: the full row for insert, the device-side
 * download state for updates, and a reset for when the file is gone. The nested
 * DownloadableDocuments class holds the column names and the queries and updates keyed by the row
 * _id or by the parent resource's _id. Builder declares ways to read documents back from a cursor.
 */
package com.draledex.lib.data.provider.downloadableDocument;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.draledex.module_features_base.GenericBuilder;

import java.io.File;

/**
 * A document of a resource (pdf, video, quiz...) and its download state on this device.
 */
public class DownloadableDocument {

    /** Values of mDownloadStatus. */
    public static final int STATUS_DOWNLOADED = 0;
    /**
     * STATUS_NOT_DOWNLOADED is 1, the same as the DEFAULT of dow_status, so a row inserted without
     * a status reads as not downloaded.
     */
    public static final int STATUS_NOT_DOWNLOADED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_UPDATE_AVAILABLE = 3;
    public static final int STATUS_WAITING = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_ERROR = 6;

    /**
     * The row _id. It is null for a document that is not yet stored, and the updates below select
     * their row by it.
     */
    public String mDbId;
    public String mId = "";
    public String mRessourceDbId = "";
    public String mName = "";
    public String mType = "";
    public String mDownloadUrl = "";
    public String mFilePath = "";
    public boolean mDownloaded = false;
    public int mDownloadStatus = STATUS_NOT_DOWNLOADED;
    public int mDownloadProgress = 0;
    public int mAttemptCpt = 0;
    public String mLastScore = "";
    public String mDateLastTry = "";

    public DownloadableDocument() {
    }

    public ContentValues getContentValues() {
        // Starts from the update columns, so an insert also writes the download state. With mDbId
        // null, Provider drops _id and assigns a new one; otherwise it updates the row that has
        // that _id.
        ContentValues values = getContentValuesForUpdate();
        values.put(DownloadableDocuments._ID, mDbId);
        values.put(DownloadableDocuments.DOWNLOAD_ID, mId);
        values.put(DownloadableDocuments.DOWNLOAD_RESOURCE_DB_ID, mRessourceDbId);
        values.put(DownloadableDocuments.DOWNLOAD_NAME, mName);
        values.put(DownloadableDocuments.DOWNLOAD_TYPE, mType);
        return values;
    }

    /** The columns that change on this device: address, file and download state. */
    public ContentValues getContentValuesForUpdate() {
        ContentValues values = new ContentValues();
        values.put(DownloadableDocuments.DOWNLOAD_URL, mDownloadUrl);
        values.put(DownloadableDocuments.DOWNLOAD_FILE_PATH, mFilePath);
        // A Boolean, which Provider stores as the text "true" or "false" in the TEXT column
        // dow_downloaded.
        values.put(DownloadableDocuments.DOWNLOAD_DOWNLOADED, mDownloaded);
        values.put(DownloadableDocuments.DOWNLOAD_STATUS, mDownloadStatus);
        values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, mDownloadProgress);
        values.put(DownloadableDocuments.DOWNLOAD_ATTEMPT, mAttemptCpt);
        values.put(DownloadableDocuments.DOWNLOAD_LAST_SCORE, mLastScore);
        values.put(DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY, mDateLastTry);
        return values;
    }

    /** Download state of a document whose file was removed. */
    public ContentValues getContentValuesForDeletion() {
        ContentValues values = new ContentValues();
        // The URL, the last score and the date of the last try are left as they are. Only the file
        // and the download counters are reset.
        values.put(DownloadableDocuments.DOWNLOAD_FILE_PATH, "");
        values.put(DownloadableDocuments.DOWNLOAD_DOWNLOADED, false);
        values.put(DownloadableDocuments.DOWNLOAD_STATUS, STATUS_NOT_DOWNLOADED);
        values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, 0);
        values.put(DownloadableDocuments.DOWNLOAD_ATTEMPT, 0);
        return values;
    }

    /** Places the file under the app's files, in a folder of this document. */
    public void generateDownloadFilePaths(String fileName, Context context) {
        // For example, mDbId "12" and fileName "a.pdf" give <files dir>/documents/12/a.pdf, and a
        // null mDbId gives a folder named "null". Only the path is set; no folder or file is
        // created.
        File folder = new File(new File(context.getFilesDir(), "documents"), String.valueOf(mDbId));
        mFilePath = new File(folder, fileName).getPath();
    }

    public static class DownloadableDocuments implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_documents");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.documents";

        public static final String DOWNLOAD_ID = "dow_id";
        public static final String DOWNLOAD_RESOURCE_DB_ID = "dow_ressource_id";
        public static final String DOWNLOAD_NAME = "dow_name";
        public static final String DOWNLOAD_TYPE = "dow_type";
        public static final String DOWNLOAD_URL = "dow_url";
        public static final String DOWNLOAD_FILE_PATH = "dow_file_path";
        public static final String DOWNLOAD_DOWNLOADED = "dow_downloaded";
        public static final String DOWNLOAD_STATUS = "dow_status";
        public static final String DOWNLOAD_PROGRESS = "dow_progress";
        public static final String DOWNLOAD_ATTEMPT = "dow_attempt";
        public static final String DOWNLOAD_LAST_SCORE = "dow_last_score";
        public static final String DOWNLOAD_DATE_LAST_TRY = "dow_date_last_try";

        protected DownloadableDocuments() {
        }

        public static Cursor getCursorFromParent(ContentResolver cR, String resourceDbId) {
            // Returns the documents of one resource in _id order. The caller closes the cursor.
            return cR.query(CONTENT_URI, null, DOWNLOAD_RESOURCE_DB_ID + " = ?", new String[]{resourceDbId}, _ID + " ASC");
        }

        public static CursorLoader getCursorLoaderFromRessourceDbId(Context context, String resourceDbId) {
            return new CursorLoader(context, CONTENT_URI, null, DOWNLOAD_RESOURCE_DB_ID + " = ?", new String[]{resourceDbId}, _ID + " ASC");
        }

        public static void updateDocument(ContentResolver cR, DownloadableDocument document) {
            // Writes only the columns of getContentValuesForUpdate, on the row whose _id is mDbId,
            // so the name, type and parent stay untouched.
            cR.update(CONTENT_URI, document.getContentValuesForUpdate(), _ID + " = ?", new String[]{document.mDbId});
        }

        /** Deletes the document's file and resets its download state, in the row and in the object. */
        public static void deleteDownloadedContent(ContentResolver cR, DownloadableDocument document) {
            if (document.mFilePath != null && !document.mFilePath.isEmpty()) {
                File file = new File(document.mFilePath);
                // When the file cannot be deleted now, deleteOnExit asks for its deletion when the
                // JVM ends. The state below is reset either way.
                if (file.exists() && !file.delete())
                    file.deleteOnExit();
            }
            // The object is reset to the same values as getContentValuesForDeletion, which keeps
            // it in step with the row written next.
            document.mFilePath = "";
            document.mDownloaded = false;
            document.mDownloadStatus = STATUS_NOT_DOWNLOADED;
            document.mDownloadProgress = 0;
            document.mAttemptCpt = 0;
            cR.update(CONTENT_URI, document.getContentValuesForDeletion(), _ID + " = ?", new String[]{document.mDbId});
        }
    }

    /**
     * Declares two ways, cursor and cursorWithDelimeter, to get a GenericBuilder of documents from
     * a cursor. Their implementations decide which columns are read.
     */
    public interface Builder {
        GenericBuilder<DownloadableDocument> cursor(Cursor c);

        GenericBuilder<DownloadableDocument> cursorWithDelimeter(Cursor c);
    }
}
