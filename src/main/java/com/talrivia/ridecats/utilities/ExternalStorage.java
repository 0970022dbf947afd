package com.talrivia.ridecats.utilities;

import android.content.Context;

import java.io.File;

/**
 * Cache locations for downloaded and unzipped files. The external cache is used when storage is
 * mounted, otherwise the internal cache; neither needs a storage permission from API 19.
 */
public class ExternalStorage {

    /**
     * Returns relativePath under the cache root. A path whose last part has no "." is a folder and
     * is created when absent; for a file name only its parent folder is created.
     */
    public static File getSDCacheDir(Context context, String relativePath) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File file = new File(root, relativePath);
        File dir = file.getName().contains(".") ? file.getParentFile() : file;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }
}
