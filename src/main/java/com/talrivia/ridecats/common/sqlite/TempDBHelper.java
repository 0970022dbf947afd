/*
 * Copies a prepared SQLite database file from the location ExternalStorage.getSDCacheDir gives
 * into the StorageContants save directory, opens that copy directly, and reads route names from
 * it; it can also rename the temporary database file to RideCATS.db. Calls run in this order:
 * createDataBase, then openDataBase, then queries such as retreiveRouteDetails, then close. The
 * database field stays null until openDataBase runs. One shared instance is kept per process,
 * built from the application context.
 */
package com.talrivia.ridecats.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talrivia.ridecats.utilities.ExternalStorage;
import com.talrivia.ridecats.utilities.StorageContants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TempDBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "routes";
	private static final String TABLE_ROUTE_LONGNAME = "route_long_name";
	private static final String TABLE_ROUTE_ROUTE_SHORTNAME = "route_short_name";
	/**
	 * Created lazily by getInstance; holding the application context keeps the shared instance
	 * from pinning an Activity.
	 */
	private static TempDBHelper sInstance;
	public final Context context;

	/**
	 * Handle opened by openDataBase, separate from the one SQLiteOpenHelper manages itself; close
	 * releases both.
	 */
	public SQLiteDatabase database;

	public SQLiteDatabase getDb(){
		return database;
	}

	public TempDBHelper(Context context) {
		super(context, "RideCATS_temp.db", null, 1);
		this.context = context;
	}

	public static synchronized TempDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TempDBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Needs openDataBase to have run first, since database is null until then. Returns an empty
	 * list when the routes table has no rows.
	 */
	public ArrayList<String> retreiveRouteDetails() {
		ArrayList<String> routeNames = new ArrayList<String>();

		Cursor routeCursor = database.query(TABLE_NAME, new String[] {
				TABLE_ROUTE_ROUTE_SHORTNAME, TABLE_ROUTE_LONGNAME }, null,
				null, null, null, TABLE_ROUTE_LONGNAME);

		routeCursor.moveToFirst();
		if (!routeCursor.isAfterLast()) {
			do {
				// Columns come back in projection order, so index 1 is route_long_name, the same
				// column the rows are sorted by.
				String name = routeCursor.getString(1);
				routeNames.add(name);
			} while (routeCursor.moveToNext());
		}

		routeCursor.close();
		return routeNames;
	}

	/**
	 * getReadableDatabase makes SQLiteOpenHelper create its database file and directory before the
	 * copy is written. An IOException reaches the caller unchecked as a RuntimeException, so a
	 * missing or partial copy is not taken for a database.
	 */
	public void createDataBase(String strDB) {
		try {
			this.getReadableDatabase();
			copyDataBase(strDB);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void copyDataBase(String strDB) throws IOException {
		File externalFile = ExternalStorage.getSDCacheDir(context, StorageContants.PATH_FROM_COPY_DB + StorageContants.RideCATS_DB_NAME);

		InputStream myInput = new FileInputStream(externalFile);
		String outFileName = StorageContants.getPathToSaveDb() + strDB;

		Log.v("TAG ", " OutFileName : " + outFileName);
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; copying in 1024-byte chunks
			// keeps memory use flat for any file size.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
		} finally {
			if (myOutput != null) {
				myOutput.close();
			}
			// If the output stream could not be created, myOutput is still null and only the input
			// is closed here.
			myInput.close();
		}

	}

	public SQLiteDatabase openDataBase() throws SQLException {
		String myPath = StorageContants.getPathToSaveDb() + "RideCATS_temp.db";
		// Reuses the cached handle, so repeated calls open the file once until close resets the
		// field.
		if (database == null) {
			database = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}

	public void renameDatabase(){
		File oldDatabaseFile = context.getDatabasePath("RideCATS_temp.db");
		File newDatabaseFile = new File(oldDatabaseFile.getParentFile(),"RideCATS.db");
		// The rename stays in the same directory; a false result is not reported to the caller.
		boolean result = oldDatabaseFile.renameTo(newDatabaseFile);
		if(result) Log.v(" MY TAG **** "," Rename DataBase *****" + result);
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		// Nulling the field lets a later openDataBase open a fresh handle instead of returning a
		// closed one.
		database = null;

		super.close();

	}

}
