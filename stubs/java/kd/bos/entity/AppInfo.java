// Stand-in for the host platform's app information.
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id, String number) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
