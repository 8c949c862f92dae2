// Stand-in for the host platform's progress bar: while started, the client polls it and its listeners report the progress.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.threads.ThreadPool;

public class ProgressBar extends Control {
    private boolean started;

    public void addProgressListener(ProgresssListener listener) {
        addListener(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** The runner's poll after a command: once the background tasks are done, the listeners set the progress. */
    public void poll() {
        if (!started) {
            return;
        }
        ThreadPool.awaitIdle(10000);
        ProgressEvent event = new ProgressEvent(this);
        getListeners(ProgresssListener.class).forEach(l -> l.onProgress(event));
        ((stub.FormView) view).print("[progress] " + key + " " + event.getProgress() + "%");
    }
}
