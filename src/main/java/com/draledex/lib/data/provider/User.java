/*
 * Models a platform user that arrives either from JSON APIs, through Gson fields that accept
 * several alternate names, or from the local users table, and writes it back to that table through
 * a ContentProvider. Three switch methods translate between type codes, numeric type ids and
 * display labels. Two ContentValues builders turn a User into a row: a full one that carries
 * promotions and the messenger flag, and a smaller messenger-contact one always flagged as
 * messenger. The nested Users class holds the table URI, the column names, the read paths (loader,
 * single-row query, cursor mapping) and the write paths. Both bulk insert methods first load every
 * stored id to split users into new and existing rows, then send each group in its own bulkInsert
 * call.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import androidx.loader.content.CursorLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.wall.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilisateur chargé par les API et stocké dans la table des users
 */
public class User implements Serializable {

    /**
     * Empty constructor used by buildListUserFromMessengerApi and the cursor readers; fields keep
     * their declared defaults, so most strings start as "" and mPromotions as null.
     */
    public User(){}

    /**
     * Builds a user from already flat values: userType goes into mUserTypeCode rather than
     * mUserType, and promotionsIds into mListPromotionsId, so mUserType and mPromotions stay null.
     * getContentValuesForContactAll on such an object therefore takes the type code from
     * userTypeId, e.g. "3" gives FORMATEUR.
     */
    public User(int id, String pseudo, String urlProfileImg, String urlCoverImg, String userType, boolean interne, String userTypeId, String promotionsIds) {
        mId = id;
        mPseudo = pseudo;
        mUrlProfileImg = urlProfileImg;
        mUrlCoverImg = urlCoverImg;
        mUserTypeCode = userType;
        mIsInterne = interne;
        mUserTypeId = userTypeId;
        mListPromotionsId = promotionsIds;
    }

    /******************
     * Type user
     */

    public static final int USER_TYPE_PROSPECT = 1;
    /**
     * Numeric ids 1 to 6 are the values the user_type_id column holds; getIdTypeFromCode returns 0
     * for an unknown code, and 0 has no constant.
     */
    public static final int USER_TYPE_ELEVE = 2;
    public static final int USER_TYPE_FORMATEUR = 3;
    public static final int USER_TYPE_RESPONSABLE = 4;
    public static final int USER_TYPE_ADMINISTRATEUR = 5;
    public static final int USER_TYPE_SUPER_ADMIN = 6;

    private int mDbId;

    /**
     * Gets idType from code.
     *
     * @param code the code
     * @return the idType from code
     */
    private static int getIdTypeFromCode(String code) {
        // Maps an API type code to its id. BLENDED-FORMATEUR folds into USER_TYPE_ELEVE (2), so
        // getTypeCodeFromId cannot give it back and returns ELEVE for 2. Any other unknown code
        // gives 0, and a null code makes the String switch throw NullPointerException.
        return switch (code) {
            case "PROSPECT" -> USER_TYPE_PROSPECT;
            case "ELEVE", "BLENDED-FORMATEUR" -> USER_TYPE_ELEVE;
            case "FORMATEUR" -> USER_TYPE_FORMATEUR;
            case "RESPONSABLE" -> USER_TYPE_RESPONSABLE;
            case "ADMINISTRATEUR" -> USER_TYPE_ADMINISTRATEUR;
            case "SUPER-ADMINISTRATEUR" -> USER_TYPE_SUPER_ADMIN;
            default -> 0;
        };

    }

    public static String getTypeCodeFromId(int type) {
        // Inverse of getIdTypeFromCode for ids 1 to 6; any other id, including 0, yields an empty
        // string, which is then what gets stored as the type code for a row carrying that id.
        return switch (type) {
            case USER_TYPE_PROSPECT -> "PROSPECT";
            case USER_TYPE_ELEVE -> "ELEVE";
            case USER_TYPE_FORMATEUR -> "FORMATEUR";
            case USER_TYPE_RESPONSABLE -> "RESPONSABLE";
            case USER_TYPE_ADMINISTRATEUR -> "ADMINISTRATEUR";
            case USER_TYPE_SUPER_ADMIN -> "SUPER-ADMINISTRATEUR";
            default -> "";
        };
    }

    public static String getTypelibelleFromId(int type) {
        // Display label for each type id, for example 2 gives Apprenant and 1 gives Invité; ids
        // outside 1 to 6 give an empty string.
        return switch (type) {
            case USER_TYPE_PROSPECT -> "Invité";
            case USER_TYPE_ELEVE -> "Apprenant";
            case USER_TYPE_FORMATEUR -> "Formateur";
            case USER_TYPE_RESPONSABLE -> "Responsable";
            case USER_TYPE_ADMINISTRATEUR -> "Administrateur";
            case USER_TYPE_SUPER_ADMIN -> "Super Administrateur";
            default -> "";
        };
    }

    /**
     * Gets Content values pour la table des users
     *
     * @return the Content values
     */
    private ContentValues getContentValuesForContactAll() {
        // Builds the full row written for a user not yet in the table; it is the only builder that
        // fills USER_PROMOTIONS_IDS and that takes the messenger flag from mFromMessenger, which
        // the bulk methods set just before calling it.
        ContentValues values = new ContentValues();

        values.put(Users.USER_ID, mId);
        values.put(Users.USER_PSEUDO, mPseudo);
        values.put(Users.USER_URL_IMG, mUrlProfileImg);
        values.put(Users.USER_URL_IMG_COVER, mUrlCoverImg);
        String typeCode;
        // Type code priority: the code of mUserType, else the code mapped from the numeric
        // mUserTypeId, else ELEVE. A non-numeric mUserTypeId makes Integer.parseInt throw
        // NumberFormatException.
        if (mUserType != null) {
            typeCode = mUserType.mCode;
        } else if (mUserTypeId != null && !mUserTypeId.isEmpty())
            typeCode = getTypeCodeFromId(Integer.parseInt(mUserTypeId));
        else typeCode = "ELEVE";
        values.put(Users.USER_TYPE_CODE, typeCode);
        // The id column uses the opposite priority: mUserTypeId wins when present, then the id
        // mapped from mUserType, then 2. Example: mUserType code BLENDED-FORMATEUR with no
        // mUserTypeId gives code BLENDED-FORMATEUR and id 2; mUserType code FORMATEUR with
        // mUserTypeId "5" gives code FORMATEUR and id 5, so the two columns can disagree.
        int typeId = mUserType != null ? getIdTypeFromCode(mUserType.mCode) : USER_TYPE_ELEVE;
        values.put(Users.USER_TYPE_ID, mUserTypeId != null && !mUserTypeId.isEmpty()
                ? Integer.valueOf(mUserTypeId) : typeId);
        // Booleans are stored as 1 or 0; the readers rebuild them by comparing the column string
        // with "1".
        values.put(Users.USER_IS_INTERNE, mIsInterne ? 1 : 0);
        values.put(Users.USER_FROM_MESSENGER, (mFromMessenger ? 1 : 0));
        values.put(Users.USER_PROMOTIONS_IDS, UserLMS.getListPromoIdToString(mPromotions));

        return values;
    }

    /*********
     * Le nom de l'utilisateur
     */
    @Expose
    @SerializedName(value = "mName", alternate = {"promotion", "libelle"})
    public String mName;

    /*********
     * L'id de l'utilisateur
     */
    @Expose
    @SerializedName(value = "mId", alternate = {"userId", "id"})
    public int mId = 0;

    /*********
     * Le pseudo de l'utilisateur
     */
    @Expose
    @SerializedName("pseudo")
    public String mPseudo = "";

    /*********
     * Vrai si l'utilisateur est interne (officiel)
     */
    @Expose
    @SerializedName(value = "mIsInterne", alternate = {"internal", "official"})
    public boolean mIsInterne = false;

    /*********
     * Url de la photo de profil
     */
    @Expose
    @SerializedName(value = "mUrlProfileImg", alternate = {"profilePicture", "photo_profil"})
    public String mUrlProfileImg = "";

    /*********
     * Url de la photo de couverture
     */
    @Expose
    @SerializedName(value = "mUrlCoverImg", alternate = {"coverPicture", "header_profil"})
    public String mUrlCoverImg = "";

    /**
     * Type de user
     */
    @Expose
    @SerializedName("userType")
    public UserType mUserType;

    /**
     * Type id user admin
     */
    @Expose
    @SerializedName("UserTypeId")
    public Integer mUserTypeIdAdmin;

    /**
     * Liste des promotions
     */
    @Expose
    @SerializedName("promotions")
    public ArrayList<Promotion> mPromotions = null;

    /**
     * Derniere connexion
     */
    @Expose
    @SerializedName("lastConnectionDate")
    public String mLastConnection = "";

    /**
     * Dernière deconnexion
     */
    @Expose
    @SerializedName("lastDisconnectionDate")
    public String mLastDisconnection = "";

    /**
     * Présence à l'evemenent.
     */
    @Expose
    @SerializedName("attendance")
    public Boolean mEventCampusAttendance = null;

    /*****
     * String code du type de l'user.
     */
    public String mUserTypeCode;
    public String mUserTypeId;
    public String mListPromotionsId;

    /*****
     * Retourne le contenue d'un contact du messenger pour la table des users dans un ContentValues
     *
     * @param user le contact
     */
    private static ContentValues getContentValuesForMessengerContact(User user) {
        // Builds the row for a messenger contact with the same type-code and type-id rules as
        // getContentValuesForContactAll, but without the promotions column and with
        // USER_FROM_MESSENGER forced to 1 whatever the object's own flag holds.
        ContentValues values = new ContentValues();
        values.put(Users.USER_ID, user.mId);
        values.put(Users.USER_PSEUDO, user.mPseudo);
        String typeCode;
        if (user.mUserType != null) {
            typeCode = user.mUserType.mCode;
        } else if (user.mUserTypeId != null && !user.mUserTypeId.isEmpty())
            typeCode = getTypeCodeFromId(Integer.parseInt(user.mUserTypeId));
        else typeCode = "ELEVE";
        values.put(Users.USER_TYPE_CODE, typeCode);
        int typeId = user.mUserType != null ? getIdTypeFromCode(user.mUserType.mCode) : USER_TYPE_ELEVE;
        values.put(Users.USER_TYPE_ID, user.mUserTypeId != null && !user.mUserTypeId.isEmpty()
                ? Integer.valueOf(user.mUserTypeId) : typeId);
        values.put(Users.USER_IS_INTERNE, user.mIsInterne ? 1 : 0);
        values.put(Users.USER_FROM_MESSENGER, 1);
        values.put(Users.USER_URL_IMG, user.mUrlProfileImg);
        values.put(Users.USER_URL_IMG_COVER, user.mUrlCoverImg);
        return values;
    }

    /*****
     * Retourne le contenue d'une liste de contacts du messenger pour la table des users dans un tableau de ContentValues
     *
     * @param users la liste des contacts
     * @return ContentValues[]
     */
    public static ContentValues[] getContentValuesFromListUserForMessenger(List<User> users) {
        // Fills an array of the same size and order as the list, one messenger row per user; an
        // empty list gives an empty array.
        ContentValues mContentValueMessengerUsers[] = new ContentValues[users.size()];
        int i = 0;
        for (final User user : users) {
            mContentValueMessengerUsers[i] = getContentValuesForMessengerContact(user);
            i++;
        }
        return mContentValueMessengerUsers;
    }

    /*****
     * construit une liste d'users a partir d'un objet recu depuis l'API
     *
     * @param jsonResponse
     * @return ArrayList
     */
    public static ArrayList<User> buildListUserFromMessengerApi(JsonArray jsonResponse) {
        // Each element must be a JSON object with userId, pseudo, userType and official present,
        // or get returns null and the following getAs call throws. The two picture keys are
        // optional; when absent, the fields keep their empty-string defaults.
        ArrayList<User> listMessengerUsers = new ArrayList<>();

        for (final JsonElement elem : jsonResponse) {
            User user = new User();
            user.mId = elem.getAsJsonObject().get("userId").getAsInt();
            user.mPseudo = elem.getAsJsonObject().get("pseudo").getAsString();
            // The numeric type is kept as its string form in mUserTypeId, e.g. 3 becomes "3",
            // which is mapped to FORMATEUR when a row is built; mUserType stays null.
            user.mUserTypeId = String.valueOf(elem.getAsJsonObject().get("userType").getAsInt());
            user.mIsInterne = elem.getAsJsonObject().get("official").getAsBoolean();
            if (elem.getAsJsonObject().get("profilePicture") != null)
                user.mUrlProfileImg = elem.getAsJsonObject().get("profilePicture").getAsString();
            if (elem.getAsJsonObject().get("coverPicture") != null)
                user.mUrlCoverImg = elem.getAsJsonObject().get("coverPicture").getAsString();
            // Every user built here is flagged as coming from the messenger, so
            // getContentValuesForContactAll writes 1 in that column if the user is new.
            user.mFromMessenger = true;
            listMessengerUsers.add(user);
        }
        return listMessengerUsers;
    }

    /*****
     * Vrai si l'utilisateur provient du messenger
     */
    public boolean mFromMessenger;

    /*****
     * Provider de la table des users
     */
    public static final class Users implements BaseColumns {

        /**
         * Every query, bulk insert and delete in Users targets this one table URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_users");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.Users";

        /*****
         * Colonnes de la table users
         */
        public static final String
                USER_ID = "_id",
                USER_PSEUDO = "user_pseudo",
                USER_IS_INTERNE = "user_is_interne",
                USER_FROM_MESSENGER = "user_from_messenger",
                USER_URL_IMG_COVER = "user_url_img_cover",
                USER_TYPE_ID = "user_type_id",
                USER_TYPE_CODE = "user_type_code",
                USER_PROMOTIONS_IDS = "user_promotions_ids",
                USER_URL_IMG = "user_url_img";

        public static CursorLoader getCursorLoader(Context context, String[] projection, String selection, String[] selectionArgs) {
            // Loader sorted by pseudo ascending; projection, selection and arguments pass through
            // unchanged, and a null projection returns every column.
            return new CursorLoader(context, CONTENT_URI, projection, selection, selectionArgs, Users.USER_PSEUDO + " ASC ");
        }

        /**
         * Utilisé pour obtenir le cursor basique à partir de son ID
         *
         * @param id id de l'utilisateur
         */
        public static Cursor getUserCursor(Context context, String id) {
            ContentResolver resolver = context.getContentResolver();
            // Selects the row whose _id equals id, bound as a query argument; a null projection
            // returns all columns. The caller owns the returned cursor and must close it.
            return resolver.query(CONTENT_URI, null, USER_ID + "=?", new String[]{id}, null, null);
        }

        /**
         * Uniquement les colonnes basiques, ne charge pas les promotions
         *
         * @param id id de l'utilisateur
         * @return l'utilisateur, ou null s'il n'existe pas
         */
        public static User getUserFromId(Context context, String id) {
            User newUser;
            // Reads only the first row. Each column is matched by name, so projection order does
            // not matter and unknown columns are ignored. The cursor is closed on both branches.
            // mPromotions stays null here; promotion ids are only available as the joined string
            // in mListPromotionsId.
            Cursor cursorUser = getUserCursor(context, id);
            cursorUser.moveToFirst();
            if (cursorUser.getCount() > 0) {
                newUser = new User();
                for (int j = 0; j < cursorUser.getColumnCount(); j++) {
                    switch (cursorUser.getColumnName(j)) {
                        case USER_ID:
                            newUser.mId = cursorUser.getInt(j);
                            break;
                        case USER_PSEUDO:
                            newUser.mPseudo = cursorUser.getString(j);
                            break;
                        case USER_URL_IMG:
                            newUser.mUrlProfileImg = cursorUser.getString(j);
                            break;
                        case USER_URL_IMG_COVER:
                            newUser.mUrlCoverImg = cursorUser.getString(j);
                            break;
                        case USER_IS_INTERNE:
                            // The column is read as a string and compared with "1", matching the
                            // 1/0 written by the ContentValues builders.
                            newUser.mIsInterne = cursorUser.getString(j).equals("1");
                            break;
                        case USER_TYPE_CODE:
                            newUser.mUserTypeCode = cursorUser.getString(j);
                            break;
                        case USER_TYPE_ID:
                            newUser.mUserTypeId = cursorUser.getString(j);
                            break;
                        case USER_PROMOTIONS_IDS:
                            newUser.mListPromotionsId = cursorUser.getString(j);
                            break;
                        case USER_FROM_MESSENGER:
                            newUser.mFromMessenger = cursorUser.getString(j).equals("1");
                            break;
                    }
                }
                cursorUser.close();
            } else {
                // No row with that id gives null, unlike getUserFromCursor, which returns an empty
                // User.
                newUser = null;
                cursorUser.close();
            }
            return newUser;
        }

        /**
         * retourne un User à partir d'un cursor, la liste des promotions reste vide
         *
         * @param cursor
         * @param context
         */
        public static User getUserFromCursor(Cursor cursor, Context context) {
            // Maps the row the cursor is currently on, without moving it, so the caller must
            // position it first and keeps ownership; it is not closed here. A null, closed or
            // empty cursor gives a new User with default fields, never null.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                User user = new User();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getColumnName(i)) {
                        case USER_ID:
                            user.mId = cursor.getInt(i);
                            break;
                        case USER_PSEUDO:
                            user.mPseudo = cursor.getString(i);
                            break;
                        case USER_URL_IMG:
                            user.mUrlProfileImg = cursor.getString(i);
                            break;
                        case USER_URL_IMG_COVER:
                            user.mUrlCoverImg = cursor.getString(i);
                            break;
                        case USER_IS_INTERNE:
                            user.mIsInterne = cursor.getString(i).equals("1");
                            break;
                        case USER_TYPE_CODE:
                            user.mUserTypeCode = cursor.getString(i);
                            break;
                        case USER_TYPE_ID:
                            user.mUserTypeId = cursor.getString(i);
                            break;
                        case USER_PROMOTIONS_IDS:
                            user.mListPromotionsId = cursor.getString(i);
                            break;
                        case USER_FROM_MESSENGER:
                            user.mFromMessenger = cursor.getString(i).equals("1");
                            break;
                    }
                }
                // Set to an empty list rather than null; the promotions themselves can be loaded
                // from mListPromotionsId through getPromoFromIds.
                user.mPromotions = new ArrayList<>();
                return user;
            } else return new User();
        }

        /**
         * Retourne une liste de tout les Id présent dans la table des users de l'app
         */
        public static SparseArray<String> getAllUserId(ContentResolver resolver){
            // Projects only _id. The SparseArray is keyed by the parsed int id with the same id as
            // a string for value, so callers test get(id) for null to know whether a row exists; a
            // null cursor gives an empty array.
            Cursor cursor = resolver.query(Users.CONTENT_URI, new String[]{Users.USER_ID}, null, null, null);

            SparseArray<String> ids = new SparseArray<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ids.put(Integer.parseInt(cursor.getString(
                                cursor.getColumnIndex(Users.USER_ID))),
                                cursor.getString(cursor.getColumnIndex(Users.USER_ID)));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            return ids;
        }

        /**
         * Insère les users ; pour ceux déjà présents, la colonne from messenger n'est pas renseignée
         *
         * @param context  context
         * @param userList la liste des users a insert
         */
        public static void bulkInsertOnly(Context context, ArrayList<User> userList) {
            ArrayList<ContentValues> listContentValuesUserAll = new ArrayList<>();
            ArrayList<ContentValues> listContentValuesUserAllToUpdate = new ArrayList<>();

            // Stored ids are read once before the loop, so two entries in userList with the same
            // mId are both treated as new.
            SparseArray<String> allUserId = getAllUserId(context.getContentResolver());

            for (final User userLms : userList) {
                if (allUserId.get(userLms.mId) == null) {
                    // New users are written with the messenger flag cleared, and the flag is also
                    // reset on the caller's own object.
                    userLms.mFromMessenger = false;
                    listContentValuesUserAll.add(userLms.getContentValuesForContactAll());
                } else {
                    ContentValues values = userLms.getContentValuesForContactAll();
                    values.remove(Users.USER_FROM_MESSENGER); // si existe déjà il ne faut pas donner la valeur a la colonne from Messenger
                    listContentValuesUserAllToUpdate.add(values);
                }
            }

            // Both groups are sent with bulkInsert, one call per non-empty group, so no call is
            // made with an empty array; the split only decides whether USER_FROM_MESSENGER is
            // among the values.
            if (listContentValuesUserAll.size() > 0) {
                context.getContentResolver().bulkInsert(
                        User.Users.CONTENT_URI,
                        listContentValuesUserAll.toArray(new ContentValues[listContentValuesUserAll.size()]));
            }
            if (listContentValuesUserAllToUpdate.size() > 0) {
                context.getContentResolver().bulkInsert(
                    User.Users.CONTENT_URI,
                    listContentValuesUserAllToUpdate.toArray(new ContentValues[listContentValuesUserAllToUpdate.size()]));
            }

        }

        /*****
         * enregistre les users dans la table des users, marqués comme provenant du messenger ;
         * ceux déjà présents sont réinsérés avec les seules colonnes du contact messenger
         *
         * @param context  context de l'appli
         * @param userList la liste intermédiaire d'user
         */
        public static void bulkInsert(Context context, ArrayList<User> userList) {
            // Every user, including the caller's objects, is marked as from the messenger before
            // values are built. New ids get the full row with promotions and the flag; existing
            // ids get only the messenger contact columns, so promotions ids are not among their
            // values.
            ArrayList<ContentValues> listUsersForUpdate = new ArrayList<>();
            ArrayList<ContentValues> listUsersForInsert = new ArrayList<>();

            SparseArray<String> allUserId = getAllUserId(context.getContentResolver());

            for (final User user : userList) {
                user.mFromMessenger = true;
                if (allUserId.get(user.mId) == null) {
                    listUsersForInsert.add(user.getContentValuesForContactAll());
                } else {
                    listUsersForUpdate.add(getContentValuesForMessengerContact(user));
                }
            }

            // As in bulkInsertOnly, both groups reach the provider through bulkInsert, each only
            // when non-empty.
            if (listUsersForInsert.size() > 0) {
                context.getContentResolver().bulkInsert(
                        CONTENT_URI,
                        listUsersForInsert.toArray(new ContentValues[listUsersForInsert.size()])
                );
            }
            if (listUsersForUpdate.size() > 0) {
                context.getContentResolver().bulkInsert(
                        CONTENT_URI,
                        listUsersForUpdate.toArray(new ContentValues[listUsersForUpdate.size()])
                );
            }
        }

        /**
         * Vide la table des users
         *
         * @param context
         */
        public static void clearTable(Context context) {
            ContentResolver contentResolver = context.getContentResolver();
            // Null selection and arguments delete every row of the users table.
            contentResolver.delete(CONTENT_URI, null, null);
        }

        /**
         * Private constructor: Users only holds constants and static helpers.
         */
        private Users() {
        }

        /**
         * Recupere directement en User un objet UserLms
         *
         * @param userLms ojet UserLms à convertir en User
         */
        public static User getUserFromUserLms(UserLMS userLms) {
            // Needs userLms.mUserType to be non-null, since its code is read twice. The code goes
            // to mUserTypeCode and the mapped id, as a string, to mUserTypeId, e.g. RESPONSABLE
            // gives "4" and an unknown code gives "0". The promotions are flattened into the id
            // string by UserLMS.getListPromoIdToString.
            return new User(userLms.mId, userLms.mPseudo, userLms.mProfilePicture, userLms.mCoverPicture, userLms.mUserType.mCode, userLms.mIsInterne, String.valueOf(getIdTypeFromCode(userLms.mUserType.mCode)), UserLMS.getListPromoIdToString(userLms.mPromotions));
        }

        public static List<Promotion> getPromoFromIds(Context context, String listIds) {
            // Splits the ';'-joined ids stored in USER_PROMOTIONS_IDS and looks each one up in
            // order, e.g. "4;7" gives two lookups; whatever getPromoFromId returns is added as is.
            // A null listIds throws NullPointerException.
            List<Promotion> promos = new ArrayList<>();
            String[] promosId = listIds.split(";");
            for (String promoId : promosId) {
                promos.add(Promotion.Promotions.getPromoFromId(context, promoId));
            }
            return promos;
        }
    }

}
