// Stand-in for the host platform's permission service: every user holds every right (1).
package kd.bos.servicehelper.permission;

import java.util.List;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, String dimType, List<Long> orgIds, String appId, String entity, String permItem) {
        return 1;
    }
}
