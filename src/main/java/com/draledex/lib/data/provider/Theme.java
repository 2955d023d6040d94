/*
 * Models one theme row and maps it to and from a content provider table. The nested Themes class
 * holds the column names and URIs, and it builds loaders, queries, deletes and bulk inserts.
 * getThemeFromCursor and its delimiter variant turn a cursor row into a Theme by matching column
 * names, and getContentValues does the reverse for inserts. Lookups by row id can also load the
 * theme's resources through the Resource queries. The update methods write one column, matched by
 * the theme id rather than the row id. They then make the parent Module recompute its own totals,
 * so a theme must carry its theme id and module id before they are called.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

public class Theme {

    // Progression
    public static final int PROGRESS_TODO = 0;
    public static final int PROGRESS_DOING = 1;
    public static final int PROGRESS_DONE = 2;

    /**
     * Fields start as empty strings or zero so that a cursor lacking a column still leaves a
     * usable default. Only mDbId starts null, and it stays null unless the cursor has the _ID
     * column.
     */
    public String mId = "";
    public String mModuleId = "";

    public String mCode = "";
    public String mTitle = "";
    public String mGoal = "";
    public String mDbId;

    public int mOrder = 0;
    public int mNbFavorites = 0;
    public long mAvailabilityDate = 0;

    /**
     * Holds whatever the last update wrote. updateProgress stores its argument as given, while
     * updateProgressAndResourceProgress turns the three PROGRESS codes into 0, 50 or 100.
     */
    public int mProgress = PROGRESS_TODO;
    public int mNumberOfDocs = 0;

    /**
     * These three are private, unlike the other fields, so outside code reads them through the
     * getters; the cursor readers inside the class still set them directly.
     */
    private String mDuration = "";
    private String mVersion = "";
    private String mAuthor = "";

    public String mUrlImage = "";

    /**
     * Filled only when a theme is read with loadResources set; otherwise it stays an empty list.
     */
    public ArrayList<Resource> mRessourcesList = new ArrayList<>();

    public String getModuleId() {
        return mModuleId;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getAuthor() {
        return mAuthor;
    }

    /**
     * Holds the column names and URIs of the themes table plus static helpers that query and
     * change it; the private constructor means it is never instantiated.
     */
    public static final class Themes implements BaseColumns {

        // Database
        public final static Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_themes");
        public final static Uri CONTENT_URI_JOIN = Uri.parse("content://com.draledex.ecolems.data.Provider/table_themes_res_docs");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.themes";
        /**
         * The row id column comes from BaseColumns._ID and its value is kept in Theme.mDbId.
         * THEMES_ID is a separate theme id, and it is the one the update methods match on.
         */
        public static final String THEMES_DB_INDEX = _ID;

        // Structure

        public static final String THEMES_CODE = "theme_code";
        public static final String THEMES_ID = "theme_id";
        public static final String THEMES_TITLE = "theme_title";
        public static final String THEMES_MODULE_ID = "theme_module_id";
        public static final String THEMES_DURATION = "theme_duration";
        public static final String THEMES_VERSION = "theme_version";
        public static final String THEMES_PROGRESS = "theme_completion";
        public static final String THEMES_URL_IMG = "theme_url_img";
        public static final String THEMES_NUMBER_OF_DOCS = "theme_number_docs";
        public static final String THEMES_ORDER = "theme_order";
        public static final String THEMES_GOAL = "theme_goal";
        /**
         * The availability date is stored in a generically named column and is read and written as
         * a long.
         */
        public static final String THEMES_AVAILABILITY_DATE = "theme_champ_1";
        public static final String THEMES_AUTHOR = "theme_author";
        public static final String THEMES_NB_FAVORITES = "theme_nb_fav";
        public static final String THEMES_CHAMPS_3 = "theme_champ_3";

        public static final String THEMES_OBJECTIFS = "theme_objectifs";

        private Themes() {
        }

        public static void deleteThemeFromDb(Context context, String dbId) {
            ContentResolver cr = context.getContentResolver();
            // The empty-string concatenation turns a null dbId into the text "null" instead of
            // passing null as the argument.
            cr.delete(Themes.CONTENT_URI, THEMES_DB_INDEX + " = ?", new String[] { dbId + "" });
        }

        /**
         * Build a CursorLoader in Ascending Order on THEMES_ORDER, restricted to the
         * Themes of the Module with THEMES_MODULE_ID when a module id is given
         *
         * @param context          : Context
         * @param columnProjection : String[] : list of the columns to select
         * @param selection        : String : the selection query to use
         * @param selectionArgs    : String[] : the arguments of the selection query
         * @param moduleId         : String to select the Modules with THEMES_MODULE_ID
         * @return CursorLoader
         */
        public static CursorLoader getThemeCursorLoaderFromParent(Context context, String[] columnProjection, String selection, String[] selectionArgs, String moduleId) {
            CursorLoader loader;
            final String THEME_SORT_ORDER = THEMES_ORDER + " ASC";
            // A non-empty moduleId replaces the caller's selection and arguments entirely. Only a
            // null or empty moduleId lets the given selection through.
            if ((moduleId != null) && (!moduleId.isEmpty())) {
                selection = THEMES_MODULE_ID + "=?";
                selectionArgs = new String[] { moduleId };
            }

            loader = new CursorLoader(context, CONTENT_URI, columnProjection, selection,
                    selectionArgs, THEME_SORT_ORDER);
            return loader;
        }

        public static CursorLoader getThemeCursorLoaderJoinOnChildren(
                Context context, String[] columnProjection, String selection, String[] selectionArgs) {
            // The sort column is prefixed with the themes table name so that the order column is
            // taken from the themes table within the joined query.
            final String THEME_SORT_ORDER_JOIN = "themes." + THEMES_ORDER + " ASC";

            return new CursorLoader(context, CONTENT_URI_JOIN, columnProjection, selection,
                    selectionArgs, THEME_SORT_ORDER_JOIN);
        }

        /**
         * Return the resulting table from all Themes with THEMES_MODULE_ID = moduleId
         *
         * @param cr       ContentResolver used to query the database
         * @param moduleId The String id of the parent module to select
         * @return Cursor
         */
        public static Cursor getCursorFromParent(ContentResolver cr, String moduleId) {

            // Build the query
            String selection = THEMES_MODULE_ID + "=?";
            String[] selectionArgs = new String[] { moduleId };
            // The cursor is returned open and unmoved, so the caller must position it and close
            // it.
            Cursor cursor = cr.query(CONTENT_URI, null,
                    selection, selectionArgs, null, null);

            return cursor;
        }

        /**
         * @return Theme corresponding to a given id
         */
        public static Theme getThemeFromId(ContentResolver cr, String dbId, boolean retry) {
            // This path always loads resources. When no row is found and retry is set, the result
            // comes instead from UtilsKt.checkAndRetryGetDataFromDb, which is handed this same
            // method and the value 20.
            Theme theme = doGetThemeFromId(cr, dbId, true);
            if (theme == null && retry) {
                theme = UtilsKt.checkAndRetryGetDataFromDb(
                        cr,
                        dbId,
                        Themes::getThemeFromId,
                        20
                );
            }
            return theme;
        }

        public static Theme getThemeFromIdWithoutResources(ContentResolver cr, String dbId, boolean retry) {
            // Same as getThemeFromId, but the theme comes back with an empty resource list,
            // including through the retry path, which is handed this method.
            Theme theme = doGetThemeFromId(cr, dbId, false);
            if (theme == null && retry) {
                theme = UtilsKt.checkAndRetryGetDataFromDb(
                        cr,
                        dbId,
                        Themes::getThemeFromIdWithoutResources,
                        20
                );
            }
            return theme;
        }

        private static Theme doGetThemeFromId(ContentResolver cr, String dbId, boolean loadResources) {
            Theme theme = null;
            // Build the query
            String whereClause = THEMES_DB_INDEX + "=?";
            String[] whereArgs = new String[] { dbId };
            // Only the first returned row is used, so the title order matters only if several rows
            // share the id.
            String ORDER_BY = THEMES_TITLE + " ASC";
            Cursor cursor = cr.query(CONTENT_URI, null, whereClause, whereArgs,
                    ORDER_BY, null);
            // A null cursor or one with no rows gives a null theme.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    theme = getThemeFromCursor(cr, cursor, loadResources);
                }
                // The cursor is closed whether or not a row was found; the returned Theme keeps no
                // reference to it.
                cursor.close();
            }

            return theme;
        }

        /**
         * Reads the row the cursor is currently on and does not move it, so callers must position
         * it first, as doGetThemeFromId does with moveToFirst. Each column is matched by name;
         * unknown columns are skipped and missing ones keep the field defaults.
         */
        public static Theme getThemeFromCursor(ContentResolver cr, Cursor cursor, boolean loadResources) {

            Theme theme = new Theme();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case THEMES_DB_INDEX:
                        theme.mDbId = cursor.getString(i);
                        break;
                    case THEMES_ID:
                        theme.mId = cursor.getString(i);
                        break;
                    case THEMES_MODULE_ID:
                        theme.mModuleId = cursor.getString(i);
                        break;
                    case THEMES_CODE:
                        theme.mCode = cursor.getString(i);
                        break;
                    case THEMES_TITLE:
                        theme.mTitle = cursor.getString(i);
                        break;
                    case THEMES_DURATION:
                        theme.mDuration = cursor.getString(i);
                        break;
                    case THEMES_VERSION:
                        theme.mVersion = cursor.getString(i);
                        break;
                    case THEMES_GOAL:
                        theme.mGoal = cursor.getString(i);
                        break;
                    case THEMES_AUTHOR:
                        theme.mAuthor = cursor.getString(i);
                        break;
                    case THEMES_URL_IMG:
                        theme.mUrlImage = cursor.getString(i);
                        break;
                    case THEMES_NUMBER_OF_DOCS:
                        theme.mNumberOfDocs = cursor.getInt(i);
                        break;
                    case THEMES_ORDER:
                        theme.mOrder = cursor.getInt(i);
                        break;
                    case THEMES_PROGRESS:
                        theme.mProgress = cursor.getInt(i);
                        break;
                    case THEMES_AVAILABILITY_DATE:
                        theme.mAvailabilityDate = cursor.getLong(i);
                        break;
                    case THEMES_NB_FAVORITES:
                        theme.mNbFavorites = cursor.getInt(i);
                        break;
                    default:
                        break;
                }
            }
            // The resource lookup uses the row id read above, so a projection without _ID passes a
            // null parent id.
            if (loadResources) {
                theme.mRessourcesList = getAllResourceFromThemeId(cr, theme.mDbId);
            }
            return theme;
        }

        /**
         * Uses the same mapping as getThemeFromCursor but never loads resources. It stops at the
         * first column whose name is DELIMITER wrapped in double quotes, quotes included. Any
         * later column is not read, even one whose name matches a theme column; without such a
         * column the whole row is read.
         */
        public static Theme getThemeFromCursorWithDelimiter(Cursor cursor) {
            Theme theme = new Theme();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case THEMES_DB_INDEX:
                        theme.mDbId = cursor.getString(i);
                        break;
                    case THEMES_ID:
                        theme.mId = cursor.getString(i);
                        break;
                    case THEMES_MODULE_ID:
                        theme.mModuleId = cursor.getString(i);
                        break;
                    case THEMES_CODE:
                        theme.mCode = cursor.getString(i);
                        break;
                    case THEMES_TITLE:
                        theme.mTitle = cursor.getString(i);
                        break;
                    case THEMES_DURATION:
                        theme.mDuration = cursor.getString(i);
                        break;
                    case THEMES_VERSION:
                        theme.mVersion = cursor.getString(i);
                        break;
                    case THEMES_GOAL:
                        theme.mGoal = cursor.getString(i);
                        break;
                    case THEMES_AUTHOR:
                        theme.mAuthor = cursor.getString(i);
                        break;
                    case THEMES_URL_IMG:
                        theme.mUrlImage = cursor.getString(i);
                        break;
                    case THEMES_NUMBER_OF_DOCS:
                        theme.mNumberOfDocs = cursor.getInt(i);
                        break;
                    case THEMES_ORDER:
                        theme.mOrder = cursor.getInt(i);
                        break;
                    case THEMES_PROGRESS:
                        theme.mProgress = cursor.getInt(i);
                        break;
                    case THEMES_AVAILABILITY_DATE:
                        theme.mAvailabilityDate = cursor.getLong(i);
                        break;
                    case THEMES_NB_FAVORITES:
                        theme.mNbFavorites = cursor.getInt(i);
                        break;
                    case "\"DELIMITER\"":
                        return theme;
                    default:
                        break;
                }
            }
            return theme;
        }

        private static ArrayList<Resource> getAllResourceFromThemeId(ContentResolver cr, String id) {
            ArrayList<Resource> resourceList = new ArrayList<>();
            Cursor cursor = Resource.Resources.getCursorFromParent(cr,
                    id);
            // A null, closed or empty cursor gives an empty list rather than null, so callers can
            // iterate without a check.
            if ((cursor == null) || (cursor.isClosed()) || (cursor.getCount() <= 0)) {
                return resourceList;
            } else {
                try {
                    int nb = cursor.getCount();
                    // Positions are visited by index; a position that cannot be reached is skipped
                    // and the loop carries on with the next one.
                    for (int i = 0; i < nb; i++) {
                        if (cursor.moveToPosition(i)) {
                            resourceList.add(Resource.buildFromCursor(cursor));
                        }
                    }
                } finally {
                    // Closes the cursor even if building a Resource throws.
                    cursor.close();
                }
            }
            return resourceList;
        }

        /**
         * Converts every theme with getContentValues and sends them all to CONTENT_URI in one
         * bulkInsert call; an empty list sends a zero-length array.
         */
        public static void bulkInsert(Context context, ArrayList<Theme> themes) {
            int nbModules = themes.size();
            ContentValues[] values_array = new ContentValues[nbModules];
            for (int i = 0; i < nbModules; i++) {
                values_array[i] = themes.get(i).getContentValues();
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values_array);
        }

        public static void clearTable(Context context) {

            ContentResolver cr = context.getContentResolver();
            // A null selection and null arguments delete every row of the themes table.
            cr.delete(Themes.CONTENT_URI, null, null);
        }

    }

    /**
     * Writes the row id as well, under the same column names that getThemeFromCursor reads.
     * Reading such a row back therefore sets the same fields, apart from the resource list.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(Themes.THEMES_DB_INDEX, mDbId);
        values.put(Themes.THEMES_ID, mId);
        values.put(Themes.THEMES_MODULE_ID, mModuleId);
        values.put(Themes.THEMES_CODE, mCode);
        values.put(Themes.THEMES_TITLE, mTitle);
        values.put(Themes.THEMES_DURATION, mDuration);
        values.put(Themes.THEMES_VERSION, mVersion);
        values.put(Themes.THEMES_GOAL, mGoal);
        values.put(Themes.THEMES_AUTHOR, mAuthor);
        values.put(Themes.THEMES_URL_IMG, mUrlImage);
        values.put(Themes.THEMES_NUMBER_OF_DOCS, mNumberOfDocs);
        values.put(Themes.THEMES_ORDER, mOrder);
        values.put(Themes.THEMES_PROGRESS, mProgress);
        values.put(Themes.THEMES_AVAILABILITY_DATE, mAvailabilityDate);
        values.put(Themes.THEMES_NB_FAVORITES, mNbFavorites);

        return values;

    }

    /**
     * Stores progress with no conversion and updates every row whose theme id equals mId. It then
     * looks up the parent module by mModuleId and asks it to recompute its progress.
     */
    public void updateProgress(Context context, int progress) {

        mProgress = progress;
        ContentValues updateTheme = new ContentValues();
        updateTheme.put(Themes.THEMES_PROGRESS, mProgress);
        ContentResolver cr = context.getContentResolver();
        cr.update(Themes.CONTENT_URI, updateTheme,
                Themes.THEMES_ID + " = ?", new String[] { mId });

        Module parentModule = Module.Modules.getModuleFromId(context, mModuleId);
        parentModule.updateModuleProgress(context);
    }

    /**
     * nbFavorites goes to this theme's rows, matched by mId, while nbModuleFavorites is passed
     * unchanged to the parent module's own update.
     */
    public void updateNbFavorites(Context context, int nbFavorites, int nbModuleFavorites) {

        mNbFavorites = nbFavorites;
        ContentValues updateTheme = new ContentValues();
        updateTheme.put(Themes.THEMES_NB_FAVORITES, mNbFavorites);
        ContentResolver cr = context.getContentResolver();
        cr.update(Themes.CONTENT_URI, updateTheme, Themes.THEMES_ID + " = ?" , new String[] { mId });

        Module parentModule = Module.Modules.getModuleFromId(context, mModuleId);
        parentModule.updateModuleNbFavorites(context, nbModuleFavorites);
    }

    /**
     * Converts a PROGRESS code to a percentage: PROGRESS_TODO (0) gives 0, PROGRESS_DOING (1)
     * gives 50 and PROGRESS_DONE (2) gives 100. Any other value leaves mProgress as it was, and
     * that unchanged value is still written back below.
     */
    public void updateProgressAndResourceProgress(Context context, int progress) {

        switch (progress) {
            case PROGRESS_TODO:
                mProgress = 0;
                break;
            case PROGRESS_DOING:
                mProgress = 50;
                break;
            case PROGRESS_DONE:
                mProgress = 100;
                break;
            default:
                break;
        }

        ContentValues updateTheme = new ContentValues();
        updateTheme.put(Themes.THEMES_PROGRESS, mProgress);
        ContentResolver cr = context.getContentResolver();
        cr.update(Themes.CONTENT_URI, updateTheme,
                Themes.THEMES_ID + " = ?", new String[] { mId });

        // Update parent Module
        Cursor moduleCursor = cr.query(Themes.CONTENT_URI, null, Themes.THEMES_ID + " = ?", new String[] { mId }, null);
        if (moduleCursor != null) {
            while (moduleCursor.moveToNext()) {
                String recordId = moduleCursor.getString(moduleCursor.getColumnIndex(Themes.THEMES_MODULE_ID));
                Module parentModule = Module.Modules.getModuleFromId(context, recordId);
                parentModule.updateModuleProgress(context);
            }
            moduleCursor.close();
        }

        // Update resources progress
        Cursor resourceCursor = Resource.Resources.getCursorFromParent(context.getContentResolver(), mDbId);
        if (resourceCursor != null) {
            while (resourceCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("ressources_completion", mProgress);
                String resId = resourceCursor.getString(resourceCursor.getColumnIndex("resource_id"));
                cr.update(Resource.Resources.CONTENT_URI, values, "resource_id = ?", new String[] { resId });
            }
            resourceCursor.close();
        }

    }
}
