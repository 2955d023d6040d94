/*
 * Represents one row of a content-provider resources table and converts it to ContentValues for
 * writes and back from a Cursor for reads. The nested Resources class holds the table URI, column
 * names and query, loader, insert, update and delete helpers, while the outer static lookups wrap
 * them and can fall back to a retry helper. Loading a resource "with child" also reads its
 * downloadable documents, and from them initDocumentsViewType derives mType. Progress and
 * favourite changes write the row first, then push an aggregate value up to the parent Theme.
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
import androidx.loader.content.Loader;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Resource implements Serializable
{
	/**
	 * Possible values of mType, which only initDocumentsViewType assigns; a resource whose
	 * documents match no rule keeps VIEW_TYPE_UNHANDLED.
	 */
	public static final int VIEW_TYPE_UNHANDLED             =  -1;
	public static final int VIEW_TYPE_OPALE                 =   0;
	public static final int VIEW_TYPE_PDF                   =   1;
	public static final int VIEW_TYPE_EPUB                  =   2;
	public static final int VIEW_TYPE_QUIZ                  =   3;
	public static final int VIEW_TYPE_CP                    =   4;
	public static final int VIEW_TYPE_SCHOLARVOX            =   5;
	public static final int VIEW_TYPE_ROSETTA               =   6;
	public static final int VIEW_TYPE_VIDEO                 =   7;
	public static final int VIEW_TYPE_RICHMEDIA             =   8;
	public static final int VIEW_TYPE_VIMEO                 =   9;
	public static final int VIEW_TYPE_EVALUATION            =  10;
	public static final int VIEW_TYPE_SCORM                 =  11;
	public static final int VIEW_TYPE_JWPLAYER                 =  12;

	/**
	 * Column label, quotes included, that joined queries put just before the resource's own _id;
	 * buildFromCursorWithDelimiter finds that _id by the label's index.
	 */
	public static final String DELIMITER_RES = "\"DELIMITER\"";


	public String      mId             = "";
	public String      mThemeId        = "";
	public String      mCode           = "";
	public String      mTitle          = "";
	public String      mDescription    = "";
	public int         mOrder          = 0;
	public int         mProgress       = 0;
	/**
	 * No default, so it stays null until read from a cursor; getContentValues writes it as the _ID
	 * value.
	 */
	public String      mDbId;
	private String      mVersion        = "";
	public String      mCategoryCode   = "";
	public long        mLastOpenDate   = 0;
	/**
	 * Not stored by getContentValues and not read by buildFromCursor, so it holds the default
	 * until initDocumentsViewType runs.
	 */
	public int         mType           = VIEW_TYPE_UNHANDLED;
	public String      mVersionId      = "";
	public int         mDuration;
	public int         mDifficulty;
	public String      mPriority;
	public String      mAverageRating;
	/**
	 * Boxed so that a NULL rating column can stay null instead of becoming 0.
	 */
	public Integer     mUserRating;
	public boolean     mIsFavorited;
	/**
	 * Not a table column; filled only by buildResourceDocumentsList, which appends to it.
	 */
	public ArrayList<DownloadableDocument> mDocumentsList = new ArrayList<>();
	public String mUniqueId = "";

	/**
	 * Maps every persisted field, _ID included, to its column; mType and mDocumentsList are not
	 * written.
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();

		values.put(Resources._ID                    , mDbId);
		values.put(Resources.RESOURCES_ID           , mId);
		values.put(Resources.RESOURCES_THEME_ID     , mThemeId);
		values.put(Resources.RESOURCES_CODE         , mCode);
		values.put(Resources.RESOURCES_TITLE        , mTitle);
		values.put(Resources.RESOURCES_VERSION      , mVersion);
		values.put(Resources.RESOURCES_CATEGORY_CODE, mCategoryCode);
		values.put(Resources.RESOURCES_ORDER        , mOrder);
		values.put(Resources.RESOURCES_LAST_OPEN    , mLastOpenDate);
		values.put(Resources.RESOURCES_DESCRIPTION  , mDescription);
		values.put(Resources.RESOURCES_PROGRESS     , mProgress);
		values.put(Resources.RESOURCES_VERSION_ID   , mVersionId);
		values.put(Resources.RESOURCES_DURATION   , mDuration);
		values.put(Resources.RESOURCES_DIFFICULTY   , mDifficulty);
		values.put(Resources.RESOURCES_PRIORITY   , mPriority);
		values.put(Resources.RESOURCES_AVERAGE_RATING   , mAverageRating);
		values.put(Resources.RESOURCES_USER_RATING   , mUserRating);
		// Stored as 1 or 0 because buildFromCursor treats only 1 as favourited.
		values.put(Resources.RESOURCES_FAVORITED   , mIsFavorited ? 1 : 0);
		values.put(Resources.RESOURCES_UNIQUE_ID, mUniqueId);

		return values;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * mIsFavorited must already hold the new state, because both the stored flag and the +1 or -1
	 * sent to the theme's favourite count come from it.
	 */
	public void updateFav(Context context) {
		Log.e("myTag", "Start update");

		// Example: a theme with 3 favourites and mIsFavorited true gives
		// updateNbFavorites(context, 4, 1); with mIsFavorited false it gives (context, 2, -1).
		final int numberOfUpdate = mIsFavorited ? 1 : -1;

		ContentValues values = new ContentValues();
		values.put(Resources.RESOURCES_FAVORITED, mIsFavorited ? 1 : 0);
		// The row is matched by its _ID (mDbId), and the single placeholder in IN (?) matches
		// exactly that one id.
		context.getContentResolver().update(
				Resources.CONTENT_URI,
				values,
				Resources._ID + " IN (?)",
				new String[] {mDbId});

		// If no theme is found for mThemeId, the flag is still saved but no favourite count
		// changes.
		Theme theme = Theme.Themes.getThemeFromIdWithoutResources(context.getContentResolver(), mThemeId, false);

		if(theme != null) {
			theme.updateNbFavorites(context, Integer.valueOf(theme.mNbFavorites) + numberOfUpdate, numberOfUpdate);
		}
	}

	/**
	 * Writes only the two rating columns on the row whose _ID is resource.mDbId; a null
	 * mUserRating stores NULL.
	 */
	public static void updateRating(ContentResolver contentResolver, Resource resource) {
		ContentValues values = new ContentValues();
		values.put(Resources.RESOURCES_AVERAGE_RATING, resource.mAverageRating);
		values.put(Resources.RESOURCES_USER_RATING, resource.mUserRating);
		contentResolver.update(Resources.CONTENT_URI, values, Resources._ID + " IN (?)", new String[] {resource.mDbId});
	}

	// status: 0 = not started, 1 = in progress, 2 = completed; the theme progress is the average of its resources
	public void updateProgress(Context context, int status) {
		// Any other status leaves mProgress as it was, but that value is still written below.
		switch (status) {
			case 0:
				mProgress = 0;
				break;
			case 1:
				mProgress = 50;
				break;
			case 2:
				mProgress = 100;
				break;
		}

		ContentValues values = new ContentValues();
		values.put(Resources.RESOURCES_PROGRESS, mProgress);
		// Unlike updateFav, this matches on RESOURCES_ID (mId), so every row sharing that resource
		// id gets the new progress.
		context.getContentResolver().update(
				Resources.CONTENT_URI,
				values,
				Resources.RESOURCES_ID + " = ?",
				new String[] {mId});

		Theme theme = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, false);

		if(theme != null) {
			// Re-reads all resources under the theme, so the stored value written just above is
			// included in the average.
			Cursor cursor = Resources.getCursorFromParent(context.getContentResolver(), theme.mDbId);
			// moveToFirst succeeding guarantees count is at least 1 below, so the division cannot
			// be by zero; with no rows the theme is left unchanged.
			if(cursor != null && cursor.moveToFirst()) {
				int count = 0;
				int totalProgress = 0;
				do {
					count++;
					// Progress is read as a string and parsed. Example: rows at 50, 100 and 100
					// give 250 / 3 = 83, since integer division truncates.
					totalProgress += Integer.valueOf(cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_PROGRESS)));
				} while(cursor.moveToNext());
				cursor.close();
				theme.updateProgress(context, totalProgress / count);
			}
		}
	}

	/**
	 * Table contract: content URI, MIME type and column names, plus static helpers that build
	 * queries and loaders against CONTENT_URI.
	 */
	public static final class Resources implements BaseColumns
	{
		public static final Uri    CONTENT_URI             = Uri.parse("content://com.draledex.ecolems.data.Provider/table_resources");
		public static final String CONTENT_TYPE            = "vnd.android.cursor.dir/vnd.jwei512.resources";
		/**
		 * Same string as BaseColumns._ID, so RESOURCES_DB_INDEX and _ID are used interchangeably
		 * for the row key.
		 */
		public static final String RESOURCES_DB_INDEX      = "_id";
		public static final String RESOURCES_ID            = "resource_id";
		public static final String RESOURCES_THEME_ID	   = "resource_theme_id";
		public static final String RESOURCES_CODE          = "resource_code";
		public static final String RESOURCES_TITLE         = "resource_title";
		public static final String RESOURCES_VERSION       = "resource_version";
		public static final String RESOURCES_CATEGORY_CODE = "resource_category_code";
		public static final String RESOURCES_ORDER         = "resource_order";
		public static final String RESOURCES_DESCRIPTION   = "ressources_champ_1";
		public static final String RESOURCES_PROGRESS      = "ressources_completion";
		public static final String RESOURCES_LAST_OPEN     = "ressources_last_open";
		public static final String RESOURCES_VERSION_ID    = "ressources_champ_2";
		public static final String RESOURCES_DURATION = "ressources_duration";
		public static final String RESOURCES_DIFFICULTY = "ressources_difficulty";
		public static final String RESOURCES_PRIORITY = "ressources_priority";
		public static final String RESOURCES_AVERAGE_RATING = "ressources_average_rating";
		public static final String RESOURCES_USER_RATING = "ressources_user_rating";
		public static final String RESOURCES_FAVORITED = "ressources_favorited";
		public static final String RESOURCES_UNIQUE_ID = "ressources_unique_id";

		/**
		 * Private so the holder of constants and static helpers is never instantiated.
		 */
		private Resources() { }

		/**
		 * Inserts every column from getContentValues, including _ID taken from mDbId.
		 */
		public static void saveResourceInDb(ContentResolver cR, Resource resourceToSave)
		{
			cR.insert(CONTENT_URI, resourceToSave.getContentValues());
		}

		/**
		 * Overwrites every column on the row whose _id equals mDbId, not only the changed fields.
		 */
		public static void updateResourceInDb(ContentResolver cR, Resource resourceToUpdate)
		{
			cR.update(CONTENT_URI, resourceToUpdate.getContentValues(), RESOURCES_DB_INDEX + " =?", new String[]{resourceToUpdate.mDbId});
		}

		/**
		 * Selects rows whose theme-id column equals the argument, ordered by category code and
		 * then by order; the caller must close the returned cursor.
		 */
		public static Cursor getCursorFromParent(ContentResolver cR, String parentDbId)
		{
			return cR.query(
					CONTENT_URI,
					null,
					RESOURCES_THEME_ID + "=?",
					new String[]{parentDbId},
					RESOURCES_CATEGORY_CODE + " ASC,"+RESOURCES_ORDER+" ASC",
					null);
		}

		/**
		 * Filters on RESOURCES_ID, not the _id key; rows come back in provider order with no sort.
		 */
		public static Cursor getCursorFromId(ContentResolver cR, String resourceId)
		{
			return cR.query(
					CONTENT_URI,
					null,
					RESOURCES_ID + "=?",
					new String[]{resourceId},
					null,
					null);
		}

		/**
		 * Filters on the _id key, which names at most one row.
		 */
		public static Cursor getCursorFromDbId(ContentResolver cR, String resourceDbId)
		{
			return cR.query(
					CONTENT_URI,
					null,
					RESOURCES_DB_INDEX + "=?",
					new String[]{resourceDbId},
					null,
					null);

		}

		/**
		 * Passes the caller's projection and selection through unchanged, with no sort order.
		 */
		public static CursorLoader getResourcesCursorLoader(Context context, String[] projection, String selection, String[] selectionArgs) {
			return new CursorLoader(context, CONTENT_URI, projection, selection, selectionArgs, null);
		}


		/**
		 * The "" + concatenation turns a null id into the text "null", not a null argument.
		 */
		public static CursorLoader getCursorLoaderForResourceDbId(Context context, String resourceDbId)
		{
			return new CursorLoader(
					context,
					CONTENT_URI,
					null,
					RESOURCES_DB_INDEX + " =? ",
					new String[] {"" + resourceDbId},
					null);
		}

		/**
		 * Same as the loader above, but it filters on RESOURCES_ID and is typed as Loader<Cursor>.
		 */
		public static Loader<Cursor> getCursorLoaderForResourceId(Context context, String resourceId)
		{
			return new CursorLoader(
					context,
					CONTENT_URI,
					null,
					RESOURCES_ID + " =? ",
					new String[] {"" + resourceId},
					null);
		}

		/**
		 * Sort defaults to title ascending when sortOrder is null or empty. A non-empty parentDbId
		 * replaces select and selectArgs with a theme filter; otherwise the caller's selection is
		 * used as given.
		 */
		public static CursorLoader getResourceCursorLoaderFromParent(Context context, String[] projection, String select, String[] selectArgs, String parentDbId, String sortOrder) {
			String order = sortOrder == null || sortOrder.isEmpty() ? RESOURCES_TITLE + " ASC" : sortOrder;
			if (parentDbId != null && !parentDbId.isEmpty()) {
				String where = RESOURCES_THEME_ID + "=?";
				String[] whereArgs = new String[]{parentDbId};
				return new CursorLoader(
						context,
						CONTENT_URI,
						projection,
						where,
						whereArgs,
						order);
			} else {
				return new CursorLoader(context, CONTENT_URI, projection, select, selectArgs, order);
			}
		}

		/**
		 * Deletes by _id; as in the loaders, a null id becomes the text "null".
		 */
		public static void deleteResourceFromDb(ContentResolver cR, String resourceDbId)
		{
			cR.delete(CONTENT_URI, RESOURCES_DB_INDEX + " = ?", new String[]{"" + resourceDbId});
		}

		/**
		 * Builds one ContentValues per resource in list order and sends them in a single
		 * bulkInsert call; an empty list sends an empty array.
		 */
		public static void bulkInsert(Context context, ArrayList<Resource> resourceList)
		{
			ContentValues[] values = new ContentValues[resourceList.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = resourceList.get(i).getContentValues();
			}
			context.getContentResolver().bulkInsert(Resources.CONTENT_URI, values);
		}

		/**
		 * The cursor must already be on the wanted row. This reads that row, then runs a separate
		 * documents query that also sets mType.
		 */
		public static Resource buildFromCursorWithChild(ContentResolver cR, Cursor cursor)
		{
			Resource resource = Resource.buildFromCursor(cursor);
			buildResourceDocumentsList(cR, resource);
			return resource;
		}
	}

	/**
	 * A null id throws NullPointerException from isEmpty, and an empty one throws
	 * RuntimeException. Only the first matching row is used, and the cursor is closed on every
	 * path.
	 */
	public static Resource getResourceWithDbId(ContentResolver cR, String resourceDbId, boolean experimental)
	{
		if(resourceDbId.isEmpty())
			throw new RuntimeException("Resource - getResourceWithDbId() : resourceId cannot be empty");

		Cursor cursor = cR.query(
				Resources.CONTENT_URI,
				null,
				Resources._ID + " =? ",
				new String[]{resourceDbId},
				null);

		Resource res = null;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			try
			{
				// finally closes the cursor even if buildFromCursor throws.
				res = buildFromCursor(cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		else if(cursor != null)
		{
			cursor.close();
		}

		// The retry helper is called only when nothing was found and experimental is set; it
		// receives this method as a reference.
		if(res == null && experimental)
			res = UtilsKt.checkAndRetryGetDataFromDb(cR, resourceDbId, Resource::getResourceWithDbId, 20);

		return res;
	}

	/**
	 * Same flow as getResourceWithDbId but keyed on RESOURCES_ID; if several rows share the id,
	 * the first in provider order is returned.
	 */
	public static Resource getResourceWithId(ContentResolver cR, String resourceId, boolean experimental)
	{
		if(resourceId.isEmpty())
			throw new RuntimeException("Resource - getResourceWithId() : resourceId cannot be empty");

		Cursor cursor = cR.query(
				Resources.CONTENT_URI,
				null,
				Resources.RESOURCES_ID + " =? ",
				new String[]{resourceId},
				null);

		Resource res = null;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			try
			{
				res = buildFromCursor(cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		else if(cursor != null)
		{
			cursor.close();
		}

		if(res == null && experimental)
			res = UtilsKt.checkAndRetryGetDataFromDb(cR, resourceId, Resource::getResourceWithId, 20);

		return res;
	}

	/**
	 * Like getResourceWithId, but the result also has its document list loaded and its view type
	 * derived.
	 */
	public static Resource getResourceByIdWithChild(ContentResolver cR, String resourceId, boolean experimental)
	{
		if(resourceId.isEmpty())
			throw new RuntimeException("Resource - getResourceByIdWithChild() : resourceId cannot be empty");

		Resource res = null;

		Cursor cursor = cR.query(
				Resources.CONTENT_URI,
				null,
				Resources.RESOURCES_ID + " =? ",
				new String[]{resourceId},
				null);

		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		{
			try
			{
				res = Resources.buildFromCursorWithChild(cR, cursor);
			}
			finally
			{
				cursor.close();
			}
		}
		else if(cursor != null)
		{
			cursor.close();
		}

		if(res == null && experimental)
			res = UtilsKt.checkAndRetryGetDataFromDb(cR, resourceId, Resource::getResourceByIdWithChild, 20);

		return res;
	}

	/**
	 * Reads the cursor's current row by column name. The result has an empty document list and
	 * mType left at VIEW_TYPE_UNHANDLED.
	 */
	public static Resource buildFromCursor(Cursor cursor)
	{
		Resource resource         = new Resource();

		resource.mDbId            = cursor.getString(cursor.getColumnIndex(Resources._ID));
		resource.mId              = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_ID));
		resource.mThemeId         = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_THEME_ID));
		resource.mCode            = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_CODE));
		resource.mTitle           = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_TITLE));
		resource.mDescription     = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_DESCRIPTION));
		resource.mVersion         = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_VERSION));
		resource.mCategoryCode    = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_CATEGORY_CODE));
		resource.mOrder           = cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_ORDER));
		resource.mLastOpenDate    = cursor.getLong(cursor.getColumnIndex(Resources.RESOURCES_LAST_OPEN));
		resource.mProgress        = cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_PROGRESS));
		resource.mVersionId       = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_VERSION_ID));
		resource.mDuration	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_DURATION));
		resource.mDifficulty	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_DIFFICULTY));
		resource.mPriority	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_PRIORITY));
		resource.mAverageRating	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_AVERAGE_RATING));
		// isNull is checked first because getInt would turn a NULL rating into 0.
		resource.mUserRating	= cursor.isNull(cursor.getColumnIndex(Resources.RESOURCES_USER_RATING)) ? null : cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_USER_RATING));
		resource.mIsFavorited	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_FAVORITED)) == 1;
		resource.mUniqueId	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_UNIQUE_ID));


		return resource;
	}

	// In joined queries the resource's _id is the column right after the delimiter column
	public static Resource buildFromCursorWithDelimiter(Cursor cursor)
	{
		// A null in that _id column means the joined row holds no resource, so null is returned;
		// the other fields are still found by name.
		String test = cursor.getString(cursor.getColumnIndex(DELIMITER_RES) + 1);
		if(test == null)
			return null;
		Resource resource         = new Resource();

		resource.mDbId            = cursor.getString(cursor.getColumnIndex(DELIMITER_RES) + 1);
		resource.mId              = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_ID));
		resource.mThemeId         = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_THEME_ID));
		resource.mCode            = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_CODE));
		resource.mTitle           = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_TITLE));
		resource.mDescription     = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_DESCRIPTION));
		resource.mVersion         = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_VERSION));
		resource.mCategoryCode    = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_CATEGORY_CODE));
		resource.mOrder           = cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_ORDER));
		resource.mLastOpenDate    = cursor.getLong(cursor.getColumnIndex(Resources.RESOURCES_LAST_OPEN));
		resource.mProgress        = cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_PROGRESS));
		resource.mVersionId       = cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_VERSION_ID));
		resource.mDuration	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_DURATION));
		resource.mDifficulty	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_DIFFICULTY));
		resource.mPriority	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_PRIORITY));
		resource.mAverageRating	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_AVERAGE_RATING));
		resource.mUserRating	= cursor.isNull(cursor.getColumnIndex(Resources.RESOURCES_USER_RATING)) ? null : cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_USER_RATING));
		resource.mIsFavorited	= cursor.getInt(cursor.getColumnIndex(Resources.RESOURCES_FAVORITED)) == 1;
		resource.mUniqueId	= cursor.getString(cursor.getColumnIndex(Resources.RESOURCES_UNIQUE_ID));

		return resource;
	}

	/**
	 * Appends rows without clearing mDocumentsList, so a second call on the same object duplicates
	 * documents. mType is derived only after every document has been added.
	 */
	public static void buildResourceDocumentsList(ContentResolver cR, Resource resource)
	{
		Cursor cursor = DownloadableDocument.DownloadableDocuments.getCursorFromParent(cR, resource.mDbId);
		DownloadableDocument.Builder docBuilder = new DownloadableDocumentBuilder();

		if(cursor.moveToFirst())
		{
			do
			{
				// One builder is reused, and each row is read from the cursor's current position
				// before advancing.
				DownloadableDocument dProv = docBuilder.cursor(cursor).build();
				resource.mDocumentsList.add(dProv);
			}
			while(cursor.moveToNext());
		}

		cursor.close();

		resource.initDocumentsViewType();
	}

	/**
	 * Walks resource, then theme, then module, then matiere; true when either the resource code or
	 * the matiere code contains "annale", ignoring case.
	 */
	public boolean isAnnale(Context context) {
		Theme theme = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, true);
		Module module = Module.Modules.getModuleFromId(context, theme.mModuleId);
		Matiere matiere = Matiere.Matieres.getMatiereFromId(context, module.mMatiereId);

		return mCode.toLowerCase().contains("annale") || matiere.mCode.toLowerCase().contains("annale");
	}

	/**
	 * Follows the same chain one step further, to the parcours found by the matiere's parcours id,
	 * and returns that parcours' forum flag.
	 */
	public boolean isForumEnabled(Context context) {
		Theme theme = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, true);
		Module module = Module.Modules.getModuleFromId(context, theme.mModuleId);
		Matiere matiere = Matiere.Matieres.getMatiereFromId(context, module.mMatiereId);
		Parcours parcours = Parcours.ParcoursM.getParcoursFromDBId(context, matiere.mParcoursId);
		return parcours.mForumEnabled;
	}

	/**
	 * A null selection deletes every row in the table.
	 */
	public static void clearTable(Context context) {
		context.getContentResolver().delete(Resources.CONTENT_URI, null, null);
	}

	/**
	 * Counts documents whose type is not diaporama, chapitre or quiz; with onlyDownloaded, they
	 * must also be downloaded. Example: pdf (not downloaded), quiz, video (downloaded) gives 2, or
	 * 1 with onlyDownloaded.
	 */
	public int getNumberOfDoc(boolean onlyDownloaded) {
		int numberOfDoc = 0;

		if(mDocumentsList != null) {
			numberOfDoc = mDocumentsList.size();
			for(DownloadableDocument document : mDocumentsList) {
				// Starts from the full size and subtracts each document that fails the test; the
				// ternary binds after &&, so the downloaded check applies only to the true branch.
				if(!(onlyDownloaded ? (!document.mType.equals("diaporama") && !document.mType.equals("chapitre") && !document.mType.equals("quiz")) && document.mDownloaded
						: !document.mType.equals("diaporama") && !document.mType.equals("chapitre") && !document.mType.equals("quiz")))
					numberOfDoc--;
			}
		}

		return numberOfDoc;
	}

	public boolean hasDiaporamaVideoAndChapter() {
		boolean hasDiaporama = false;
		boolean hasVideo = false;
		boolean hasChapitre = false;

		for(DownloadableDocument document : mDocumentsList) {
			if(document.mType.equals("diaporama")) {
				hasDiaporama = true;
			} else if (document.mType.equals("video")) {
				hasVideo = true;
			} else if (document.mType.equals("chapitre")) {
				hasChapitre = true;
			}
		}

		// With exactly three documents and all three types present, each type appears once; any
		// extra document makes this false.
		if(hasChapitre && hasDiaporama && hasVideo && mDocumentsList.size() == 3)
			return true;

		return false;
	}

	/**
	 * Returns on the first diaporama or quiz found; an empty list gives false.
	 */
	public boolean hasDiaporamaOrQuiz() {
		for(DownloadableDocument document : mDocumentsList) {
			if(document.mType.equals("diaporama")) {
				return true;
			} else if (document.mType.equals("quiz")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Derives mType from the category code and the document types. Branches that match nothing
	 * leave mType as it was, which is VIEW_TYPE_UNHANDLED for an object from buildFromCursor.
	 */
	private void initDocumentsViewType()
	{
		if (mDocumentsList != null){
			// Category codes are compared exactly, accents included.
			if(mCategoryCode.equals("Vidéos")) {
				mType = VIEW_TYPE_VIDEO;

				DownloadableDocument document;
				Iterator iterator = mDocumentsList.iterator();

				// The last rich-comptalia, vimeo or jwplayer document wins, but the checks below
				// override it whenever there is more than one document.
				while(iterator.hasNext()) {
					document = (DownloadableDocument) iterator.next();

					switch (document.mType) {
						case "rich-comptalia":
							mType = VIEW_TYPE_RICHMEDIA;
							break;

						case "vimeo":
							mType = VIEW_TYPE_VIMEO;
							break;
						case "jwplayer":
							mType = VIEW_TYPE_JWPLAYER;
							break;
						default:
							break;
					}
				}

				// Example: [vimeo] stays VIMEO, [vimeo, pdf] becomes CP, and the diaporama, video
				// and chapitre trio becomes VIDEO. An empty list also ends as VIDEO.
				if(hasDiaporamaVideoAndChapter())
					mType = VIEW_TYPE_VIDEO;
				else if (mDocumentsList.size() > 1)
					mType = VIEW_TYPE_CP;
			} else if (mCategoryCode.equals("Exercices")) {
				if (mDocumentsList.size() > 0) {
					DownloadableDocument doc = mDocumentsList.get(0);

					// Only the first document decides. Example: [pdf, corrige] gives CP, [quiz]
					// gives QUIZ, and [quiz, pdf] gives QUIZ because the first document is not one
					// of the CP types.
					if(mDocumentsList.size() > 1 && (doc.mType.equals("pdf") || doc.mType.equals("scholarvox") || doc.mType.equals("enonce") || doc.mType.equals("corrige"))) {
						mType = VIEW_TYPE_CP;
					} else {
						switch (doc.mType) {
							case "opale":
								mType = VIEW_TYPE_OPALE;
								break;

							case "pdf":
								mType = VIEW_TYPE_PDF;
								break;

							case "epub":
								mType = VIEW_TYPE_EPUB;
								break;

							case "scholarvox":
								mType = VIEW_TYPE_SCHOLARVOX;
								break;

							case "quiz":
								mType = VIEW_TYPE_QUIZ;
								break;

							case "Evaluations":
								mType = VIEW_TYPE_EVALUATION;
								break;

							case "scorm":
								mType = VIEW_TYPE_SCORM;
								break;
						}
					}
				}
			} else {
				if (mDocumentsList.size() > 0) {
					// For a two-document Leçons resource, any epub makes it EPUB; otherwise it is
					// PDF whatever the types are.
					if(mDocumentsList.size() == 2 && mCategoryCode.equals("Leçons")) {
						boolean hasCompLecture = false;

						for(DownloadableDocument document : mDocumentsList) {
							if(document.mType.equals("epub")) {
								hasCompLecture = true;
								mType = VIEW_TYPE_EPUB;
								break;
							}
						}

						if(!hasCompLecture)
							mType = VIEW_TYPE_PDF;
					} else {
						DownloadableDocument doc = mDocumentsList.get(0);

						switch (doc.mType) {
							case "opale":
								mType = VIEW_TYPE_OPALE;
								break;

							case "pdf":
								mType = VIEW_TYPE_PDF;
								break;

							case "epub":
								mType = VIEW_TYPE_EPUB;
								break;

							case "scholarvox":
								mType = VIEW_TYPE_SCHOLARVOX;
								break;

							case "rosettastone":
								mType = VIEW_TYPE_ROSETTA;
								break;

							case "vimeo":
								mType = VIEW_TYPE_VIMEO;
								break;

							case "qcm_eval":
								mType = VIEW_TYPE_EVALUATION;
								break;

							case "scorm":
								mType = VIEW_TYPE_SCORM;
								break;

							case "onlineformapro":
							case "zip":
							case "wearelearning":
							case "msoffice":
								mType = VIEW_TYPE_UNHANDLED;
								break;
						}
					}
				}
			}

			// Runs after every category branch, so a lone document of these types always ends as
			// VIEW_TYPE_UNHANDLED, even in Vidéos.
			if (mDocumentsList.size() == 1) {
				DownloadableDocument document = mDocumentsList.get(0);

				switch (document.mType) {
					case "onlineformapro":
					case "zip":
					case "wearelearning":
					case "msoffice":
						mType = VIEW_TYPE_UNHANDLED;
						break;
				}
			}
		}
	}
}
