/*
 * Maps one evaluation resource between JSON, read by Gson through the @SerializedName keys, and a
 * row of a content provider table. getContentValues flattens the object into columns. It keeps
 * only the scalar fields, the type code and the dates of the last trace. The nested
 * EvaluationRessourceObjects.bulkInsert sends a whole list to the provider in one call. The row's
 * _id comes from the mDbId field inherited from DownloadableDocument.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.evaldetailed.CopiesOriginal;
import com.draledex.lib.data.evaldetailed.CorrectedCopyFile;
import com.draledex.lib.data.evaldetailed.CorrectedTypeFile;
import com.draledex.lib.data.evaldetailed.LastTrace;
import com.draledex.lib.data.evaldetailed.Type;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;

import java.util.ArrayList;
import java.util.List;

public class EvaluationRessourceObject extends DownloadableDocument {
    @SerializedName("id")
    @Expose
    public Integer mId;
    @SerializedName("filename")
    @Expose
    public String mFilename;
    @SerializedName("ordre")
    @Expose
    public int mOrdre;
    @SerializedName("code")
    @Expose
    public Object mCode;
    @SerializedName("title")
    @Expose
    public String mTitle;
    @SerializedName("type")
    @Expose
    public Type mType;
    @SerializedName("mark")
    @Expose
    public int mMark;
    @SerializedName("roRvId")
    @Expose
    public Integer mRoRvId;
    /**
     * The nested lists are only filled from JSON. getContentValues stores none of them, apart from
     * the dates of the last element of mTraces.
     */
    @SerializedName("correctedTypeFiles")
    @Expose
    public List<CorrectedTypeFile> mCorrectedTypeFiles = null;
    @SerializedName("correctedCopyFiles")
    @Expose
    public List<CorrectedCopyFile> mCorrectedCopyFiles = null;
    @SerializedName("traces")
    @Expose
    public List<LastTrace> mTraces = null;
    @SerializedName("motifRejet")
    @Expose
    public String mMotifRejet;
    @SerializedName("copiesOriginal")
    @Expose
    public List<CopiesOriginal> mCopiesOriginal = null;
    @SerializedName("annexes")
    @Expose
    public List<Object> mAnnexes = null;
    @SerializedName("fileUrl")
    @Expose
    public String mFileUrl;

    /**
     * Table contract: the provider URI, the content type and the column names that
     * getContentValues writes.
     */
    public static final class EvaluationRessourceObjects implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_evaluations_res_obj");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.evaluationsressourcesobject";

        // Database column names
        public static final String EVALUATION_RESSOURCE_OBJECT_DB_INDEX = BaseColumns._ID;
        public static final String EVALUATION_RESSOURCE_OBJECT_ID = "evaluation_res_obj_id";
        public static final String EVALUATION_RESSOURCE_OBJECT_FILENAME = "evaluation_res_obj_filename";
        public static final String EVALUATION_RESSOURCE_OBJECT_ORDRE = "evaluation_res_obj_ordre";
        public static final String EVALUATION_RESSOURCE_OBJECT_TITLE = "evaluation_res_obj_title";
        public static final String EVALUATION_RESSOURCE_OBJECT_TYPE_CODE = "evaluation_res_obj_code";
        public static final String EVALUATION_RESSOURCE_OBJECT_MARK = "evaluation_res_obj_mark";
        public static final String EVALUATION_RESSOURCE_OBJECT_TRACE_BEGIN = "evaluation_res_obj_trace_debut";
        public static final String EVALUATION_RESSOURCE_OBJECT_TRACE_END = "evaluation_res_obj_trace_end";
        public static final String EVALUATION_RESSOURCE_OBJECT_MOTIF_REJET = "evaluation_res_obj_motif_rejet";
        public static final String EVALUATION_RESSOURCE_OBJECT_FILE_URL = "evaluation_res_obj_file_url";

        /**
         * Converts every object to ContentValues in list order and hands the whole array to the
         * provider in a single bulkInsert call. An empty list sends an empty array. Each element
         * must meet the preconditions of getContentValues, or the conversion throws before
         * anything is sent.
         */
        public static void bulkInsert(Context context, ArrayList<EvaluationRessourceObject> evaluationRessourceObjectArrayList) {
            ContentValues[] valueiesRes = new ContentValues[evaluationRessourceObjectArrayList.size()];

            for (int i = 0; i < evaluationRessourceObjectArrayList.size(); i++) {
                valueiesRes[i] = evaluationRessourceObjectArrayList.get(i).getContentValues();
            }

            context.getContentResolver().bulkInsert(CONTENT_URI, valueiesRes);
        }
    }

    /**
     * Builds the row with one put per column. Fields not listed here are left out of the stored
     * row, and _id is taken from the inherited mDbId.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_DB_INDEX, this.mDbId);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ID, this.mId);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILENAME, this.mFilename);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ORDRE, this.mOrdre);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TITLE, this.mTitle);
        // Requires mType to be set: a null mType throws NullPointerException here.
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TYPE_CODE, this.mType.mCode);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MARK, this.mMark);
        // Only the last trace counts: with three traces, index 2 supplies both the begin and the
        // end date. A null or empty list stores an empty string in both trace columns rather than
        // null.
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_BEGIN, (this.mTraces != null && this.mTraces.size() >= 1 ? this.mTraces.get(this.mTraces.size()-1).mBeginDate : ""));
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_END, (this.mTraces != null  && this.mTraces.size() >= 1 ? this.mTraces.get(this.mTraces.size()-1).mEndDate : ""));
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MOTIF_REJET, this.mMotifRejet);
        values.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILE_URL, this.mFileUrl);

        return values;
    }
}
