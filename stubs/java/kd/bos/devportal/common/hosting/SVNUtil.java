// Stand-in for the host platform's SVN client: the repository is the local folder svnMsg "svnurl", the working copy the folder "localpath".
package kd.bos.devportal.common.hosting;

import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

public class SVNUtil {
    /** Copies the repository (a new one when the folder is not there) into the working copy. */
    public static JSONObject checkOutFiles(JSONObject svnMsg) {
        Path repo = Path.of(svnMsg.getString("svnurl"));
        Path copy = Path.of(svnMsg.getString("localpath"));
        try (Stream<Path> files = Files.walk(Files.createDirectories(repo))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(repo.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            svnMsg.put("error", e.toString());
        }
        return svnMsg;
    }

    /** Commits the files of the working copy to the repository as the next revision ("revision"), logged in its file "svn.log". */
    public static JSONObject commitToSVN(List<String> files, JSONObject svnMsg) {
        Path repo = Path.of(svnMsg.getString("svnurl"));
        Path copy = Path.of(svnMsg.getString("localpath")).toAbsolutePath();
        try {
            Path log = repo.resolve("svn.log");
            int revision = (Files.exists(log) ? Files.readAllLines(log).size() : 0) + 1;
            StringBuilder line = new StringBuilder("r" + revision + " " + svnMsg.getString("username"));
            for (String file : files) {
                Path name = copy.relativize(Path.of(file).toAbsolutePath());
                Files.createDirectories(repo.resolve(name.toString()).getParent());
                Files.copy(Path.of(file), repo.resolve(name.toString()), StandardCopyOption.REPLACE_EXISTING);
                line.append(' ').append(name.toString().replace('\\', '/'));
            }
            Files.write(log, List.of(line.toString()), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            svnMsg.put("revision", revision);
        } catch (IOException e) {
            svnMsg.put("error", e.toString());
        }
        return svnMsg;
    }
}
