/*
 * Carries the state of one file upload: its local path and name, the task id it was created with,
 * and fields that change as it proceeds, such as progress, status, an identifier and a resulting
 * URL. It implements Parcelable so it can be passed in a Bundle or Intent. writeToParcel and the
 * Parcel constructor must write and read the fields in exactly the same order.
 */
package com.draledex.lib.data.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadableDocument implements Parcelable {

    /**
     * The status codes are not consecutive, so compare against the named constants rather than a
     * range.
     */
    public static final int STATUS_UPLOADED = 0;
    public static final int STATUS_NOT_UPLOADED = 1;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_PROCESSING = 4;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_CANCELED = 7;

    private int mUploadProgress = 0;
    /**
     * A new document starts at progress 0 with STATUS_NOT_UPLOADED; the setters do not check that
     * later values are among these constants.
     */
    private int mUploadStatus = STATUS_NOT_UPLOADED;
    private String mFilePath = "";
    private String mFileName = "";
    private String mGuuid = "";
    private String mFileUrl = "";
    /**
     * Boxed so that the constructor can receive null; -1 is the value used when the parcel marks
     * the task id as absent.
     */
    private Long mTaskId = -1L;

    public UploadableDocument(String fileName, String filePath, Long taskId) {
        mFilePath = filePath;
        mFileName = fileName;
        mTaskId = taskId;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<UploadableDocument> CREATOR
            = new Parcelable.Creator<UploadableDocument>() {
        public UploadableDocument createFromParcel(Parcel in) {
            return new UploadableDocument(in);
        }

        public UploadableDocument[] newArray(int size) {
            return new UploadableDocument[size];
        }
    };

    public int getUploadProgress() {
        return mUploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        mUploadProgress = uploadProgress;
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        mUploadStatus = uploadStatus;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getGuuid() {
        return mGuuid;
    }

    public void setGuuid(String guuid) {
        mGuuid = guuid;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public Long getTaskId() {
        return mTaskId;
    }

    @Override
    public int describeContents() { return 0; }

    public UploadableDocument(Parcel in) {
        mUploadProgress = in.readInt();
        mUploadStatus = in.readInt();
        mFilePath = in.readString();
        mFileName = in.readString();
        mGuuid = in.readString();
        mFileUrl = in.readString();
        // A zero flag byte means the task id was null when written, so a null task id comes back
        // as -1 rather than null.
        if (in.readByte() == 0) {
            mTaskId = -1L;
        } else {
            mTaskId = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUploadProgress);
        dest.writeInt(mUploadStatus);
        dest.writeString(mFilePath);
        dest.writeString(mFileName);
        dest.writeString(mGuuid);
        dest.writeString(mFileUrl);
        // A flag byte comes before the long so that a null task id can be written without unboxing
        // it.
        if (mTaskId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mTaskId);
        }
    }

}
