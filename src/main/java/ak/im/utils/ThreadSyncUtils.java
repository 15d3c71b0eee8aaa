package ak.im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Waiting on and waking a thread through a lock's condition. An interrupt ends the wait early.
 */
public final class ThreadSyncUtils {
    private ThreadSyncUtils() {
    }

    /**
     * Wakes every thread waiting on condition.
     */
    public static void notifyThread(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits until woken or until timeoutMs have passed.
     */
    public static void waitThread(Lock lock, Condition condition, int timeoutMs) {
        lock.lock();
        try {
            condition.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits until woken.
     */
    public static void waitThread(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }
}
