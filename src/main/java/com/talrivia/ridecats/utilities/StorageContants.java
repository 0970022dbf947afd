/*
 * Holds the shared names and numbers used for database and download handling. These cover database
 * and asset file names, temp and unzip folder names, and integer service status codes. One method
 * builds the folder path for the database file. Everything here is static, and only
 * getPathToSaveDb reads runtime state, through the application context.
 */
package com.talrivia.ridecats.utilities;

import com.talrivia.ridecats.application.RideCatsApplication;

import java.io.File;

public class StorageContants {

    public final static String ASSETS_FEEDBACK_URL = "201603181233FEDB.json";
    public final static String RideCATS_DB_NAME = "RideCATS.db";
    public final static String RideCATS_TEMP_DB_NAME = "RideCATS_temp.db";
    /**
     * The app's databases folder as the platform places it, ending with a separator.
     */
    public static String getPathToSaveDb() {
        // Resolves the platform path for RideCATS.db and keeps only its parent, so the folder is
        // named even before the database file exists; this needs the application context to be
        // available.
        return RideCatsApplication.getAppCtxt().getDatabasePath(RideCATS_DB_NAME).getParent() + File.separator;
    }
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public final static String PATH_FROM_COPY_DB = "RideCATS" + File.separator;
    /**
     * Each status code has its own value (3 to 11, then 21), so a new code needs a value not
     * already taken.
     */
    public final static int SERVICE_STATUS_RUNNING =3;
    public final static int SERVICE_STATUS_FINISHED =4;
    public final static int SERVICE_STATUS_ERROR =5;
    public final static int SERVICE_STATUS_RIDECATS_DB_EXISTS_AND_TEMP_CLEAN =6;
    public final static int SERVICE_STATUS_RIDECATS_DB_NOTEXISTS_AND_INSERT =7;
    public final static int SERVICE_FEEDBACK_STARTED =8;
    public final static int SERVICE_FEEDBACK_INPROGRESS =9;
    public final static int SERVICE_FEEDBACK_ERROR =10;
    public final static int SERVICE_FEEDBACK_FINISHED =11;
    public final static int SERVICE_ROUTE_DB_QUERY = 21;

    public final static String SDCARD_TEMP_FOLDER = "tmp";
    public final static String SDCARD_TEMPFILE_EXTENSION = ".tmp";
    public final static String SDCARD_DOWNLOAD_TEMPNAME = "download";
    public final static String SDCARD_DECOMPRESSFILE_TEMPNAME = "decomp";
    public final static String SDCARD_UNZIP_FOLDER = "RideCATS";
    /**
     * Unlike the other names, this one starts with a slash, so it can be appended to a folder path
     * that lacks a trailing separator.
     */
    public final static String SDCARD_TEMP_ZIP = "/temp.zip";
    public final static  String TESTING_DOWNLOADZIP_URL="http://10.10.3.81/DownloadZipFile/DownloadZip.php";
    public final static String  TESTING_DOWNLOADZIP_ASSETS = "RideCATS.db.zip";
}
