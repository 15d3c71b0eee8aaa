package app.messaging;

/**
 * One unit of work run by a worker (the message receiver, UserManager's worker, a TaskRunner).
 */
@FunctionalInterface
public interface Task {
    void execute();
}
