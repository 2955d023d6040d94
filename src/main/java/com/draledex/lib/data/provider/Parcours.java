/*
 * Parcours is a record that maps to one row of a content provider table. The nested ParcoursM
 * class holds that table's URIs and column names, and static helpers that insert, delete, load and
 * turn rows into Parcours objects. Writes go through getContentValues, which puts each field under
 * its column. Reads walk every column of one cursor row and copy the known ones into a fresh
 * Parcours by name, so fields whose columns are absent keep their defaults. The two update methods
 * change one field in memory and then write it to the row whose _ID equals mDbId, so mDbId must be
 * set before either is called.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

public class Parcours {

    /**
     * Row key from the _ID column, held as text; it is the key that deletes, _ID lookups and both
     * update methods match on.
     */
    public String mDbId;
    /**
     * Value of the PARCOURS_ID column, which getParcoursFromId searches on; it stays null when a
     * row is read through getParcoursFromCursor, which skips that column.
     */
    public String mId;
    public int mParcoursOrder;
    /**
     * These start as empty strings and keep that value when a cursor has no such column, though a
     * column holding NULL can still set them to null.
     */
    public String mCode = "";
    public String mTitle = "";
    public String mPromo = "";

    public String mPromoId = "";
    private String mUrlIcon = "";
    public int mNbFavorites = 0;
    private String mFileXml = "";
    private boolean mDemo = false;
    public int mNumberOfMatiere = 0;
    public int mNumberOfModules = 0;

    public boolean mForumEnabled = false;

    /**
     * Read back through Long.valueOf on the column text, so a NULL or non-numeric value throws
     * NumberFormatException instead of leaving 0.
     */
    public long mBegenningDate;
    public long mEndingDate;
    /**
     * Integer average of the linked matiere progress values, set by updateParcoursProgress and
     * stored under PARCOURS_COMPLETION.
     */
    public long mProgress;

    /**
     * Column names and URIs for the parcours table, plus static helpers that read and write it
     * through the ContentResolver.
     */
    public static final class ParcoursM implements BaseColumns {

        /**
         * Private constructor so this holder of constants and static helpers is never
         * instantiated.
         */
        private ParcoursM() {
        }

        /**
         * CONTENT_URI serves every write and most reads here; FULL_INFO_VIEW_URI is used only by
         * getSpecialCursorLoader.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_parcours");
        public static final Uri FULL_INFO_VIEW_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/projection_parcours_view");

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jwei512.parcours";
        /**
         * Alias of _ID, used as the key column in delete and update selections.
         */
        public static final String PARCOURS_DB_INDEX = BaseColumns._ID;
        public static final String PARCOURS_ID = "parcours_champ_1";
        public static final String PARCOURS_ORDER = "parcours_champ_2";
        public static final String PARCOURS_CODE = "parcours_code";
        public static final String PARCOURS_TITLE = "parcours_title";
        public static final String PARCOURS_XML_FILE = "parcours_xml_file";
        public static final String PARCOURS_URL_IMG = "parcours_url_img";
        public static final String PARCOURS_BEGINNING_DATE = "parcours_beginning_date";
        public static final String PARCOURS_ENDING_DATE = "parcours_ending_date";

        public static final String PARCOURS_DEMO = "parcours_demo";
        public static final String PARCOURS_NUMBER_MATIERE = "parcours_number_matieres";
        public static final String PARCOURS_NUMBER_MODULE = "parcours_number_modules";

        public static final String PARCOURS_COMPLETION = "parcours_completion";
        public static final String PARCOURS_PROMO = "parcours_promo";
        public static final String PARCOURS_PROMO_ID = "parcours_promo_id";
        public static final String PARCOURS_NB_FAVORITES = "parcours_nb_fav";

        public static final String PARCOURS_FORUM_ENABLED = "parcours_forum_enabled";

        /**
         * Inserts a single row built by getContentValues, which includes the _ID column taken from
         * mDbId.
         */
        public static void saveConversationInDb(Context context, Parcours parc) {
            context.getContentResolver().insert(CONTENT_URI, parc.getContentValues());
        }

        public static void deleteParcoursFromDb(Context context, String id) {
            // Concatenating with an empty string turns a null id into the text "null" rather than
            // passing a null argument.
            context.getContentResolver().delete(CONTENT_URI, PARCOURS_DB_INDEX + " = ?", new String[]{"" + id});
        }

        /**
         * Returns a loader over the table with the caller's projection and filter, always sorted
         * by title ascending.
         */
        public static CursorLoader getParcoursCursorLoader(Context context, String[] projection,
                                                           String selection, String[] selectionArgs) {
            return new CursorLoader(context, CONTENT_URI, projection,
                    selection, selectionArgs, PARCOURS_TITLE + " ASC");
        }

        /**
         * A null or empty parcoursID uses the caller's selection; otherwise the caller's selection
         * and selectionArgs are ignored and only the row whose _ID equals parcoursID is loaded.
         */
        public static CursorLoader getSpecialCursorLoader(Context context, String[] projection,
                                                           String selection, String[] selectionArgs, String parcoursID) {
            if (parcoursID == null || parcoursID.isEmpty())
                return new CursorLoader(context, FULL_INFO_VIEW_URI, projection,
                        selection, selectionArgs, PARCOURS_TITLE + " ASC ");
            return new CursorLoader(context, FULL_INFO_VIEW_URI, projection,
                    BaseColumns._ID + " =? ", new String[]{parcoursID}, PARCOURS_TITLE + " ASC ");
        }


        /**
         * Loads every row with every column, in no set order, and converts each through
         * getParcoursFromCursor; a null cursor or an empty table yields an empty list.
         */
        public static ArrayList<Parcours> getAllParcours(Context context) {
            ArrayList<Parcours> parcList = new ArrayList<>();
            Cursor sCursorAllParcours = context.getContentResolver().query(CONTENT_URI, null,
                    null, null, null, null);
            if (sCursorAllParcours != null && sCursorAllParcours.moveToFirst()){
                do {
                    parcList.add(getParcoursFromCursor(sCursorAllParcours));
                } while (sCursorAllParcours.moveToNext());
            }

            // Closed only after the loop, because getParcoursFromCursor reads from the cursor's
            // current row.
            if (sCursorAllParcours != null) sCursorAllParcours.close();
            return parcList;
        }

        /**
         * Looks up by _ID and copies only the first matching row. If nothing matches, it returns a
         * default Parcours with a null mDbId instead of null.
         */
        public static Parcours getParcoursFromDBId(Context context, String id) {
            Cursor sCursorCurrentConv = context.getContentResolver().query(CONTENT_URI, null,
                    BaseColumns._ID + "=?", new String[]{id}, null, null);

            Parcours currentParcours = new Parcours();

            if (sCursorCurrentConv != null && sCursorCurrentConv.getCount() > 0 && sCursorCurrentConv.moveToFirst()) {

                for (int i = 0; i < sCursorCurrentConv.getColumnCount(); i++) {
                    switch (sCursorCurrentConv.getColumnName(i)) {
                        case BaseColumns._ID:
                            currentParcours.mDbId = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ID:
                            currentParcours.mId = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ORDER:
                            currentParcours.mParcoursOrder = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_CODE:
                            currentParcours.mCode = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_TITLE:
                            currentParcours.mTitle = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_XML_FILE:
                            currentParcours.mFileXml = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_URL_IMG:
                            currentParcours.mUrlIcon = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ENDING_DATE:
                            // Dates are parsed from the column text, so a NULL value makes
                            // Long.valueOf throw.
                            currentParcours.mEndingDate = Long.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_BEGINNING_DATE:
                            currentParcours.mBegenningDate = Long.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_DEMO:
                            // Boolean.valueOf yields true only for the text "true" in any letter
                            // case; any other text or NULL gives false.
                            currentParcours.mDemo = Boolean.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_NUMBER_MATIERE:
                            currentParcours.mNumberOfMatiere = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_NUMBER_MODULE:
                            currentParcours.mNumberOfModules = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_PROMO:
                            currentParcours.mPromo = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_PROMO_ID:
                            currentParcours.mPromoId = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_COMPLETION:
                            currentParcours.mProgress = Long.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_NB_FAVORITES:
                            currentParcours.mNbFavorites = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_FORUM_ENABLED:
                            currentParcours.mForumEnabled = Boolean.valueOf(sCursorCurrentConv.getString(i));
                            break;
                    }
                }
            }

            if (sCursorCurrentConv != null) sCursorCurrentConv.close();
            return currentParcours;
        }

        /**
         * Same lookup as getParcoursFromDBId but keyed on PARCOURS_ID. Its switch has no case for
         * PARCOURS_PROMO_ID, PARCOURS_COMPLETION or PARCOURS_NB_FAVORITES, so those fields keep
         * their defaults.
         */
        public static Parcours getParcoursFromId(Context context, String id) {
            Cursor sCursorCurrentConv = context.getContentResolver().query(CONTENT_URI, null,
                    PARCOURS_ID + "=?", new String[]{id}, null, null);

            Parcours currentParcours = new Parcours();

            if (sCursorCurrentConv != null && sCursorCurrentConv.getCount() > 0 && sCursorCurrentConv.moveToFirst()) {

                for (int i = 0; i < sCursorCurrentConv.getColumnCount(); i++) {
                    switch (sCursorCurrentConv.getColumnName(i)) {
                        case BaseColumns._ID:
                            currentParcours.mDbId = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ID:
                            currentParcours.mId = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ORDER:
                            currentParcours.mParcoursOrder = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_CODE:
                            currentParcours.mCode = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_TITLE:
                            currentParcours.mTitle = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_XML_FILE:
                            currentParcours.mFileXml = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_URL_IMG:
                            currentParcours.mUrlIcon = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_ENDING_DATE:
                            currentParcours.mEndingDate = Long.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_BEGINNING_DATE:
                            currentParcours.mBegenningDate = Long.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_DEMO:
                            currentParcours.mDemo = Boolean.valueOf(sCursorCurrentConv.getString(i));
                            break;
                        case PARCOURS_NUMBER_MATIERE:
                            currentParcours.mNumberOfMatiere = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_NUMBER_MODULE:
                            currentParcours.mNumberOfModules = sCursorCurrentConv.getInt(i);
                            break;
                        case PARCOURS_PROMO:
                            currentParcours.mPromo = sCursorCurrentConv.getString(i);
                            break;
                        case PARCOURS_FORUM_ENABLED:
                            currentParcours.mForumEnabled = Boolean.valueOf(sCursorCurrentConv.getString(i));
                            break;
                    }
                }
            }

            if (sCursorCurrentConv != null) sCursorCurrentConv.close();
            return currentParcours;
        }

        /**
         * Reads whatever row the cursor is on, so the caller must position it first. PARCOURS_ID,
         * PARCOURS_ORDER, PARCOURS_COMPLETION and PARCOURS_NB_FAVORITES have no case, so mId stays
         * null and the three numbers stay 0.
         */
        public static Parcours getParcoursFromCursor(Cursor sCursor) {
            Parcours currentParcours = new Parcours();

            for (int i = 0; i < sCursor.getColumnCount(); i++) {

                switch (sCursor.getColumnName(i)) {
                    case BaseColumns._ID:
                        currentParcours.mDbId = sCursor.getString(i);
                        break;

                    case PARCOURS_CODE:
                        currentParcours.mCode = sCursor.getString(i);
                        break;

                    case PARCOURS_TITLE:
                        currentParcours.mTitle = sCursor.getString(i);
                        break;

                    case PARCOURS_XML_FILE:
                        currentParcours.mFileXml = sCursor.getString(i);
                        break;

                    case PARCOURS_URL_IMG:
                        currentParcours.mUrlIcon = sCursor.getString(i);
                        break;

                    case PARCOURS_ENDING_DATE:
                        currentParcours.mEndingDate = Long.valueOf(sCursor.getString(i));
                        break;

                    case PARCOURS_BEGINNING_DATE:
                        currentParcours.mBegenningDate = Long.valueOf(sCursor.getString(i));
                        break;

                    case PARCOURS_DEMO:
                        currentParcours.mDemo = Boolean.valueOf(sCursor.getString(i));
                        break;

                    case PARCOURS_NUMBER_MATIERE:
                        currentParcours.mNumberOfMatiere = sCursor.getInt(i);
                        break;

                    case PARCOURS_PROMO:
                        currentParcours.mPromo = sCursor.getString(i);
                        break;

                    case PARCOURS_PROMO_ID:
                        currentParcours.mPromoId = sCursor.getString(i);
                        break;

                    case PARCOURS_NUMBER_MODULE:
                        currentParcours.mNumberOfModules = sCursor.getInt(i);
                        break;

                    case PARCOURS_FORUM_ENABLED:
                        currentParcours.mForumEnabled = Boolean.valueOf(sCursor.getString(i));
                        break;
                }
            }

            return currentParcours;
        }

        /**
         * Builds one ContentValues per list entry in list order and inserts them in a single call;
         * an empty list sends an empty array.
         */
        public static void bulkInsert(Context context, ArrayList<Parcours> parcList) {

            ContentValues mContentValues[] = new ContentValues[parcList.size()];

            for (int i = 0; i < parcList.size(); i++)
                mContentValues[i] = parcList.get(i).getContentValues();

            context.getContentResolver().bulkInsert(CONTENT_URI, mContentValues);
        }

        /**
         * A null selection deletes every row in the table.
         */
        public static void clearTable(Context context){
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }


    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Maps each field to its column for inserts, with longs, ints and booleans put as typed
     * values. Only saveConversationInDb and bulkInsert use it.
     */
    private ContentValues getContentValues() {

        ContentValues mContentValues = new ContentValues();

        mContentValues.put(ParcoursM.PARCOURS_DB_INDEX, mDbId);
        mContentValues.put(ParcoursM.PARCOURS_ID, mId);
        mContentValues.put(ParcoursM.PARCOURS_ORDER, mParcoursOrder);
        mContentValues.put(ParcoursM.PARCOURS_CODE, mCode);
        mContentValues.put(ParcoursM.PARCOURS_TITLE, mTitle);
        mContentValues.put(ParcoursM.PARCOURS_XML_FILE, mFileXml);
        mContentValues.put(ParcoursM.PARCOURS_BEGINNING_DATE, mBegenningDate);
        mContentValues.put(ParcoursM.PARCOURS_ENDING_DATE, mEndingDate);
        mContentValues.put(ParcoursM.PARCOURS_DEMO, mDemo);
        mContentValues.put(ParcoursM.PARCOURS_URL_IMG, mUrlIcon);
        mContentValues.put(ParcoursM.PARCOURS_NUMBER_MATIERE, mNumberOfMatiere);
        mContentValues.put(ParcoursM.PARCOURS_NUMBER_MODULE, mNumberOfModules);
        mContentValues.put(ParcoursM.PARCOURS_NUMBER_MODULE, mNumberOfModules);

        mContentValues.put(ParcoursM.PARCOURS_PROMO, mPromo);
        mContentValues.put(ParcoursM.PARCOURS_COMPLETION, mProgress);
        mContentValues.put(ParcoursM.PARCOURS_PROMO_ID, mPromoId);
        mContentValues.put(ParcoursM.PARCOURS_NB_FAVORITES, mNbFavorites);

        mContentValues.put(ParcoursM.PARCOURS_FORUM_ENABLED, mForumEnabled);
        return mContentValues;
    }

    /**
     * Sets mProgress to the integer mean of matiere_progress over matiere rows whose
     * matiere_parcours_id matches this mDbId, then writes it to this row. For example, 40, 55 and
     * 70 give 165 / 3 = 55, while 10 and 15 give 25 / 2 = 12 because the division truncates.
     */
    public void updateParcoursProgress(Context context) {


        Cursor sCursor = context.getContentResolver().query(Matiere.Matieres.CONTENT_URI,
                new String[]{"matiere_progress"},
                "matiere_parcours_id LIKE ?", new String[]{this.mDbId}, null);
        int progress = 0; int nb = 0;
        // With a null cursor, nb stays 0, so the progress becomes 0 and is still written to the
        // row.
        if (sCursor != null) {


            // The index is looked up once, outside the loop; moveToNext starts before the first
            // row, so every row is counted.
            int indexProgress = sCursor.getColumnIndex("matiere_progress");
            while (sCursor.moveToNext()) {

                nb++;
                progress += sCursor.getInt(indexProgress);
            }
            sCursor.close();
        }

        // Average progress over all matieres of this parcours
        progress = nb > 0 ? progress / nb : 0;
        // The field is set before the write, so this object and its row agree afterward.
        this.mProgress = progress;

        ContentValues values = new ContentValues();
        values.put(ParcoursM.PARCOURS_COMPLETION, this.mProgress);
        // Only the completion column is written, on the row whose _ID equals mDbId.
        context.getContentResolver().update(ParcoursM.CONTENT_URI,
                values, ParcoursM.PARCOURS_DB_INDEX + " = ?", new String[]{this.mDbId});

    }

    /**
     * Adds a delta that may be negative, then stores the new in-memory total instead of the delta;
     * for example, 3 plus -1 writes 2, replacing whatever the row held.
     */
    public void updateParcoursNbFavorites(Context context, int value){
        this.mNbFavorites += value;
        ContentValues values = new ContentValues();
        values.put(ParcoursM.PARCOURS_NB_FAVORITES, mNbFavorites);
        context.getContentResolver().update(ParcoursM.CONTENT_URI,
                values, ParcoursM.PARCOURS_DB_INDEX + " = ?", new String[]{this.mDbId});
        Log.e("myTag", "updated Parcours");
    }

}
