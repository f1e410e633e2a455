/*
 * Small file helpers: an existence check, and a folder under the app's internal files directory,
 * created with its missing parents; the folder needs MainActivity.s_this to be set.
 */
package com.zenbenor.primaryenglish;

import java.io.File;

public class FileUtils {

    public static boolean isFileExist(String strPath) {
        return new File(strPath).exists();
    }

    /**
     * The folder under the app's files where util.GetDownloadedFile saves a book's downloads.
     */
    public static File createLocalDir(String strDirName) {
        File dir = new File(MainActivity.s_this.getFilesDir(), strDirName);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
