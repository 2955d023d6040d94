/*
 * Module holds one row of the modules table reached through a content provider, and its nested
 * Modules class carries that table's column names, URIs and static helpers that query, insert and
 * delete rows. Rows come in through getModuleFromCursor, which maps cursor columns onto fields by
 * name, and go out through getContentValues, which bulkInsert uses. updateModuleProgress and
 * updateModuleNbFavorites write a derived value to this module's row and then push the change up
 * to the parent Matiere. Both rely on mDbId and mMatiereId being filled, as they are after a
 * module is read from a cursor.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Module implements Serializable {

    public String mId = "";
    public String mMatiereId = "";
    public String mCode = "";
    public String mTitle = "";
    public String mDuration = "";
    public int mProgress = 0;
    public int mNbFavorites = 0;
    public String mDescription = "";
    public String mUrlImg = "";
    public long mLowestThemeAvailabilityDate = Long.MAX_VALUE;
    public String mMatiereName = "";
    /**
     * Provider row key (_id), used as the match value for updates and deletes; unlike the string
     * fields it starts as null, so a Module built by hand has no row key.
     */
    public String mDbId;
    public int mNumberOfThemes;
    public int mResourceCount = 0;
    public long mBeginingDate;
    public long mEndingDate;
    public String mVersion = "";
    public int mOrder;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle( String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Maps each persisted field to its column for inserts; MODULES_CHAMPS_3 and MODULES_AUTHOR get
     * no value here.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(Modules.MODULES_DB_INDEX,mDbId );
        cv.put(Modules.MODULES_ID, mId);
        cv.put(Modules.MODULES_MATIERE_ID, mMatiereId);
        cv.put(Modules.MODULES_MATIERE_NAME,mMatiereName);
        cv.put(Modules.MODULES_CODE, mCode);
        cv.put(Modules.MODULES_TITLE, mTitle);
        cv.put(Modules.MODULES_DURATION, mDuration);
        cv.put(Modules.MODULES_BEGIN,mBeginingDate);
        cv.put(Modules.MODULES_END,mEndingDate);
        cv.put(Modules.MODULES_URL_IMG,mUrlImg);
        cv.put(Modules.MODULES_NBR_THEMES,mNumberOfThemes);
        cv.put(Modules.MODULES_RESOURCE_COUNT,mResourceCount);
        cv.put(Modules.MODULES_LOWEST_THEME_AVAILABILITY_DATE,mLowestThemeAvailabilityDate);
        cv.put(Modules.MODULES_PROGRESS, mProgress);
        cv.put(Modules.MODULES_DESCRIPTION, mDescription);
        cv.put(Module.Modules.MODULES_ORDER, mOrder);
        cv.put(Module.Modules.MODULES_VERSION, mVersion);
        cv.put(Modules.MODULES_NB_FAVORITES, mNbFavorites);
        return cv;
    }

    //the differents metadata used to access to the Module table data
    public static final class Modules implements BaseColumns {
        public static final String MODULES_ID = "module_id";
        public static final String MODULES_TITLE = "module_title";
        public static final String MODULES_CODE = "module_code";
        public static final String MODULES_MATIERE_ID = "module_matiere_id";
        public static final String MODULES_MATIERE_NAME = "module_matiere_name";
        public static final String MODULES_DURATION = "module_duration";
        public static final String MODULES_PROGRESS = "module_completion";
        public static final String MODULES_NB_FAVORITES = "module_nb_fav";
        public static final String MODULES_DESCRIPTION = "module_description";
        public static final String MODULES_URL_IMG = "module_url_img";
        public static final String MODULES_NBR_THEMES = "module_nbr_themes";
        public static final String MODULES_RESOURCE_COUNT = "module_resource_count";
        public static final String MODULES_BEGIN = "module_begining_date";
        public static final String MODULES_END = "module_ending_date";
        public static final String MODULES_ORDER = "module_order";
        public static final String MODULES_VERSION = "module_version";
        /**
         * The lowest theme availability date is kept under the generic column "module_champ_1";
         * getModuleFromCursor parses it back with a Long.MAX_VALUE fallback.
         */
        public static final String MODULES_LOWEST_THEME_AVAILABILITY_DATE = "module_champ_1";


        public static final String MODULES_DB_INDEX = "_id";
        public static final String MODULES_CHAMPS_3 = "module_champ_3";
        public static final String MODULES_AUTHOR = "module_auteur";


        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_modules");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.modules";
        public static final Uri COUNT_TOTAL_MODULE_FOR_SPECIFIED_PARCOURS = Uri.parse("content://com.draledex.ecolems.data.Provider/projection_module_count");

        /**
         * Matches on the _id column, so moduleId must be the database row id, not the value stored
         * in module_id.
         */
        public static void deleteModuleFromDb(Context context, String moduleId) {
            context.getContentResolver().delete(Modules.CONTENT_URI, MODULES_DB_INDEX + " = ?", new String[]{"" + moduleId});
        }

        /**
         * Returns the cursor of modules linked to a given Matiere.
         * @param context
         * @param matiereId The <b>Database ID</b> of the parent Matiere.
         * @return the Cursor
         */
        public static Cursor getCursorFromParent(Context context, String matiereId) {
            // Filters on the parent's database id stored in module_matiere_id; rows come back in
            // whatever order the provider returns them.
            String selection = MODULES_MATIERE_ID + "=?";
            String[] selectionArgs = {matiereId};
            return context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
        }

        public static Cursor getCursorFromParentOrderByOrder(Context context, String matiereId) {
            String selection = MODULES_MATIERE_ID + "=?";
            String[] selectionArgs = {matiereId};
            // Same filter as getCursorFromParent, but sorted by the module_order column with SQL's
            // default ascending direction.
            return context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, MODULES_ORDER);
        }


        /**
         * Returns the cursor loader of modules linked to a given Matiere and sorted in the specified order.
         * @param context
         * @param projection
         * @param selection
         * @param selectionAdgs
         * @param matiereId The <b>Database ID</b> of the parent Matiere.
         * @param sortOrder The sort order (can be null as the default is MODULES_ORDER ascending).
         * @return the CursorLoader
         */
        public static CursorLoader getModuleCursorLoaderFromParent(Context context, String[] projection, String selection, String[] selectionAdgs, String matiereId, String sortOrder) {
            // A null sort order becomes "module_order ASC"; an empty string is passed through
            // unchanged.
            if (sortOrder == null) {
                sortOrder = MODULES_ORDER + " ASC";
            }
            // With no matiereId the caller's selection and args are used as given; with a
            // matiereId they are ignored and replaced by the parent filter alone. For example,
            // matiereId "5" with selection "module_code=?" yields a loader on module_matiere_id=5
            // only.
            if (matiereId == null || matiereId.isEmpty()){
                return new CursorLoader(context, CONTENT_URI, projection, selection, selectionAdgs, sortOrder);
            } else {
                String selectionParent = MODULES_MATIERE_ID + "=?";
                String[] selectionParentArgs = {matiereId};
                return new CursorLoader(context, CONTENT_URI, projection, selectionParent, selectionParentArgs, sortOrder);
            }
        }

        /**
         * Get an instance of the Module having this moduleId.
         * @param context
         * @param moduleId The <b>Database ID</b> of the given Module.
         */
        public static Module getModuleFromId(Context context, String moduleId) {
            // Looks the row up by _id; only the first row of the result is turned into a Module.
            String selection = MODULES_DB_INDEX + " = ?";
            String order = MODULES_ORDER + " ASC";
            String[] selectionArgs = {moduleId};
            Cursor c = context.getContentResolver().query(Module.Modules.CONTENT_URI, null,
                    selection, selectionArgs, order, null);
            // When no row matches, or the query returns null, the caller gets a default Module
            // with a null mDbId rather than null.
            Module m = new Module();
            if (c!=null && c.moveToFirst()) {
                m = getModuleFromCursor(c);
            }
            if (c!=null){
               c.close();
            }
            return m;
        }

        /**
         * Reads only the cursor's current row and never moves the cursor. Columns not handled by
         * the switch, including module_version, module_champ_3 and module_auteur, are skipped, so
         * mVersion keeps its empty default.
         */
        public static Module getModuleFromCursor(Cursor cursor) {
            Module m = new Module();

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                switch (columnName) {
                    case MODULES_DB_INDEX:
                        m.mDbId = cursor.getString(i);
                        break;
                    case MODULES_ID:
                        m.mId = cursor.getString(i);
                        break;
                    case MODULES_MATIERE_ID:
                        m.mMatiereId = cursor.getString(i);
                        break;
                    case MODULES_MATIERE_NAME:
                        m.mMatiereName = cursor.getString(i);
                        break;
                    case MODULES_CODE:
                        m.mCode = cursor.getString(i);
                        break;
                    case MODULES_TITLE:
                        m.mTitle = cursor.getString(i);
                        break;
                    case MODULES_DURATION:
                        m.mDuration = cursor.getString(i);
                        break;
                    case MODULES_BEGIN:
                        // Both dates are parsed from their string form; with no fallback here, a
                        // null or non-numeric value raises a NumberFormatException, unlike the
                        // availability date below.
                        m.mBeginingDate = Long.valueOf(cursor.getString(i));
                        break;
                    case MODULES_END:
                        m.mEndingDate = Long.valueOf(cursor.getString(i));
                        break;
                    case MODULES_URL_IMG:
                        m.mUrlImg = cursor.getString(i);
                        break;
                    case MODULES_NBR_THEMES:
                        m.mNumberOfThemes = cursor.getInt(i);
                        break;
                    case MODULES_RESOURCE_COUNT:
                        m.mResourceCount = cursor.getInt(i);
                        break;
                    case MODULES_LOWEST_THEME_AVAILABILITY_DATE:
                        // Any parse failure (null, empty or non-numeric) resets the date to
                        // Long.MAX_VALUE, the same value a fresh Module starts with.
                        try {
                            m.mLowestThemeAvailabilityDate = Long.valueOf(cursor.getString(i));
                        } catch (Exception e) {
                            m.mLowestThemeAvailabilityDate = Long.MAX_VALUE;
                        }
                        break;
                    case MODULES_PROGRESS:
                        m.mProgress = cursor.getInt(i);
                        break;
                    case MODULES_DESCRIPTION:
                        m.mDescription = cursor.getString(i);
                        break;

                    case MODULES_ORDER:
                        m.mOrder = cursor.getInt(i);
                        break;

                    case MODULES_NB_FAVORITES:
                        m.mNbFavorites = cursor.getInt(i);
                        break;
                }


        }
            return m;
        }

        /**
         * Builds one ContentValues per module in list order and sends them in a single bulkInsert
         * call; an empty list sends a zero-length array.
         */
        public static void bulkInsert(Context context, ArrayList<Module> moduleCollection) {
            int nbModules = moduleCollection.size();
            ContentValues[] cv = new ContentValues[nbModules];
            for (int i = 0; i < nbModules; i++) {
                cv[i] = moduleCollection.get(i).getContentValues();
            }
            context.getContentResolver().bulkInsert(Modules.CONTENT_URI, cv);
        }

        /**
         * Null selection and args delete every row of the modules table.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(Modules.CONTENT_URI, null, null);
        }

        public static  Cursor getAllModulesCursor(Context context){
            return context.getContentResolver().query(Modules.CONTENT_URI,null,null,null,null);
        }

        /**
         * Converts each row of an unsorted full-table query; returns an empty list when the cursor
         * is null or has no rows, and closes the cursor in both cases.
         */
        public static List<Module> getAllModules(Context context){
            List<Module> modulesList = new ArrayList<>();
            Cursor cursorModule = context.getContentResolver().query(Modules.CONTENT_URI,null,null,null,null);
            if (cursorModule!=null && cursorModule.moveToFirst()){
                Module currentModule;
                do {
                    currentModule = Modules.getModuleFromCursor(cursorModule);
                    modulesList.add(currentModule);
                }while (cursorModule.moveToNext());
            }
            if (cursorModule!=null){
                cursorModule.close();
            }
            return modulesList;
        }

        private Modules() {
        }
    }

    /**
     * Sets this module's progress to the integer mean of its themes' completion values, writes it
     * to the module row, then asks the parent Matiere to recompute. Themes are looked up by this
     * module's mDbId, and each theme_completion is read as a string and parsed, so a non-numeric
     * value throws.
     */
    public void updateModuleProgress(Context context) {
        //update module progress
        Cursor themesCursor = Theme.Themes.getCursorFromParent(context.getContentResolver(), this.mDbId);
        if (themesCursor!=null) {
            int completion = 0;
            int count = 0;
            while (themesCursor.moveToNext()) {
                completion += Integer.valueOf(themesCursor.getString(themesCursor.getColumnIndex("theme_completion")));
                count++;
            }
            themesCursor.close();
            // The guard avoids dividing by zero: a module with no themes stores 0. Integer
            // division truncates, e.g. completions 50 and 75 sum to 125, and 125 / 2 gives 62.
            if (count > 0) completion /= count;
            // The in-memory field is updated along with the row, so this object matches what was
            // written.
            this.mProgress = completion;
            ContentValues values = new ContentValues();
            values.put(Modules.MODULES_PROGRESS, completion);
            // Only the row whose _id equals mDbId is updated; no row is touched if the cursor was
            // null.
            context.getContentResolver().update(Modules.CONTENT_URI, values, Modules.MODULES_DB_INDEX + " = ?", new String[]{mDbId});

        }

        //update matiere progress
        Cursor matieres = context.getContentResolver().query(Matiere.Matieres.CONTENT_URI,null,
                BaseColumns._ID + " = ?" ,new String[]{this.mMatiereId},null);
        if (matieres!=null) {
            while (matieres.moveToNext()) {
                Matiere matiereFromModule = Matiere.Matieres.getMatiereFromId(context, matieres.getString(matieres.getColumnIndex(BaseColumns._ID)));
                matiereFromModule.updateMatiereProgress(context);
            }
            matieres.close();
        }
    }

    /**
     * add_or_sub is a signed delta, e.g. +1 or -1. With mNbFavorites at 3 and -1, the field
     * becomes 2 and 2 is written to the row. The delta is applied as is, without clamping.
     */
    public void updateModuleNbFavorites(Context context, int add_or_sub) {
        this.mNbFavorites += add_or_sub;
        ContentValues values = new ContentValues();
        values.put(Modules.MODULES_NB_FAVORITES, this.mNbFavorites);
        context.getContentResolver().update(Modules.CONTENT_URI, values, Modules.MODULES_DB_INDEX + " = ?", new String[]{mDbId});

        // The same delta, not the new total, goes to each matching parent Matiere, found by _id as
        // in updateModuleProgress.
        Cursor matieres = context.getContentResolver().query(Matiere.Matieres.CONTENT_URI,null,
                BaseColumns._ID + " = ?" ,new String[]{this.mMatiereId},null);
        if (matieres!=null) {
            while (matieres.moveToNext()) {
                Matiere matiere = Matiere.Matieres.getMatiereFromId(context, matieres.getString(matieres.getColumnIndex(BaseColumns._ID)));
                matiere.updateMatiereNbFavorites(context, add_or_sub);
            }
            matieres.close();
        }
    }



}
