// Stand-in for the host platform's logger: writes to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        write("INFO", msg, null);
    }

    public void warn(String msg) {
        write("WARN", msg, null);
    }

    public void error(String msg) {
        write("ERROR", msg, null);
    }

    public void error(String msg, Throwable e) {
        write("ERROR", msg, e);
    }

    public void error(Throwable e) {
        write("ERROR", String.valueOf(e), e);
    }

    private void write(String level, String msg, Throwable e) {
        // Silent unless the system property ctbotp.log is true, a switch the platform's logger
        // lacks.
        if (Boolean.getBoolean("ctbotp.log")) {
            System.err.println("[" + level + "] " + name + ": " + msg);
            if (e != null) {
                e.printStackTrace();
            }
        }
    }
}
