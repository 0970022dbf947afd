package com.talrivia.ridecats.common.managers;

import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.utilities.MLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Common Class to download files from URL, assets
 */

public class DownloadFileManager {

    /**
     * Chunk size for the two-argument copyStream, so each read moves at most 8192 bytes.
     */
    private static final int BUFFER_SIZE = 8192;


    /**
     * Download data from URL to file
     *
     * @param url        - URL from which file to download
     * @param destFile   - Location of file to be saved.
     * @param outputPath Path to store temp file
     */
    public static void download(String url, File destFile, File outputPath) {
        MLog.d("", "download: : :");
        // Data goes into a temp file in outputPath first, so destFile is never the target of a
        // partial transfer. Any IOException, including a malformed URL, a failed final flush or a
        // failed rename, reaches callers unchecked as a RuntimeException.
        File tmpFile = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            tmpFile = File.createTempFile("download", ".tmp", outputPath);
            is = new URL(url).openStream();
            os = new BufferedOutputStream(new FileOutputStream(tmpFile));

            copyStream(is, os);
            os.close();

            if (!tmpFile.renameTo(destFile)) {
                throw new IOException("Could not move " + tmpFile + " to " + destFile);
            }
            // the temp file is only removed when the download did not complete
            tmpFile = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Close and delete failures are swallowed so that cleanup cannot replace the exception
            // already in flight; a completed copy closed its output above, where errors still count.
            if (null != tmpFile) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {

                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same flow as download, but url is an asset path opened through the application context's
     * AssetManager.
     */
    public static void downloadFromAssets(String url, File destFile, File outputPath) {
        File tmpFile = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            tmpFile = File.createTempFile("download", ".tmp", outputPath);
            is = RideCatsApplication.getAppCtxt().getAssets().open(url);
            os = new BufferedOutputStream(new FileOutputStream(tmpFile));

            copyStream(is, os);
            os.close();

            if (!tmpFile.renameTo(destFile)) {
                throw new IOException("Could not move " + tmpFile + " to " + destFile);
            }
            // the temp file is only removed when the copy did not complete
            tmpFile = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (null != tmpFile) {
                try {
                    tmpFile.delete();
                } catch (Exception e) {

                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * A new buffer is allocated on every call. Neither stream is closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {

        byte[] bytes = new byte[BUFFER_SIZE];
        copyStream(is, os, bytes, BUFFER_SIZE);
    }

    /**
     *
     * Copy stream.
     *
     * @param is - input stream
     * @param os - output stream
     * @param bytes - byte content
     * @param bufferSize - size of the buffer
     * @throws IOException
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] bytes, int bufferSize) throws IOException {
        // bufferSize must be between 1 and bytes.length. A larger value makes read throw, and 0
        // makes read return 0 forever, so the loop never ends. Neither stream is flushed or
        // closed; the caller owns both.
        int count;

        while (-1 != (count = is.read(bytes, 0, bufferSize))) {

            os.write(bytes, 0, count);
        }
    }

}
