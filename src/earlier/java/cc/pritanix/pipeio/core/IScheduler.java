/*
 * Contract for a scheduler with its own thread. isMe tells whether the caller is on that thread,
 * and tasks can be run now, after a delay or periodically, each returning a cancelable handle.
 */
package cc.pritanix.pipeio.core;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public interface IScheduler {

	public interface ITask {

		public void cancel();

		public boolean isCanceled();

		public boolean isDone();

	}

	/**
	 * Like Runnable, except run may throw any checked Exception.
	 */
	@FunctionalInterface
	public static interface FailingRunnable {

		public void run() throws Exception;

	}

	public boolean isMe();

	public ITask submit(FailingRunnable run) throws RejectedExecutionException;

	public ITask schedule(FailingRunnable run, int delay, TimeUnit timeunit) throws RejectedExecutionException;

	public ITask schedulePeriodically(FailingRunnable run, int initialDelay, int delay, TimeUnit timeunit)
			throws RejectedExecutionException;

}
