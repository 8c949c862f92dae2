// Stand-in for the host platform's temporary file cache: files live in stub.TempFiles by their download URL.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class TempFileCache {
    /** Keeps the stream's bytes under the name and returns their download URL; the timeout is not kept. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            return stub.TempFiles.put(name, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
