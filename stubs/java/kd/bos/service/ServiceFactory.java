// Stand-in for the host platform's service registry: the operation log prints to the runner's output.
package kd.bos.service;

import kd.bos.log.api.ILogService;
import kd.bos.service.metadata.MetadataLogService;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ILogService.class) {
            return (T) (ILogService) info -> stub.FormView.out.println("[log] " + info);
        }
        if (type == MetadataLogService.class) {
            return (T) new MetadataLogService();
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
