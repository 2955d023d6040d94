/*
 * Backs every content URI of the app with one SQLite database whose tables are listed in TABLES,
 * each built with an _id column first. tableOf turns the first path segment into a table name,
 * taking the parcours view name as an alias of table_parcours and the join name for the themes,
 * resources and documents join. Every write passes through stored, which rewrites Boolean values
 * as text, and insert and bulkInsert go through upsert. Each write then notifies its URI and the
 * view or join URIs that read the same table.
 */
package com.draledex.lib.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's local store: one table per path segment of content://com.draledex.ecolems.data.Provider/,
 * plus the themes → resources → documents join. Inserts of a row whose _id exists update only the
 * columns given; booleans are stored as the text "true" or "false".
 */
public class Provider extends ContentProvider {

    public static final String AUTHORITY = "com.draledex.ecolems.data.Provider";

    static final String TABLE_THEMES_RES_DOCS = "table_themes_res_docs";
    private static final String VIEW_PARCOURS = "projection_parcours_view";
    /**
     * The LEFT JOINs keep a theme with no resources, and a resource with no documents, as one row
     * whose joined columns are null.
     */
    private static final String JOIN_THEMES_RES_DOCS =
            "table_themes themes"
                    + " LEFT JOIN table_resources resources ON resources.resource_theme_id = themes._id"
                    + " LEFT JOIN table_documents docs ON docs.dow_ressource_id = resources._id";
    private static final String JOIN_ORDER = "themes._id ASC, resources.resource_category_code ASC, resources.resource_order ASC, resources._id ASC, docs._id ASC";
    /** The resources' _id is "<parcours _id>_<resource id>". */
    private static final String TEXT_ID_TABLE = "table_resources";
    /**
     * A write to any of these tables must also refresh cursors opened on the join URI.
     */
    private static final List<String> JOINED_TABLES = Arrays.asList("table_themes", "table_resources", "table_documents");

    private static final String[][] TABLES = {
            {"table_users", "user_pseudo TEXT, user_is_interne INTEGER, user_from_messenger INTEGER, user_url_img TEXT, user_url_img_cover TEXT, user_type_id INTEGER, user_type_code TEXT, user_promotions_ids TEXT"},
            {"table_promotions", "promo_id INTEGER, promo_name TEXT, promo_parcours_name TEXT, promo_code_parcours TEXT, promo_session TEXT"},
            {"table_parcours", "parcours_champ_1 TEXT, parcours_champ_2 INTEGER, parcours_code TEXT, parcours_title TEXT, parcours_xml_file TEXT, parcours_url_img TEXT, parcours_beginning_date INTEGER, parcours_ending_date INTEGER, parcours_demo TEXT, parcours_number_matieres INTEGER, parcours_number_modules INTEGER, parcours_completion INTEGER, parcours_promo TEXT, parcours_promo_id TEXT, parcours_nb_fav INTEGER, parcours_forum_enabled TEXT"},
            {"table_matieres", "matiere_id TEXT, matiere_parcours_id INTEGER, matiere_code TEXT, matiere_title TEXT, matiere_duration REAL, matiere_color TEXT, matiere_url_img TEXT, matiere_nbr_modules INTEGER, matiere_completion INTEGER, matiere_begining INTEGER, matiere_champ_1 INTEGER, matiere_champ_3 TEXT, matiere_opened TEXT, matiere_optional TEXT, matiere_author TEXT, matiere_version TEXT, matiere_order INTEGER, matiere_progress INTEGER, matiere_nb_fav INTEGER, matiere_description TEXT"},
            {"table_modules", "module_id TEXT, module_title TEXT, module_code TEXT, module_matiere_id INTEGER, module_matiere_name TEXT, module_duration TEXT, module_completion INTEGER, module_nb_fav INTEGER, module_description TEXT, module_url_img TEXT, module_nbr_themes INTEGER, module_resource_count INTEGER, module_begining_date INTEGER, module_ending_date INTEGER, module_order INTEGER, module_version TEXT, module_champ_1 INTEGER, module_champ_3 TEXT, module_auteur TEXT"},
            {"table_themes", "theme_id TEXT, theme_code TEXT, theme_title TEXT, theme_module_id INTEGER, theme_duration TEXT, theme_version TEXT, theme_completion INTEGER, theme_url_img TEXT, theme_number_docs INTEGER, theme_order INTEGER, theme_goal TEXT, theme_champ_1 INTEGER, theme_author TEXT, theme_nb_fav INTEGER, theme_champ_3 TEXT, theme_objectifs TEXT"},
            {"table_resources", "resource_id TEXT, resource_theme_id INTEGER, resource_code TEXT, resource_title TEXT, resource_version TEXT, resource_category_code TEXT, resource_order INTEGER, ressources_champ_1 TEXT, ressources_completion INTEGER, ressources_last_open INTEGER, ressources_champ_2 TEXT, ressources_duration INTEGER, ressources_difficulty INTEGER, ressources_priority TEXT, ressources_average_rating TEXT, ressources_user_rating INTEGER, ressources_favorited INTEGER, ressources_unique_id TEXT"},
            {"table_documents", "dow_id TEXT, dow_ressource_id TEXT, dow_name TEXT, dow_type TEXT, dow_url TEXT, dow_file_path TEXT, dow_downloaded TEXT, dow_status INTEGER DEFAULT 1, dow_progress INTEGER DEFAULT 0, dow_attempt INTEGER DEFAULT 0, dow_last_score TEXT DEFAULT '', dow_date_last_try TEXT DEFAULT '', dow_jwp_poster_url TEXT DEFAULT '', dow_jwp_resource_id TEXT DEFAULT '', dow_jwp_media_type_value INTEGER DEFAULT 0, dow_jwp_video_height INTEGER DEFAULT 0"},
            {"table_evaluations_res_obj", "evaluation_res_obj_id INTEGER, evaluation_res_obj_filename TEXT, evaluation_res_obj_ordre INTEGER, evaluation_res_obj_title TEXT, evaluation_res_obj_code TEXT, evaluation_res_obj_mark INTEGER, evaluation_res_obj_trace_debut TEXT, evaluation_res_obj_trace_end TEXT, evaluation_res_obj_motif_rejet TEXT, evaluation_res_obj_file_url TEXT"},
            {"table_messages", "msg_id TEXT, msg_sender_id TEXT, msg_url_photo_sender TEXT, msg_conv_id TEXT, msg_content TEXT, msg_date INTEGER, msg_attached_doc TEXT"},
            {"table_conversations", "conv_id TEXT, conv_subject TEXT, conv_users_pseudo TEXT, conv_user_id TEXT, conv_date INTEGER, conv_last_msg_read INTEGER, url_img TEXT"},
            {"table_notifications", "notif_id TEXT, notif_type TEXT, notif_date INTEGER, notif_target_id TEXT, notif_read TEXT, notif_message TEXT, notif_titre TEXT, notif_sender_id TEXT"},
    };

    /**
     * Set by onCreate. The static rawQuery and every override rely on it being set first.
     */
    private static DatabaseHelper sHelper;

    /**
     * Runs a read-only SQL statement on the store, with its ? bound to the arguments; the caller
     * closes the cursor.
     */
    public static Cursor rawQuery(String sql, String... selectionArgs) {
        // Unlike query, it uses no URI, so the cursor gets no notification URI and does not
        // refresh on changes.
        return sHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public boolean onCreate() {
        sHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        // Only the first segment is read, so ".../table_documents/5" still means the whole table
        // and the selection alone picks the rows. A URI with no path gives an empty name, which
        // matches nothing and reaches the exception.
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        // The view name is an alias: queries and writes on it act on table_parcours.
        if (VIEW_PARCOURS.equals(table))
            return "table_parcours";
        for (String[] known : TABLES) {
            if (known[0].equals(table))
                return table;
        }
        if (TABLE_THEMES_RES_DOCS.equals(table))
            return table;
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String order = sortOrder;
        if (TABLE_THEMES_RES_DOCS.equals(table)) {
            // Rows stay grouped by theme, then by resource, after the caller's own order.
            builder.setTables(JOIN_THEMES_RES_DOCS);
            // For example, the sort order "theme_order ASC" becomes "theme_order ASC, themes._id
            // ASC, resources.resource_category_code ASC, …". With no sort order, JOIN_ORDER is
            // used alone.
            order = sortOrder == null || sortOrder.isEmpty() ? JOIN_ORDER : sortOrder + ", " + JOIN_ORDER;
        } else {
            builder.setTables(table);
        }
        Cursor cursor = builder.query(sHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, order);
        // Lets loaders reload when notifyChange later fires for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The parcours view URI reports table_parcours, because tableOf resolves the alias first.
        return "vnd.android.cursor.dir/vnd.jwei512." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id = upsert(sHelper.getWritableDatabase(), table, values);
        notifyChange(uri, table);
        // The appended id is the SQLite rowid returned by upsert. For table_resources, whose _id
        // is text, the rowid is not the _id.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = tableOf(uri);
        SQLiteDatabase db = sHelper.getWritableDatabase();
        // All rows share one transaction. If any upsert throws, setTransactionSuccessful is
        // skipped, endTransaction rolls every row back and no change is notified.
        db.beginTransaction();
        try {
            for (ContentValues row : values)
                upsert(db, table, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri, table);
        // Counts the rows given, not the rows changed. An existing row that was updated counts the
        // same as a new one.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        // update also goes through stored, so Booleans written by update and by insert are stored
        // the same way.
        int count = sHelper.getWritableDatabase().update(table, stored(values), selection, selectionArgs);
        notifyChange(uri, table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count = sHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange(uri, table);
        return count;
    }

    private static long upsert(SQLiteDatabase db, String table, ContentValues values) {
        ContentValues row = stored(values);
        String id = row.getAsString("_id");
        if (id != null) {
            // With CONFLICT_IGNORE, an _id that is already present makes the insert return -1
            // instead of throwing, which lets the next step update that row.
            long inserted = db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
            if (inserted != -1)
                return inserted;
            // Only the columns in row change, and the other columns of the existing row keep their
            // values. For example, if _id 5 exists, the values {_id 5, conv_subject "x"} update
            // just conv_subject and return rowid 5.
            db.update(table, row, "_id = ?", new String[]{id});
            // The rowid is read back because update returns a count, not an id.
            return DatabaseUtils.longForQuery(db, "SELECT rowid FROM " + table + " WHERE _id = ?", new String[]{id});
        }
        // The key may be present with a null value. Removing it lets SQLite assign the next
        // autoincrement _id.
        row.remove("_id");
        return db.insertOrThrow(table, null, row);
    }

    /** A copy with booleans as "true"/"false", the text that the readers parse. */
    private static ContentValues stored(ContentValues values) {
        // Works on a copy, so the caller's ContentValues keeps its Boolean values.
        ContentValues row = new ContentValues(values);
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (entry.getValue() instanceof Boolean)
                row.put(entry.getKey(), entry.getValue().toString());
        }
        return row;
    }

    private void notifyChange(Uri uri, String table) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        if ("table_parcours".equals(table))
            context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + VIEW_PARCOURS), null);
        if (JOINED_TABLES.contains(table))
            context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + TABLE_THEMES_RES_DOCS), null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String NAME = "lms.db";
        /**
         * Raising this number runs onUpgrade on databases already installed.
         */
        private static final int VERSION = 2;

        DatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table gets _id first, as TEXT PRIMARY KEY for table_resources and as INTEGER
            // PRIMARY KEY AUTOINCREMENT for all the others, then its own columns.
            for (String[] table : TABLES)
                db.execSQL("CREATE TABLE " + table[0] + " (_id " + (TEXT_ID_TABLE.equals(table[0]) ? "TEXT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT") + ", " + table[1] + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: every table in TABLES is dropped and rebuilt empty, so all
            // locally stored rows are lost.
            for (String[] table : TABLES)
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            onCreate(db);
        }
    }
}
