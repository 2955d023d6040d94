/*
 * Promotion is a serializable value object filled either by Gson from JSON or from a row of the
 * promotions table. The nested Promotions class names that table's URI and columns and turns rows
 * into Promotion objects. getContentValuesFromListPromo goes the other way and builds one set of
 * row values per promotion. mDbId is read from the table's _ID column but is never written back.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Promotion implements Serializable {

    @Expose
    @SerializedName("promotionId")
    public Integer mPromotionId;
    /**
     * When reading, Gson accepts the key "mName", "promotion" or "libelle"; when writing, it uses
     * only "mName".
     */
    @Expose
    @SerializedName(value = "mName", alternate = {"promotion", "libelle"})
    public String mName;
    @Expose
    @SerializedName(value = "mParcoursName", alternate = {"parcours", "titreParcours"})
    public String mParcoursName;
    @Expose
    @SerializedName("codeParcours")
    public String mParcoursCode;
    @Expose
    @SerializedName("session")
    public String mSession;

    public String mDbId;

    /**
     * No-argument constructor that getPromoFromCursor relies on before filling the fields column
     * by column.
     */
    public Promotion(){
    }

    public Promotion(Integer promotionId, String name, String parcoursName, String parcoursCode, String session) {
        mPromotionId = promotionId;
        mName = name;
        mParcoursName = parcoursName;
        mParcoursCode = parcoursCode;
        mSession = session;
    }



    public static final class Promotions implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_promotions");


        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jwei512.Promotions";

        public static final String PROMO_DB_INDEX = BaseColumns._ID;
        public static final String PROMO_ID = "promo_id";
        public static final String PROMO_NAME = "promo_name";
        public static final String PROMO_PARCOURS_NAME = "promo_parcours_name";
        public static final String PROMO_CODE_PARCOURS = "promo_code_parcours";
        public static final String PROMO_SESSION = "promo_session";

        /**
         * Loader over the promotions table with the caller's projection and filter, sorted by name
         * ascending.
         */
        public static CursorLoader getCursorLoader(Context context, String[] projection,
                                                           String selection, String[] selectionArgs) {
            return new CursorLoader(context, CONTENT_URI, projection,
                    selection, selectionArgs, PROMO_NAME + " ASC ");
        }

        public static void clearTable(Context context){
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

        /**
         * Returns null when the cursor is null or no row has this promo_id; otherwise it converts
         * the first row. The finally block closes the cursor even if conversion throws.
         */
        public static Promotion getPromoFromId(Context context, String id){
            Promotion promotion = null;
            Cursor sCursor = context.getContentResolver().query(CONTENT_URI, null, Promotion.Promotions.PROMO_ID + "=?", new String[]{id},
                    Promotion.Promotions.PROMO_NAME + " ASC", null);
            if (sCursor != null) {
                try {
                    if (sCursor.getCount() > 0 && sCursor.moveToFirst())
                        promotion = getPromoFromCursor(sCursor);
                } finally {
                    sCursor.close();
                }
            }

            return promotion;
        }

        /**
         * Reads the row the cursor is on, so the caller must position it. A cursor with no rows
         * yields an empty Promotion rather than null.
         */
        public static Promotion getPromoFromCursor(Cursor sCursor) {

            Promotion promotion = new Promotion();

            if (sCursor.getCount() <= 0)
                return promotion;

            for (int i = 0; i < sCursor.getColumnCount(); i++) {

                switch (sCursor.getColumnName(i)) {
                    case Promotions.PROMO_DB_INDEX:
                        promotion.mDbId = sCursor.getString(i);
                        break;

                    case Promotions.PROMO_ID:
                        // Read with getInt, so the stored value fills the Integer field as a plain
                        // int.
                        promotion.mPromotionId = sCursor.getInt(i);
                        break;

                    case Promotions.PROMO_NAME:
                        promotion.mName = sCursor.getString(i);
                        break;

                    case Promotions.PROMO_PARCOURS_NAME:
                        promotion.mParcoursName = sCursor.getString(i);
                        break;

                    case Promotions.PROMO_CODE_PARCOURS:
                        promotion.mParcoursCode = sCursor.getString(i);
                        break;

                    case Promotions.PROMO_SESSION:
                        promotion.mSession = sCursor.getString(i);
                }
            }

            return promotion;
        }
    }

    /**
     * Leaves out _ID, so inserted rows take keys assigned by the provider. A null mParcoursCode is
     * stored as an empty string, while other null fields are stored as null.
     */
    private ContentValues getContentValues() {

        ContentValues mContentValues = new ContentValues();

        mContentValues.put(Promotions.PROMO_ID, this.mPromotionId);
        mContentValues.put(Promotions.PROMO_NAME, this.mName);
        mContentValues.put(Promotions.PROMO_PARCOURS_NAME, this.mParcoursName);

        String codeParcours = this.mParcoursCode;
        if (this.mParcoursCode == null)
            codeParcours = "";
        mContentValues.put(Promotions.PROMO_CODE_PARCOURS, codeParcours);

        mContentValues.put(Promotions.PROMO_SESSION, this.mSession);

        return mContentValues;
    }

    /**
     * Keeps list order, one entry per promotion; an empty list gives an empty array.
     */
    public static ContentValues[] getContentValuesFromListPromo(List<Promotion>listPromo){

        ContentValues mContentValues[] = new ContentValues[listPromo.size()];

        int i = 0;
        for (Promotion promo: listPromo)
            mContentValues[i++] = promo.getContentValues();

        return mContentValues;
    }

}
