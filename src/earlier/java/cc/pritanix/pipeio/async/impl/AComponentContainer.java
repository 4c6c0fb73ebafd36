/*
 * Links components into a doubly linked chain of containers. Pushed entities travel toward the
 * sink through pushToNext and the next container's pushIn. Received entities travel back through
 * pushToPrevious and the previous container's receiveIn. A container counts as active only when
 * its handler flag is set, its component is active and every container after it is active.
 * Activation runs from the sink end backwards, deactivation from the front forwards. lastIsActive
 * lets a state change be reported once. The asserted methods expect to run on the scheduler's
 * thread.
 */
package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.async.IComponent;
import cc.pritanix.pipeio.async.IComponentContainer;

import java.io.IOException;

abstract class AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C extends IComponent<RECV_OUT, PUSH_OUT>> implements IComponentContainer<RECV_OUT, PUSH_OUT> {

	protected final C component;
	/**
	 * The previous container's PUSH_OUT equals this PUSH_IN and its RECV_IN equals this RECV_OUT,
	 * so entity types match in both directions.
	 */
	private AComponentContainer<RECV_OUT, ?, ?, PUSH_IN, ?> previous;
	private AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next;
	private final Scheduler.IExceptionHandler exceptionHandler;
	private final Scheduler scheduler;
	private boolean lastIsActive = false;
	private boolean handlerIsActive = false;

	public AComponentContainer(Scheduler scheduler, C component, AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, Scheduler.IExceptionHandler exceptionHandler) {
		this.scheduler = scheduler;
		this.component = component;
		this.exceptionHandler = exceptionHandler;
		if (next != null) {
			this.next = next;
			// A container can be the next of only one other. The back link is set here, so
			// previous stays null until a container is built in front of this one.
			assert this.next.previous == null;
			this.next.previous = this;
		}
	}

	@Override
	public void pushToPrevious(RECV_OUT entity) {
		this.previous.receiveIn(entity);
	}

	@Override
	public void notifyActiveStateChanged() {
		if (updateLastIsActive()) {
			this.component.activeStateChanged();
			// The change is passed toward the faucet, where each container re-checks its own
			// state, since that state depends on the containers after it.
			this.previous.notifyActiveStateChanged();
		}
	}

	@Override
	public void pushToNext(PUSH_OUT entity) throws IOException {
		assert assertIsMe();
		if (!isActive()) {
			throw new IOException("Next component is not active");
		}
		this.next.pushIn(entity);
	}

	@Override
	public boolean isNextActive() {
		assert assertIsMe();
		return hasNext() && this.next.isActive();
	}

	@Override
	public IScheduler getScheduler() {
		return this.scheduler;
	}

	@Override
	public void exceptionEncountered(Exception ex) {
		this.exceptionHandler.exceptionEncounteredNotifyConsumers(ex);
	}

	protected final boolean isActive() {
		assert assertIsMe();
		// Example: with the sink active but a tube's component inactive, that tube and every
		// container before it report inactive.
		return this.handlerIsActive && this.component.isActive() && (!hasNext() || this.next.isActive());
	}

	protected final boolean hasNext() {
		assert assertIsMe();
		return this.next != null;
	}

	protected final boolean hasPrevious() {
		assert assertIsMe();
		return this.previous != null;
	}

	protected final void activate() {
		assert assertIsMe();
		if (isActive()) {
			return;
		}
		if (hasNext()) { // next first
			this.next.activate();
		}
		// The handler flag is set only after the next container has been activated, so this
		// container cannot report active before the chain behind it is.
		this.handlerIsActive = true;
		if (!this.component.isActive()) {
			this.component.activate();
		}
		// The result is discarded, so activation records the new state but does not call
		// activeStateChanged.
		updateLastIsActive();
	}

	protected abstract void pushIn(PUSH_IN entity) throws IOException;

	protected abstract void receiveIn(RECV_IN entity);

	protected final boolean updateLastIsActive() {
		assert assertIsMe();
		final boolean isActive = isActive();
		if (this.lastIsActive == isActive) {
			return false;
		}
		this.lastIsActive = isActive;
		return true;
	}

	protected final void deactivate() {
		assert assertIsMe();
		if (this.component.isActive()) {
			this.component.deactivate();
		}
		this.handlerIsActive = false;

		// Recorded before the next container is deactivated, so this container's cached state is
		// already false while the rest of the chain shuts down.
		updateLastIsActive();

		if (hasNext()) { // next last
			this.next.deactivate();
		}
	}

	private boolean assertIsMe() {
		return getScheduler().isMe();
	}

}
