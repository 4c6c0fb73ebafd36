/*
 * Wraps one single-thread scheduled executor whose daemon thread it can recognise. Runnables given
 * to submit, schedule or schedulePeriodically are wrapped so an Exception is logged and passed to
 * the exception handler; each call returns an ITask over the Future. waitForExec runs a Callable
 * and blocks for its result. When the caller is already on the executor thread, it runs the
 * Callable inline, because queueing it and waiting would block the only thread on itself.
 */
package cc.pritanix.pipeio.util;

import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.IScheduler.ITask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A single thread which runs tasks, knows itself and can be waited for. */
public class Executor {
	private final Logger logger;
	/**
	 * Milliseconds that waitForExec waits, 10 seconds.
	 */
	private final static int DEFAULT_TIMEOUT = 10_000;
	/**
	 * Used when the constructor gets null. Joined with the name by "-" for both the thread and the
	 * logger, as in "cc.pritanix.pipeio-Unknown".
	 */
	private final static String DEFAULT_THREADGROUP = "cc.pritanix.pipeio";
	private final static String DEFAULT_NAME = "Unknown";

	private final SelfawareThreadFactory pipeThreadFactory;
	private final ScheduledExecutorService executor;
	private final IExceptionHandler exceptionHandler;

	/**
	 * For scheduleAtFixedRate an escaping exception would stop all later runs, so catching here
	 * keeps periodic tasks going. Errors are not caught and end up in the Future.
	 */
	private final class SaveRunnable implements Runnable {
		private final Runnable run;

		public SaveRunnable(Runnable run) {
			this.run = run;
		}

		@Override
		public void run() {
			try {
				this.run.run();
			} catch (final Exception e) {
				Executor.this.logger.error("Exception occurred while executing task.", e);
				Executor.this.exceptionHandler.exceptionEncounteredNotifyConsumers(e);
			}
		}
	}

	/**
	 * Adapts the executor's Future to ITask. cancel passes true, so a running task is interrupted.
	 */
	private final static class FutureTask implements ITask {
		private final Future<?> future;

		public FutureTask(Future<?> future) {
			this.future = future;
		}

		@Override
		public void cancel() {
			this.future.cancel(true);
		}

		@Override
		public boolean isCanceled() {
			return this.future.isCancelled();
		}

		@Override
		public boolean isDone() {
			return this.future.isDone();
		}
	}

	/** Makes the thread of one executor and tells whether the caller runs on it. */
	private final static class SelfawareThreadFactory implements ThreadFactory {
		private final String name;
		private final boolean daemon;
		/**
		 * Volatile because isMe reads it from other threads. It stays null until the executor
		 * creates its thread on its first task, and isMe is false for every caller until then.
		 */
		private volatile Thread thread;

		public SelfawareThreadFactory(String threadGroup, String name, boolean daemon) {
			this.name = threadGroup + "-" + name;
			this.daemon = daemon;
		}

		@Override
		public Thread newThread(Runnable run) {
			final Thread thread = new Thread(run, this.name);
			thread.setDaemon(this.daemon);
			this.thread = thread;
			return thread;
		}

		public boolean isMe() {
			return Thread.currentThread() == this.thread;
		}
	}

	public Executor(IExceptionHandler exceptionHandler) {
		this(null, null, exceptionHandler);
	}

	public Executor(String name, String threadGroup, IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		final String threadgroup = threadGroup != null ? threadGroup : DEFAULT_THREADGROUP;
		final String schedulername = name != null ? name : DEFAULT_NAME;
		this.logger = LoggerFactory.getLogger(threadgroup + "-" + schedulername);
		// A daemon thread does not keep the JVM running.
		this.pipeThreadFactory = new SelfawareThreadFactory(threadgroup, schedulername, true);
		this.executor = Executors.newSingleThreadScheduledExecutor(this.pipeThreadFactory);
	}

	public boolean isMe() {
		return this.pipeThreadFactory.isMe();
	}

	public ITask submit(Runnable run) throws RejectedExecutionException {
		final Future<?> future = this.executor.submit(new SaveRunnable(run));
		return new FutureTask(future);
	}

	public ITask schedule(Runnable run, int delay, TimeUnit unit) throws RejectedExecutionException {
		final Future<?> future = this.executor.schedule(new SaveRunnable(run), delay, unit);
		return new FutureTask(future);
	}

	public ITask schedulePeriodically(Runnable run, int delay, int period, TimeUnit unit) throws RejectedExecutionException {
		final Future<?> future = this.executor.scheduleAtFixedRate(new SaveRunnable(run), delay, period, unit);
		return new FutureTask(future);
	}

	public final <V> V waitForExec(Callable<V> call) throws ExecutionException, TimeoutException {
		if (isMe()) {
			try {
				// Any exception is wrapped in ExecutionException, so the caller sees the same
				// contract as with Future.get.
				return call.call();
			} catch (Exception e) {
				throw new ExecutionException("Task Excecution threw error.", e);
			}
		}
		// The Callable is not wrapped in SaveRunnable, so its exception reaches the caller through
		// ExecutionException rather than the exception handler.
		final Future<V> task = this.executor.submit(call);
		try {
			return task.get(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException ie) {
			// The caller sees an interrupt the same way as a timeout.
			throw new TimeoutException("Execution was interrupted: " + ie.getMessage());
		} finally {
			// a task that the caller gave up on before it started does not run later
			task.cancel(false);
		}
	}

	public void shutdown() {
		// shutdownNow interrupts a running task and drops queued ones. Later submissions throw
		// RejectedExecutionException.
		this.executor.shutdownNow();
	}
}
