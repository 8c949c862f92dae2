// Stand-in for the host platform's temporary file store: uploads and downloads live here by id.
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TempFiles {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private TempFiles() {
    }

    /** Stores the data under a new id "&lt;8 letters&gt;/&lt;name&gt;" and returns its download URL, which names the id. */
    public static String put(String name, byte[] data) {
        String id = UUID.randomUUID().toString().substring(0, 8) + "/" + name;
        FILES.put(id, data);
        return "http://127.0.0.1/tempfile/download.do?configKey=tempfile&id=" + id;
    }

    /** The data with the id, or null. */
    public static byte[] get(String id) {
        return FILES.get(id);
    }

    /** The browser's download of a URL of this store: the file downloads/&lt;name&gt; under the setting ctbotp.datadir; null for other URLs. */
    public static String download(String url) {
        String id = url.contains("id=") ? url.substring(url.indexOf("id=") + 3) : "";
        if (!FILES.containsKey(id)) {
            return null;
        }
        Path file = Path.of(System.getProperty("ctbotp.datadir", "target/data"), "downloads", id.substring(id.indexOf('/') + 1));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, FILES.get(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.toString();
    }
}
