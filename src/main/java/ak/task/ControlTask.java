package ak.task;

import app.messaging.Task;

/**
 * A task a screen runs for one control action (a call, a key operation) and keeps while it runs.
 */
public interface ControlTask extends Task {
}
