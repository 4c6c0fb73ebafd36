/*
 * Runs FailingRunnable tasks now, after a delay or periodically, and returns ITask handles to
 * cancel or query them. isMe tells whether the caller is on the scheduler's thread.
 */
package cc.pritanix.pipeio;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public interface IScheduler {
    boolean isMe();

    ITask submit(FailingRunnable run) throws RejectedExecutionException;

    ITask schedule(FailingRunnable run, int delay, TimeUnit unit) throws RejectedExecutionException;

    ITask schedulePeriodically(FailingRunnable run, int delay, int period, TimeUnit unit) throws RejectedExecutionException;

    public interface ITask {
        void cancel();

        boolean isCanceled();

        boolean isDone();
    }

    @FunctionalInterface
    public static interface FailingRunnable {
        void run() throws Exception;
    }
}
