/*
 * Passes entities through unchanged in both directions and, while active, checks whether a host is
 * reachable, reporting the result as its state. activate schedules pingRunner every interval
 * milliseconds, starting after one interval, and each run stores reachability in isAlive and
 * notifies the handler. deactivate cancels the task, after which getState returns DEACTIVATED.
 */
package cc.pritanix.pipeio.async.sink.tcp;

import cc.pritanix.pipeio.IAsyncBridge;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncComponent;
import cc.pritanix.pipeio.util.Executor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PingBridge<RECV, PUSH> extends AAsyncComponent<RECV, PUSH> implements IAsyncBridge<RECV, PUSH> {

	private final Runnable pingRunner = () -> {
		try {
			// The timeout is in milliseconds, and an IOException counts as unreachable.
			this.isAlive = this.address().isReachable(this.timeout());
		} catch (IOException e) {
			this.isAlive = false;
		}

		// The handler is notified after every ping, even when reachability has not changed.
		this.handler.notifyActiveStateChanged();
	};
	
	private final InetAddress address;
	private final int interval;
	private final int timeout;
	
	// the handler is set up after construction, so it is looked up when an exception occurs
	private final Executor executor = new Executor(ex -> this.handler.exceptionEncountered(ex));
	
	private IScheduler.ITask pingTask;
	/**
	 * Volatile because the scheduler thread writes it and getState reads it; it starts false, so
	 * the state is INACTIVE until the first successful ping.
	 */
	private volatile boolean isAlive = false;

	public PingBridge(final InetAddress address, final int interval, final int timeout) {
		super();

		this.address = address;
		this.interval = interval;
		this.timeout = timeout;
	}
	
	private InetAddress address() {
		return this.address;
	}
	
	private int timeout() {
		return this.timeout;
	}

	@Override
	public void activate(final Configuration config) {
		this.pingTask =
			this.executor.schedulePeriodically(this.pingRunner, this.interval, this.interval, TimeUnit.MILLISECONDS);
	}

	@Override
	public void activeStateChanged() {
		
	}
	
	@Override
	public State getState() {
		// pingTask is null before activate and after deactivate.
		if (this.pingTask == null || this.pingTask.isCanceled()) {
			return State.DEACTIVATED;
		}
		
		if (!this.isAlive) {
			return State.INACTIVE;
		}
		
		return State.ACTIVE;
	}

	@Override
	public void deactivate() {
		// Must follow activate, since pingTask is null otherwise.
		this.pingTask.cancel();
		this.pingTask = null;
	}

	@Override
	public void push(final PUSH entity) throws IOException, TimeoutException {
		// Forwards the entity whatever the current state; receive does the same toward the
		// previous stage.
		this.handler.pushToNext(entity);
	}

	@Override
	public void receive(final RECV entity) {
		this.handler.pushToPrevious(entity);
	}
}
