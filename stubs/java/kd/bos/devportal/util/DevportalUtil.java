// Stand-in for the host platform's devportal utilities: file paths, unzipping and the environment switches, which are settings.
package kd.bos.devportal.util;

import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DevportalUtil {
    /** The path as it is; the host checks it for traversal. */
    public static String checkFilePath(String path) {
        return path;
    }

    /** The setting ctbotp.develop: whether this is a development environment. */
    public static boolean isDevelopEnv() {
        return Boolean.getBoolean("ctbotp.develop");
    }

    /** The setting ctbotp.gitmanage: whether the apps' metadata is kept in git rather than SVN. */
    public static boolean isGitManageType() {
        return Boolean.getBoolean("ctbotp.gitmanage");
    }

    /** Unzips the file into the folder of its name without ".zip" and returns that folder; a failure goes under "error". */
    public static String unZipSingleFile(String zipFile, JSONObject result) {
        Path folder = Path.of(zipFile.replaceAll("\\.zip$", ""));
        try (InputStream in = Files.newInputStream(Path.of(zipFile)); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path file = folder.resolve(entry.getName()).normalize();
                if (!entry.isDirectory() && file.startsWith(folder)) {
                    Files.createDirectories(file.getParent());
                    Files.write(file, zip.readAllBytes());
                }
            }
        } catch (IOException e) {
            result.put("error", e.toString());
        }
        return folder.toString();
    }
}
