// Stand-in for the host platform's permission service: every user holds every right (1) but the permission items of the setting ctbotp.deniedrights (comma-separated ids), which give 0.
package kd.bos.servicehelper.permission;

import java.util.List;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, String dimType, List<Long> orgIds, String appId, String entity, String permItem) {
        return java.util.Arrays.asList(System.getProperty("ctbotp.deniedrights", "").split(",")).contains(permItem) ? 0 : 1;
    }
}
