// Stand-in for the host platform's downloadable temporary file cache: a file by the configKey and id of its URL.
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import kd.bos.cache.TempFileCache;

public class TempFileCacheDownloadable extends TempFileCache {
    /** The file with the id, or null where there is none; the runner has one store, whatever the configKey. */
    public Content get(String configKey, String id) {
        byte[] data = stub.TempFiles.get(id);
        return data == null ? null : new Content(data);
    }

    public static class Content {
        private final byte[] data;

        Content(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }
}
