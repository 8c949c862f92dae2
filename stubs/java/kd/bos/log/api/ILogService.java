// Stand-in for the host platform's operation log service.
package kd.bos.log.api;

import java.util.List;

public interface ILogService {
    void addLog(AppLogInfo info);

    default void addBatchLog(List<AppLogInfo> infos) {
        infos.forEach(this::addLog);
    }
}
