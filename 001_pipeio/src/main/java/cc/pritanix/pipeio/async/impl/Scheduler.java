package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.IScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Scheduler implements IScheduler {
	private final Logger logger;
	private final static int DEFAULT_TIMEOUT = 10_000;
	private final static String DEFAULT_THREADGROUP = "cc.pritanix.pipeio";
	private final static String DEFAULT_NAME = "Unknown";

	private final SelfawareThreadFactory pipeThreadFactory;
	private final ScheduledExecutorService executor;
	private final IExceptionHandler exceptionHandler;

	private final class SaveRunnable implements Runnable {
		private final FailingRunnable run;

		public SaveRunnable(FailingRunnable run) {
			this.run = run;
		}

		@Override
		public void run() {
			try {
				this.run.run();
			} catch (final Exception e) {
				Scheduler.this.logger.error("Exception occurred while executing task.", e);
				Scheduler.this.exceptionHandler.exceptionEncounteredNotifyConsumers(e);
			}
		}
	}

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

	public Scheduler(String name, String threadGroup, IExceptionHandler exceptionHandler) {
		this.logger = LoggerFactory.getLogger(String.valueOf(threadGroup) + "-" + String.valueOf(name));
		this.exceptionHandler = exceptionHandler;
		final String threadgroup = threadGroup != null ? threadGroup : DEFAULT_THREADGROUP;
		final String schedulername = name != null ? name : DEFAULT_NAME;
		this.pipeThreadFactory = new SelfawareThreadFactory(threadgroup, schedulername, true);
		this.executor = Executors.newSingleThreadScheduledExecutor(this.pipeThreadFactory);
	}

	@Override
	public boolean isMe() {
		return this.pipeThreadFactory.isMe();
	}

	@Override
	public ITask submit(FailingRunnable run) throws RejectedExecutionException {
		final Future<?> future = this.executor.submit(new SaveRunnable(run));
		return new FutureTask(future);
	}

	@Override
	public ITask schedule(FailingRunnable run, int delay, TimeUnit unit) throws RejectedExecutionException {
		final Future<?> future = this.executor.schedule(new SaveRunnable(run), delay, unit);
		return new FutureTask(future);
	}

	@Override
	public ITask schedulePeriodically(FailingRunnable run, int delay, int period, TimeUnit unit) throws RejectedExecutionException {
		final Future<?> future = this.executor.scheduleAtFixedRate(new SaveRunnable(run), delay, period, unit);
		return new FutureTask(future);
	}

	protected final void waitForExec(FailingRunnable run) throws ExecutionException, TimeoutException {
		waitForExec(() -> {
			run.run();
			return null;
		});
	}

	protected final <V> V waitForExec(Callable<V> call) throws ExecutionException, TimeoutException {
		if (isMe()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new ExecutionException("Task Excecution threw error.", e);
			}
		}
		final Future<V> task = this.executor.submit(call);
		try {
			return task.get(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException ie) {
			throw new TimeoutException("Execution was interrupted: " + ie.getMessage());
		}
	}

	protected void shutdownExecutor() {
		this.executor.shutdownNow();
	}

	@FunctionalInterface
	public static interface IExceptionHandler {

		void exceptionEncounteredNotifyConsumers(Exception ex);

	}
}
