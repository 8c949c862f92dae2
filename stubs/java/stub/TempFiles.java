// Stand-in for the host platform's temporary file store: uploads and downloads live here by URL.
package stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TempFiles {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private TempFiles() {
    }

    /** Stores the data and returns its URL. */
    public static String put(String name, byte[] data) {
        String url = "tempfile/" + UUID.randomUUID().toString().substring(0, 8) + "/" + name;
        FILES.put(url, data);
        return url;
    }

    public static byte[] get(String url) {
        return FILES.get(url);
    }
}
