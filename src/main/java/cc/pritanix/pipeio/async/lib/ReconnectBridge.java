/*
 * A bridge that passes entities both ways unchanged and, while active, checks the next stage's
 * state through its container on a periodic scheduler task. If the next stage is active, the task
 * leaves it alone. If it is inactive, the task deactivates it and then activates it again. If it
 * is deactivated, the task only activates it. activate starts the task and deactivate cancels it,
 * and whether a task exists alone decides the reported state.
 */
package cc.pritanix.pipeio.async.lib;

import cc.pritanix.pipeio.IAsyncBridge;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncComponent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ReconnectBridge<RECV, PUSH> extends AAsyncComponent<RECV, PUSH> implements IAsyncBridge<RECV, PUSH> {
    
	private final IScheduler.FailingRunnable run = () -> {
		switch (handler.getNextState()) {
		case ACTIVE:
			return;
		case INACTIVE:
			// reconnect: deactivate, then fall through to activate again
			handler.deactivateNext();
		case DEACTIVATED:
			handler.activateNext();
		}
	};
	private final int period;
	private IScheduler.ITask connectTask;

	public ReconnectBridge(int interval) {
		this.period = interval;
	}

	@Override
	public void activate(Configuration config) {
		if (connectTask != null)
			throw new IllegalStateException("Component is active already.");
		// The first check runs one period after activation and then once per period, counted in
		// milliseconds.
		this.connectTask = handler.getScheduler().schedulePeriodically(run, period, period, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void activeStateChanged() {}

	@Override
	public State getState() {
		if (connectTask == null) {
			return State.DEACTIVATED;
		} else {
			return State.ACTIVE;
		}
	}

	@Override
	public void deactivate() {
		if (connectTask == null)
			throw new IllegalStateException("Component is deactivated already.");
		this.connectTask.cancel();
		// Clearing the task makes getState report DEACTIVATED and lets activate be called again.
		this.connectTask = null;
	}

	@Override
	public void push(PUSH entity) throws IOException, TimeoutException {
		handler.pushToNext(entity);
	}
	
	@Override
	public void receive(RECV entity) {
		handler.pushToPrevious(entity);
	}

}
