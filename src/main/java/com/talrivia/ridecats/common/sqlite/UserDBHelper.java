/*
 * Keeps the user's own data in the "user_db" SQLite database: saved favourite stops, feedback
 * queued while offline, the downloaded feedback criteria in English and Spanish, and an audit log
 * of fetched files. One shared instance is built from the application context, and each method
 * asks it for a readable or writable database on its own. Every insert and delete runs inside a
 * transaction whose exceptions are caught and logged, so most failures reach callers as -1, an
 * empty map or a null cursor rather than an exception. Cursors handed back stay open and must be
 * closed by the caller.
 */
package com.talrivia.ridecats.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.requestmodel.FeedbackSubmissionRequest;
import com.talrivia.ridecats.responsemodel.FeedbackCriteriaData;
import com.talrivia.ridecats.responsemodel.FeedbackResponse;
import com.talrivia.ridecats.responsemodel.VersionInfoResponse;
import com.talrivia.ridecats.utilities.MLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserDBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance; holding the application context keeps the shared instance
     * from pinning an Activity.
     */
    private static UserDBHelper sInstance;

    public UserDBHelper(Context context) {
        // Raising DBConstants.USER_DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next
        // open.
        super(context, "user_db", null, DBConstants.USER_DB_VERSION);
    }

    public static synchronized UserDBHelper getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new UserDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MLog.d("", "UserDB onCreate STARTING..");
        createTablesOfUserDB(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt, so favourites, queued feedback and audit rows are
        // all lost on any version change.
        dropTablesOfUserDB(db);
        onCreate(db);
    }

    private void createTablesOfUserDB(SQLiteDatabase db) {
        MLog.d("", "UserDB on create start");
        // feedback holds submissions saved while offline; its date column is later the key used to
        // delete a row once it has been submitted.
        String CREATE_FEEDBACK_TABLE = "CREATE TABLE feedback"
                + "(row_id INTEGER PRIMARY KEY AUTOINCREMENT ,feedbackType TEXT,selectedRoute TEXT,"
                + "subject TEXT,requestType TEXT,comments TEXT,date"
                + " INTEGER, type TEXT )";

        db.execSQL(CREATE_FEEDBACK_TABLE);
        MLog.d("", "UserDB on create feedback");
        // There is no primary key or unique constraint, so the same favourite can be stored more
        // than once; deleteFavourite removes every matching copy.
        String CREATE_FAVOURITES_TABLE = "CREATE TABLE user_favourites"
                + "(stop_id TEXT,route_id TEXT,trip_headsign TEXT,"
                + "route_long_name TEXT, stop_name TEXT,stop_lat"
                + " TEXT, stop_lon TEXT, route_type INTEGER )";

        db.execSQL(CREATE_FAVOURITES_TABLE);

        // date holds epoch milliseconds from getCurrentDate, which
        // fetchLatestVersionInfoFromAuditTable compares with MAX.
        String CREATE_AUDIT_TABLE = "CREATE TABLE user_audit_table"
                + "(identifier TEXT,filename TEXT,date"
                + " INTEGER )";

        db.execSQL(CREATE_AUDIT_TABLE);

        // Each row repeats the response-wide version, agencyName and noOfLanguages, and language
        // is either ENGLISH or SPANISH.
        String CREATE_FEEDBACK_CRITERIA_TABLE = "CREATE TABLE feedback_criteria"
                + "(row_id INTEGER PRIMARY KEY AUTOINCREMENT ,version TEXT,code TEXT,"
                + "desc TEXT,type TEXT ,language TEXT ,agencyName TEXT ,"
                + "noOfLanguages TEXT )";

        db.execSQL(CREATE_FEEDBACK_CRITERIA_TABLE);
        MLog.d("", "UserDB on create end");
    }

    private void dropTablesOfUserDB(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user_favourites");
        db.execSQL("DROP TABLE IF EXISTS feedback");
        db.execSQL("DROP TABLE IF EXISTS feedback_criteria");
        db.execSQL("DROP TABLE IF EXISTS user_audit_table");
    }

    /**
     * The first query's cursor is closed in the finally block; the cursor returned comes from a
     * second rawQuery, belongs to the caller, and any exception it raises reaches the caller
     * uncaught.
     */
    public Cursor retreiveFavouritesList(FavouritesModel favouritesModel) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM user_favourites";


        try {

            cursor = db.rawQuery(selectQuery, null);


        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to get favourite from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Matches on stop_id alone, so every route and direction saved for that stop comes back.
     * Returns null if the query throws; the caller closes the cursor.
     */
    public Cursor retreiveFavouritesListForRouteLevel(FavouritesModel favouritesModel) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM user_favourites WHERE stop_id = ?";
        String[] selectionArgs = {String.valueOf(favouritesModel.getStrStopId())};

        try {

            cursor = db.rawQuery(selectQuery, selectionArgs);

        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to get favourite  for route level from database");
        }
        return cursor;
    }

    /**
     * Returns the new rowid, or -1 when the insert fails or throws; nothing checks for an
     * identical row already stored.
     */
    public long insertIntoFavourite(FavouritesModel favModel) {
        SQLiteDatabase db = getWritableDatabase();
        long insertedId = -1;

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("stop_id", favModel.getStrStopId()); // STOP ID
            values.put("route_id", favModel.getStrRouteId()); //ROUTE ID
            values.put("trip_headsign", favModel.getStrDirection()); // TRIP HEAD SIGN
            values.put("route_long_name", favModel.getStrRouteName()); // ROUTE LONG NAME
            values.put("stop_name", favModel.getStrStopName()); // STOP NAME
            values.put("stop_lat", favModel.getStrStopLatitude()); // STOP_LAT
            values.put("stop_lon", favModel.getStrStopLongitude()); //STOP_LON
            values.put("route_type", favModel.getRouteType()); //ROUTE_TYPE

            insertedId = db.insert("user_favourites", null, values);

             // Without this mark, endTransaction rolls the insert back.
             db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to add favourite to database");
        } finally {
            db.endTransaction();

        }
        return insertedId;

    }


    /**
     * Matches route, stop, direction and route name but not coordinates or route type, so all rows
     * equal in those four columns are removed. Returns the number of rows deleted, or -1 if an
     * exception was caught.
     */
    public long deleteFavourite(FavouritesModel favModel) {
        SQLiteDatabase db = getWritableDatabase();
        long deleteResult = -1;

        String whereClause = "route_id= ? AND stop_id = ? AND trip_headsign = ? AND route_long_name= ?";
        Log.v(" TAG ", " DELETE FAV " + whereClause);
        String[] whereArgs = {favModel.getStrRouteId(), favModel.getStrStopId(), favModel.getStrDirection(),favModel.getStrRouteName()};

        db.beginTransaction();

        try {
            deleteResult = db.delete("user_favourites", whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to delete favourite from database");
        } finally {
            db.endTransaction();
        }

        return deleteResult;
    }

    /**
     * Keys are identifier + "-" + filename, e.g. "GTFS" and "a.zip" give "GTFS-a.zip". Values are
     * always "". At most one row per identifier is read: the latest, whose date is the highest.
     * Returns an empty map when there are no rows or on error.
     */
    public HashMap<String, String> fetchLatestVersionInfoFromAuditTable() {

        HashMap<String, String> fileNamesAndIdentifier = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        // identifier and filename are bare columns beside MAX(date), which SQLite takes from the
        // row holding that maximum; LIMIT 2 matches the two identifiers in the IN list.
        String selectQuery = "SELECT  identifier, filename, MAX(date) FROM user_audit_table WHERE identifier IN('FEDB','GTFS')  GROUP BY identifier  LIMIT 2";
        Log.v("UserDBHelper ", "Query " + selectQuery);

        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    fileNamesAndIdentifier
                            .put(cursor.getString(cursor
                                    .getColumnIndex("identifier"))
                                    + "-"
                                    + cursor.getString(cursor
                                    .getColumnIndex("filename")), "");


                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to get latestversion info from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fileNamesAndIdentifier;
    }

    /**
     * Replaces the whole criteria table: old rows are deleted first in their own transaction, then
     * English and Spanish rows are inserted together in one transaction. With 3 English and 2
     * Spanish entries the table ends with 5 rows. Always returns 1. If the response or its
     * criteria is null, or the insert transaction rolls back, the earlier deletion still stands
     * and no new rows are added.
     */
    public int insertIntoFeedbackTable(FeedbackResponse feedbackResponse) {

        deleteFromFeedbackTable();

        SQLiteDatabase db = getWritableDatabase();
        if (feedbackResponse != null) {
            String agencyName = feedbackResponse.getAgency();
            String numberOfLanguages = feedbackResponse.getNumberOfLanguages();
            String versionName = feedbackResponse.getVersion();

              if (feedbackResponse.getFeedbackCriteria() != null) {

                  ArrayList<FeedbackCriteriaData> englishLangData = feedbackResponse.getFeedbackCriteria().getEngDataList();  // ENGLISH
                  db.beginTransaction();
                  try {
                      // A null or empty English list is skipped and the Spanish list is still
                      // processed, and the reverse holds below.
                      if (englishLangData != null && !englishLangData.isEmpty()) {

                          for (int i = 0; i < englishLangData.size(); i++) {


                                  ContentValues values = new ContentValues();
                                  values.put("version", versionName);
                                  values.put("code", englishLangData.get(i).getCode());
                                  values.put("desc", englishLangData.get(i).getDesc());
                                  values.put("type", englishLangData.get(i).getType());
                                  // Version, agency and language count are copied unchanged onto
                                  // every row of both languages.
                                  values.put("noOfLanguages", numberOfLanguages);
                                  values.put("agencyName", agencyName);
                                  values.put("language", "ENGLISH");

                                  db.insert("feedback_criteria", null, values);
                          }
                      }

                      ArrayList<FeedbackCriteriaData> spanishLangData = feedbackResponse.getFeedbackCriteria().getSpanishDataList();  // SPANISH
                      if (spanishLangData != null && !spanishLangData.isEmpty()) {

                          for (int i = 0; i < spanishLangData.size(); i++) {

                                  ContentValues values = new ContentValues();
                                  values.put("version", versionName);
                                  values.put("code", spanishLangData.get(i).getCode());

                                  values.put("desc", spanishLangData.get(i).getDesc());
                                  values.put("type", spanishLangData.get(i).getType());
                                  values.put("noOfLanguages", numberOfLanguages);
                                  values.put("agencyName", agencyName);
                                  values.put("language", "SPANISH");

                                  db.insert("feedback_criteria", null, values);

                          }
                      }

                      db.setTransactionSuccessful();

                  } catch (Exception e) {
                      Log.d("UserDBHelper", "Error while trying to add feedback to database");
                  } finally {
                      db.endTransaction();
                  }

              }
        }
        return 1;

    }

    /**
     * Returns the highest row_id, or -1 when the table is empty or the query throws.
     */
    private int getLastTableRowIdFromFeedbackTable() {

        int rowId = -1;

        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT row_id FROM feedback_criteria"
                + " WHERE row_id = (SELECT MAX(row_id)  FROM feedback_criteria)";

        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    rowId = cursor.getInt(cursor.getColumnIndex("row_id"));


                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to get last inserted feedback rowid info from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rowId;
    }

    /**
     * Removes every row up to the highest row_id, and does nothing when the table is empty.
     */
    public void deleteFromFeedbackTable() {

        int lastRowId = getLastTableRowIdFromFeedbackTable();

        // AUTOINCREMENT row ids start at 1, so the lower bound of 0 excludes no row.
        String whereClause = "row_id <= ? AND row_id > ?";
        Log.v(" TAG ", " DELETE FEEDBACK " + whereClause);

        // A -1 from a failed lookup also skips the delete, leaving existing rows in place.
        if (lastRowId != -1) {
            String[] whereArgs = {String.valueOf(lastRowId), "0"};
            SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();

            try {
                db.delete("feedback_criteria", whereClause, whereArgs);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d("UserDBHelper", "Error while trying to delete feedback info from database");
            } finally {
                db.endTransaction();
            }

        }
    }

    public void insertIntoAuditTable(
            VersionInfoResponse versionInfoResponses) {
        SQLiteDatabase db = getWritableDatabase();

        // A null response writes nothing and starts no transaction.
        if (versionInfoResponses != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("identifier", versionInfoResponses.getIdentifier());

                values.put("filename", versionInfoResponses.getFilename());

                // Stamped at insert time, so a later download normally holds the higher value that
                // MAX(date) picks.
                values.put("date", getCurrentDate());

                // insert row
                db.insert("user_audit_table", null, values);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d("UserDBHelper", "Error while trying to add audit info from database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Milliseconds since the Unix epoch, read from the system clock.
     */
    public long getCurrentDate() {
        Date myDate = new Date();
        long timeMilliseconds = myDate.getTime();

        return timeMilliseconds;
    }

    public long insertFeedbackLocallyWhenOffline(
            FeedbackSubmissionRequest feedbackSubmissionRequest) {

        Log.v("UserDBHelper ", " insertFeedbackLocallyWhenOffline ");
        long insertedId = -1;

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {


            ContentValues values = new ContentValues();
            values.put("feedbackType",
                    feedbackSubmissionRequest.getFeedbackReqType());
            values.put("selectedRoute",
                    feedbackSubmissionRequest.getSelectedRoute());
            values.put("subject",
                    feedbackSubmissionRequest.getSubject());
            values.put("comments",
                    feedbackSubmissionRequest.getComment());
            values.put("requestType",
                    feedbackSubmissionRequest.getCategory());
            // This timestamp is what deleteFromLocalFeedbackAfterSubmission later matches, so two
            // requests with the same dateTime share one key. The type column is not set and stays
            // null.
            values.put("date",
                    feedbackSubmissionRequest.getDateTime());

            // Returns the new rowid, or -1 when the insert fails or throws.
            insertedId = db.insert("feedback", null,
                    values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("UserDBHelper", "Error while trying to insertFeedbackLocallyWhenOffline info from database" + e.getMessage());
        } finally {
            db.endTransaction();
        }

        return insertedId;
    }

    /**
     * Returns every queued offline submission, or null if the query throws; the caller closes the
     * cursor.
     */
    public Cursor fetchFeedbackFromLocalStorage() {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT * FROM feedback";
        Log.v("UserDBHelper ", "Feedback Query " + selectQuery);

        Cursor cursor = null;

        try {

            cursor = db.rawQuery(selectQuery, null);

        } catch (Exception sqle) {
            Log.v("UserDBHelper ", "Error while trying to get feedback from database " + sqle.getMessage());

        }
        return cursor;
    }

    public void deleteFromLocalFeedbackAfterSubmission(
            FeedbackSubmissionRequest feedbackSubmissionRequest) {

        // A null request deletes nothing.
        if (feedbackSubmissionRequest != null) {
            SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();

            try {

                // Matches on date alone, so every queued row with this timestamp is removed, not
                // just the one submitted.
                String whereClause = "date= ?";
                String[] whereArgs = {String.valueOf(feedbackSubmissionRequest.getDateTime())};

                long deletedRows = db.delete("feedback", whereClause, whereArgs);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.v("UserDBHelper ", "Error while trying to delete feedback from database after submission " + e.getMessage());

            } finally {

                db.endTransaction();
            }
        }
    }

    /**
     * language has to equal the stored tag exactly, ENGLISH or SPANISH as written by
     * insertIntoFeedbackTable. Returns null if the query throws; the caller closes the cursor.
     */
    public Cursor fetchFeedbackFromLocalStorageBasedOnLanguage(String language){
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT * FROM feedback_criteria WHERE language=?";
        String[] selectionArgs = {String.valueOf(language)};
        Log.v("UserDBHelper ", "Feedback Query " + selectQuery);

        Cursor cursor = null;

        try {

            cursor = db.rawQuery(selectQuery, selectionArgs);

        } catch (Exception sqle) {
            Log.v("UserDBHelper ", "Error while getting feedback from table based on language " + sqle.getMessage());

        }
        return cursor;
    }
}
