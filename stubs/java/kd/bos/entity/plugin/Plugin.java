// Stand-in for the host platform's registered plug-in of a form.
package kd.bos.entity.plugin;

public class Plugin {
    private final String className;

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
