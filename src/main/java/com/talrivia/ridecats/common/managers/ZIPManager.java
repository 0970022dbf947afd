package com.talrivia.ridecats.common.managers;

import com.talrivia.ridecats.utilities.MLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a destination folder, creating sub folders and
 * overwriting existing files.
 */
public class ZIPManager {

    private String zipFile;
    private String location;

    /**
     * @param zipFile  path of the zip file
     * @param location destination folder, ending with a separator
     */
    public ZIPManager(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    /**
     * Any IOException reaches the caller unchecked as a RuntimeException, as in DownloadFileManager.
     */
    public void unzip() {
        ZipInputStream zin = null;
        try {
            File destDir = new File(location);
            String destPath = destDir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                MLog.v("Decompress", "Unzipping " + ze.getName());
                File target = new File(destDir, ze.getName());
                // An entry may not point outside the destination folder.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Bad zip entry: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        DownloadFileManager.copyStream(zin, out);
                    } finally {
                        out.close();
                    }
                }
                zin.closeEntry();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (null != zin) {
                try {
                    zin.close();
                } catch (Exception e) {

                }
            }
        }
    }
}
