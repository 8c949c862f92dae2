package stub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-ins through the runner as a user would, on a fresh database folder. */
public abstract class RunnerTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;

    @TempDir
    protected Path dir;

    @BeforeEach
    void startRunner() {
        // Connections are closed so the new data folder below is the one opened.
        Db.closeAll();
        // Each test gets an empty database under its own temporary folder.
        System.setProperty("ctbotp.datadir", dir.resolve("data").toString());
        // Views left open by an earlier test would otherwise still be on top.
        FormView.STACK.clear();
        FormView.out = new PrintStream(output, true, StandardCharsets.UTF_8);
        // Every test starts as tenant t1, account 100.
        run("tenant t1 100");
    }

    /** Runs the lines and returns what they printed. */
    protected String run(String... lines) {
        for (String line : lines) {
            Console.run(line);
        }
        String all = output.toString(StandardCharsets.UTF_8);
        // Only what was printed since the last call is returned; read keeps that offset.
        String printed = all.substring(read);
        read = all.length();
        return printed;
    }

    protected FormView top() {
        return FormView.top();
    }
}
