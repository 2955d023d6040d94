/*
 * Holds one matiere row of the provider's table_matieres, plus the static helpers that read and
 * write that table. Reads go through CursorLoaders and raw cursors filtered by parent parcours, or
 * through getMatiereFromId and getMatiereFromCursor. Those two copy columns into a new Matiere by
 * matching each column name. Writes go through getContentValues, which is used by both the single
 * insert and bulkInsert. The two update methods change one column of this row in the provider and
 * then make the parent Parcours, looked up with mParcoursId as its _id, recompute its own figures.
 * mDbId and mParcoursId must therefore be set before calling them.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Matiere {
    // Database id
    public String mDbId;

    // Matiere data
    public String mId = "";
    /**
     * Holds the _id of the parent parcours row; the update methods query the parcours table with
     * it as _id.
     */
    public String mParcoursId = "";
    public String mCode = "";
    public String mTitle = "";
    /**
     * Read back with getFloat and written as a float.
     */
    public float mDuration = 0;
    public String mUrlImg = "";
    public int mNumberOfModules = 0;
    /**
     * Written as a long but read back by parsing the column's text with Long.valueOf. A null or
     * non-numeric stored value therefore makes both readers throw NumberFormatException.
     */
    public long mBeginingDate = 0;
    public boolean mOpened = false;
    public boolean mIsOptional = false;
    /**
     * Private, so only the cursor readers set author and version; getContentValues still writes
     * both.
     */
    private String mAuthor = "";
    private String mVersion = "";
    public int mOrder = 0;
    public int mParcoursOrder = 0;
    /**
     * Average completion of this matiere's modules, recomputed and stored by
     * updateMatiereProgress.
     */
    public int mProgress = 0;
    /**
     * Changed by deltas in updateMatiereNbFavorites, never set to an absolute value there.
     */
    public int mNbFavorites = 0;
    public String mDescription = "";

    /**
     * Table contract plus static query and write helpers; the private constructor prevents
     * instances.
     */
    public static final class Matieres implements BaseColumns {

        private Matieres(){}

        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_matieres");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.matieres";

        // Database column names
        public static final String MATIERES_DB_INDEX = BaseColumns._ID;
        public static final String MATIERES_ID = "matiere_id";
        public static final String MATIERES_PARCOURS_ID = "matiere_parcours_id";
        public static final String MATIERES_CODE = "matiere_code";
        public static final String MATIERES_TITLE = "matiere_title";
        public static final String MATIERES_DURATION = "matiere_duration";
        /**
         * The color, completion and champ_3 columns have no matching field. getContentValues never
         * writes them, and both readers skip them.
         */
        public static final String MATIERES_COLOR = "matiere_color";
        public static final String MATIERES_URL_IMG = "matiere_url_img";
        public static final String MATIERES_NUMBER_OF_MODULES = "matiere_nbr_modules";
        public static final String MATIERES_COMPLETION = "matiere_completion";
        public static final String MATIERES_BEGINING = "matiere_begining";
        public static final String MATIERES_CHAMPS_3 = "matiere_champ_3";
        public static final String MATIERES_OPENED = "matiere_opened";
        public static final String MATIERES_OPTIONAL = "matiere_optional";
        public static final String MATIERES_AUTHOR = "matiere_author";
        /**
         * The parcours order is stored in the column named matiere_champ_1.
         */
        public static final String MATIERES_PARCOURS_ORDER = "matiere_champ_1";
        public static final String MATIERES_VERSION = "matiere_version";
        public static final String MATIERES_ORDER = "matiere_order";
        public static final String MATIERES_PROGRESS = "matiere_progress";
        public static final String MATIERES_NB_FAVORITES = "matiere_nb_fav";
        public static final String MATIERES_DESCRIPTION = "matiere_description";


        /**
         * Inserts one matiere row built by getContentValues, including its _id from mDbId.
         */
        public static void saveConversationInDb(Context context, Matiere matiere) {
            context.getContentResolver().insert(Matieres.CONTENT_URI, matiere.getContentValues());
        }

        /**
         * Deletes the row whose _id equals matiereDbId.
         */
        public static void deleteMatiereFromDb(Context context, String matiereDbId) {
            context.getContentResolver().delete(CONTENT_URI, Matieres.MATIERES_DB_INDEX + " = ?",
                    new String[]{"" + matiereDbId});
        }

        /**
         * With a null or empty sortOrder, rows are sorted by title ascending. A non-empty
         * parcoursDbId replaces the caller's selection and selectionArgs entirely with a single
         * parcours-id filter. Otherwise both are passed through unchanged.
         */
        public static CursorLoader getMatiereCursorLoaderFromParent(Context context, String[] projection, String selection,  String[] selectionArgs, String parcoursDbId, String sortOrder) {
            String[] args = selectionArgs;
            String sort;
            String selectionM = selection;

            if(sortOrder == null || sortOrder.isEmpty())
                sort = Matieres.MATIERES_TITLE + " ASC";
            else
                sort = sortOrder;

            if(parcoursDbId != null && !parcoursDbId.isEmpty()) {
                selectionM = Matieres.MATIERES_PARCOURS_ID+"=?";
                args = new String[] { parcoursDbId };
            }

            // CursorLoader runs the query in the background and manages the resulting cursor for
            // the loader's owner.
            return new CursorLoader(context, CONTENT_URI, projection, selectionM, args, sort);
        }


        /**
         * Returns all matieres of one parcours in the provider's default order. The caller owns
         * the cursor and must close it.
         */
        public static Cursor getCursorFromParent(Context context, String parcoursDbId) {
            String sortOrder = null;
            String selection = null;
            String[] args = null;
            args = new String[]{ parcoursDbId };
            selection = Matieres.MATIERES_PARCOURS_ID+"=?";

            // The trailing null is the cancellation signal argument of ContentResolver.query.
            return context.getContentResolver().query(CONTENT_URI, null, selection, args, sortOrder, null);
        }

        /**
         * Same filter as getCursorFromParent, but sorted by the order column, ascending since no
         * direction is given.
         */
        public static Cursor getCursorFromParentOrderByOrder(Context context, String parcoursDbId) {
            String selection = null;
            String[] args = null;
            String sort = Matiere.Matieres.MATIERES_ORDER;

            args = new String[]{ parcoursDbId };
            selection = Matieres.MATIERES_PARCOURS_ID+"=?";

            return context.getContentResolver().query(CONTENT_URI, null, selection, args, sort, null);
        }

        /**
         * Looks up by _id and copies only the first row. If nothing matches, or the query returns
         * null, the result is a fresh Matiere with mDbId null and every other field at its
         * default. The cursor is closed here in both cases.
         */
        public static Matiere getMatiereFromId(Context context, String id) {
            String selection = Matieres.MATIERES_DB_INDEX + "=?";
            String[] parametters = {id};
            String sortOrder = Matieres.MATIERES_TITLE + " ASC";

            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, parametters, sortOrder, null);

            Matiere newMatiere = new Matiere();

            if(cursor != null && cursor.moveToFirst()) {
                // Columns are matched by name, so projection and column order do not matter, and
                // columns without a case are ignored.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getColumnName(i)) {
                        case Matieres.MATIERES_DB_INDEX: {
                            newMatiere.mDbId = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_ID: {
                            newMatiere.mId = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_PARCOURS_ID: {
                            newMatiere.mParcoursId = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_CODE: {
                            newMatiere.mCode = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_TITLE: {
                            newMatiere.mTitle = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_DURATION: {
                            newMatiere.mDuration = cursor.getFloat(i);
                            break;
                        }

                        case Matieres.MATIERES_URL_IMG: {
                            newMatiere.mUrlImg = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_NUMBER_OF_MODULES: {
                            newMatiere.mNumberOfModules = cursor.getInt(i);
                            break;
                        }

                        case Matieres.MATIERES_BEGINING: {
                            newMatiere.mBeginingDate = Long.valueOf(cursor.getString(i));
                            break;
                        }

                        case Matieres.MATIERES_OPENED: {
                            // Boolean.valueOf gives true only for the text "true" in any letter
                            // case; any other text, or null, gives false.
                            newMatiere.mOpened = Boolean.valueOf(cursor.getString(i));
                            break;
                        }

                        case Matieres.MATIERES_OPTIONAL: {
                            newMatiere.mIsOptional = Boolean.valueOf(cursor.getString(i));
                            break;
                        }

                        case Matieres.MATIERES_VERSION: {
                            newMatiere.mVersion = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_AUTHOR: {
                            newMatiere.mAuthor = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_PROGRESS: {
                            newMatiere.mProgress = cursor.getInt(i);
                            break;
                        }

                        case Matieres.MATIERES_DESCRIPTION: {
                            newMatiere.mDescription = cursor.getString(i);
                            break;
                        }

                        case Matieres.MATIERES_ORDER: {
                            newMatiere.mOrder = cursor.getInt(i);
                            break;
                        }

                        case Matieres.MATIERES_PARCOURS_ORDER: {
                            newMatiere.mParcoursOrder = cursor.getInt(i);
                            break;
                        }

                        case Matieres.MATIERES_NB_FAVORITES: {
                            newMatiere.mNbFavorites = cursor.getInt(i);
                            break;
                        }
                    }
                }     // get next column
            }

            if (cursor != null)
                cursor.close();

            return newMatiere;
        }

        /**
         * Reads the row the cursor is already positioned on, without moving it, and then closes
         * the cursor. It cannot be used to walk several rows, and the caller must position the
         * cursor before calling.
         */
        public static Matiere getMatiereFromCursor(Cursor cursor) {
            Matiere newMatiere = new Matiere();

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case Matieres.MATIERES_DB_INDEX: {
                        newMatiere.mDbId = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_ID: {
                        newMatiere.mId = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_PARCOURS_ID: {
                        newMatiere.mParcoursId = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_CODE: {
                        newMatiere.mCode = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_TITLE: {
                        newMatiere.mTitle = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_DURATION: {
                        newMatiere.mDuration = cursor.getFloat(i);
                        break;
                    }

                    case Matieres.MATIERES_URL_IMG: {
                        newMatiere.mUrlImg = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_NUMBER_OF_MODULES: {
                        newMatiere.mNumberOfModules = cursor.getInt(i);
                        break;
                    }

                    case Matieres.MATIERES_BEGINING: {
                        newMatiere.mBeginingDate = Long.valueOf(cursor.getString(i));
                        break;
                    }

                    case Matieres.MATIERES_OPENED: {
                        newMatiere.mOpened = Boolean.valueOf(cursor.getString(i));
                        break;
                    }

                    case Matieres.MATIERES_OPTIONAL: {
                        newMatiere.mIsOptional = Boolean.valueOf(cursor.getString(i));
                        break;
                    }

                    case Matieres.MATIERES_VERSION: {
                        newMatiere.mVersion = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_AUTHOR: {
                        newMatiere.mAuthor = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_PROGRESS: {
                        newMatiere.mProgress = cursor.getInt(i);
                        break;
                    }

                    case Matieres.MATIERES_ORDER: {
                        newMatiere.mOrder = cursor.getInt(i);
                        break;
                    }

                    case Matieres.MATIERES_PARCOURS_ORDER: {
                        newMatiere.mParcoursOrder = cursor.getInt(i);
                        break;
                    }

                    case Matieres.MATIERES_DESCRIPTION: {
                        newMatiere.mDescription = cursor.getString(i);
                        break;
                    }

                    case Matieres.MATIERES_NB_FAVORITES: {
                        newMatiere.mNbFavorites = cursor.getInt(i);
                        break;
                    }

                }
            }     // get next column

            cursor.close();
            return newMatiere;
        }

        /**
         * Converts each matiere in list order and inserts them all in one provider bulkInsert
         * call; an empty list sends an empty array.
         */
        public static void bulkInsert(Context context, ArrayList<Matiere> matiereArrayList){
            ContentValues[] matiere = new ContentValues[matiereArrayList.size()];

            for(int i = 0; i < matiereArrayList.size(); i++){
                matiere[i] = matiereArrayList.get(i).getContentValues();
            }

            context.getContentResolver().bulkInsert(CONTENT_URI,matiere);
        }

        /**
         * Deletes every row of the table.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

        /**
         * Maps each row's _id text to its order: a row with _id "4" and order "2" yields "4"
         * mapped to 2. A null or empty order counts as 0, and text that is not an integer throws
         * NumberFormatException. A null cursor yields an empty map.
         */
        public static HashMap<String, Integer> getMapIdOrder(Context context) {
            Integer order;
            HashMap<String, Integer> map = new HashMap<String, Integer>();

            Cursor cursor = context.getContentResolver().query(Matieres.CONTENT_URI, null, null, null, null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER)) != null && !cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER)).isEmpty())
                            order = Integer.valueOf(cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER)));
                        else
                            order = 0;

                        // Keys are the _id text, so they match the mDbId values of matieres read
                        // from this table.
                        map.put(cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_DB_INDEX)), order);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
            return map;
        }
    }

    /**
     * Recomputes mProgress from the module_completion of every module whose module_matiere_id
     * matches mDbId. It stores the result in this matiere's row, then has each matching parent
     * parcours row recompute its own progress.
     */
    public void updateMatiereProgress(Context context) {
        String selection = "module_matiere_id LIKE ?";
        String[] parametters = { this.mDbId };

        Cursor cursor = context.getContentResolver().query(Module.Modules.CONTENT_URI, new String[] { "module_completion" },
                selection, parametters, null);

        int count = 0;
        int sum = 0;
        if(cursor != null) {
            while(cursor.moveToNext())
            {
                count++;
                // Column 0 is module_completion, the only projected column.
                sum += cursor.getInt(0);
            }
            cursor.close();
        }

        // Integer average that truncates. Completions 50, 75, 100 give 225/3 = 75; completions 50
        // and 75 give 125/2 = 62. With no matching module, progress is 0.
        mProgress = count > 0 ? sum / count : 0;

        // mise à jour de progress pour la matière en cours
        ContentValues values = new ContentValues();
        values.put(Matiere.Matieres.MATIERES_PROGRESS, mProgress);
        // Only the progress column of the row whose _id is mDbId is changed.
        context.getContentResolver().update(Matiere.Matieres.CONTENT_URI, values, Matiere.Matieres.MATIERES_DB_INDEX + " = ?", new String[]{this.mDbId});

        // mise à jour de progress pour le parcours parent
        Cursor cursorParcours = context.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, "_id = ?",
                new String[] {this.mParcoursId}, null);

        if(cursorParcours != null) {
            while(cursorParcours.moveToNext())
            {
                String parcoursId = cursorParcours.getString(cursorParcours.getColumnIndex("_id"));

                // getParcoursFromDBId performs a separate query for each matching row.
                Parcours parcours = Parcours.ParcoursM.getParcoursFromDBId(context, parcoursId);

                parcours.updateParcoursProgress(context);
            }

            cursorParcours.close();
        }
    }

    /**
     * Adds number, which may be negative, to the favorites count: 3 with number -1 becomes 2. It
     * writes the new count to this row and then passes the same delta on to the parent parcours.
     */
    public void updateMatiereNbFavorites(Context context, int number) {
        Integer nbFavorites = Integer.valueOf(this.mNbFavorites);
        nbFavorites += number;

        this.mNbFavorites = nbFavorites;

        // mise à jour du nombre de favoris
        ContentValues values = new ContentValues();
        values.put(Matiere.Matieres.MATIERES_NB_FAVORITES, this.mNbFavorites);
        context.getContentResolver().update(Matiere.Matieres.CONTENT_URI, values, Matiere.Matieres.MATIERES_DB_INDEX + " = ?", new String[]{this.mDbId});

        // mise à jour du nombre de favoris du parcours parent
        Cursor cursorParcours = context.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, "_id = ?",
                new String[] {this.mParcoursId}, null);

        if(cursorParcours != null) {
            while(cursorParcours.moveToNext())
            {
                String parcoursId = cursorParcours.getString(cursorParcours.getColumnIndex("_id"));

                Parcours parcours = Parcours.ParcoursM.getParcoursFromDBId(context, parcoursId);

                // The parcours receives the delta, not the new total.
                parcours.updateParcoursNbFavorites(context, number);
            }

            cursorParcours.close();
        }
    }

    /**
     * Builds a full row, including _id from mDbId, so inserting a matiere that was read back from
     * the table carries its existing _id.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(Matieres.MATIERES_DB_INDEX, this.mDbId);
        values.put(Matieres.MATIERES_ID, this.mId);
        values.put(Matieres.MATIERES_PARCOURS_ID, this.mParcoursId);
        values.put(Matieres.MATIERES_CODE, this.mCode);
        values.put(Matieres.MATIERES_TITLE, this.mTitle);
        values.put(Matieres.MATIERES_DURATION, this.mDuration);
        values.put(Matieres.MATIERES_URL_IMG, this.mUrlImg);
        values.put(Matieres.MATIERES_NUMBER_OF_MODULES, this.mNumberOfModules);
        values.put(Matieres.MATIERES_BEGINING, this.mBeginingDate);
        values.put(Matieres.MATIERES_OPENED, this.mOpened);
        values.put(Matieres.MATIERES_OPTIONAL, this.mIsOptional);
        values.put(Matieres.MATIERES_AUTHOR, this.mAuthor);
        values.put(Matieres.MATIERES_VERSION, this.mVersion);
        values.put(Matieres.MATIERES_ORDER, this.mOrder);
        values.put(Matieres.MATIERES_PARCOURS_ORDER, this.mParcoursOrder);
        values.put(Matieres.MATIERES_PROGRESS, this.mProgress);
        values.put(Matieres.MATIERES_NB_FAVORITES, this.mNbFavorites);
        values.put(Matieres.MATIERES_DESCRIPTION, this.mDescription);

        return values;
    }
}
