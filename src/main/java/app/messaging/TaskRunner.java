package app.messaging;

import ak.im.utils.Logger;

/**
 * Runs one job on a thread of its own, named after the job.
 */
public class TaskRunner {
    private final Runnable job;
    private final String name;

    public TaskRunner(Runnable job, String name) {
        this.job = job;
        this.name = name;
    }

    /**
     * Starts the job and returns at once.
     */
    public void execute() {
        Thread thread = new Thread(() -> {
            Logger.d("TaskRunner", "start " + name);
            job.run();
            Logger.d("TaskRunner", "end " + name);
        }, name);
        thread.start();
    }
}
