// Stand-in for the host platform's devportal app utilities: deleting local files.
package kd.bos.devportal.common.util;

import java.io.File;

public class AppUtils {
    /** Deletes the file or folder with all it holds. */
    public static void deleteFile(String path) {
        deleteKd(new File(path));
    }

    /** Deletes the folders in the folder with all they hold; the files directly in it (an export's zip) stay. */
    public static void deleteFiles(String path) {
        File[] files = new File(path).listFiles(File::isDirectory);
        for (File file : files == null ? new File[0] : files) {
            deleteKd(file);
        }
    }

    /** Deletes the file or folder with all it holds. */
    public static void deleteKd(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteKd(child);
        }
        file.delete();
    }
}
