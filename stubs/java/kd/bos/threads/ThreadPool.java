// Stand-in for the host platform's thread pool: runs tasks in the submitter's request context.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import kd.bos.context.RequestContext;

public class ThreadPool {
    private static final Object LOCK = new Object();
    private static int running;

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void submit(Callable<Object> task) {
        RequestContext ctx = RequestContext.get();
        synchronized (LOCK) {
            running++;
        }
        executor.submit(() -> {
            RequestContext.setThread(ctx);
            try {
                return task.call();
            } catch (Exception e) {
                stub.FormView.out.println("[error] background task: " + e);
                return null;
            } finally {
                RequestContext.setThread(null);
                synchronized (LOCK) {
                    running--;
                    LOCK.notifyAll();
                }
            }
        });
    }

    /** Waits until no task of any pool runs, at most the given time. */
    public static void awaitIdle(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (LOCK) {
            while (running > 0 && System.currentTimeMillis() < end) {
                try {
                    LOCK.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
