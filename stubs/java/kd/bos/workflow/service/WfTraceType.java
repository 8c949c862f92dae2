// Stand-in for the host platform's job trace: the job the current thread runs in (the runner's event command starts one).
package kd.bos.workflow.service;

public class WfTraceType {
    private static final ThreadLocal<WfTraceType> CURRENT = ThreadLocal.withInitial(WfTraceType::new);

    private final JobInfo jobInfo = new JobInfo();

    public static WfTraceType getOrCreate() {
        return CURRENT.get();
    }

    /** Starts a new trace on this thread, whose job is the root job with the id. */
    public static void start(Long rootJobId) {
        WfTraceType trace = new WfTraceType();
        trace.jobInfo.rootJobId = rootJobId;
        CURRENT.set(trace);
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    /** The job of a trace. */
    public static class JobInfo {
        private Long rootJobId;

        public Long getRootJobId() {
            return rootJobId;
        }
    }
}
