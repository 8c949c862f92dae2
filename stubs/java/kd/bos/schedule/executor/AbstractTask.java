// Stand-in for the host platform's scheduled task: the scheduler (the runner's "task" command) calls execute in the task's tenant.
package kd.bos.schedule.executor;

import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;
}
