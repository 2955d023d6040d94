/*
 * Holds one file's name and download URL; both stay null when the JSON omits them.
 */
package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to an evaluation.
 */
public class CorrectedCopyFile {
    @Expose
    @SerializedName("filename")
    public String mFilename;

    @Expose
    @SerializedName("fileUrl")
    public String mFileUrl;
}
