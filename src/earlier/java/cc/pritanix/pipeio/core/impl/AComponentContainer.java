/*
 * Wraps one component as a link in a doubly linked chain of containers used from one scheduler
 * thread. Passing a successor to the constructor sets both links, so chains are built from tail to
 * head. A link's state combines its own flag, its component and every later link. Changes are
 * cached and propagated toward the head.
 */
package cc.pritanix.pipeio.core.impl;

import cc.pritanix.pipeio.core.IComponent;
import cc.pritanix.pipeio.core.IComponentContainer;
import cc.pritanix.pipeio.core.IExceptionHandler;
import cc.pritanix.pipeio.core.IScheduler;
import cc.pritanix.pipeio.core.State;

import java.io.IOException;

public abstract class AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C extends IComponent<RECV_OUT, PUSH_OUT>>
		implements IComponentContainer<RECV_OUT, PUSH_OUT> {

	protected final C component;
	private AComponentContainer<RECV_OUT, ?, ?, PUSH_IN, ?> previous;
	private AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next;

	private final IExceptionHandler exceptionHandler;

	private final Scheduler scheduler;

	private State lastState = State.DEACTIVATED;
	private boolean handlerIsActive = false;

	public AComponentContainer(Scheduler scheduler, C component,
			AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, IExceptionHandler exceptionHandler) {
		this.scheduler = scheduler;
		this.component = component;
		this.exceptionHandler = exceptionHandler;
		// A null successor makes this the tail. The assert requires that the successor not already
		// have a predecessor.
		if (next != null) {
			this.next = next;
			assert next.previous == null;
			next.previous = this;
		}
	}

	protected AComponentContainer<RECV_OUT, ?, ?, PUSH_IN, ?> previous() {
		return this.previous;
	}

	protected AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next() {
		return this.next;
	}

	protected final boolean isHandlerActive() {
		return this.handlerIsActive;
	}

	@Override
	public void notifyActiveStateChanged() {
		if (!this.isHandlerActive()) {
			throw new IllegalStateException("Container is deactivated.");
		}
		// Only a real change of the combined state reaches the component and the predecessor, so
		// repeated notifications stop at the first link whose state is unchanged.
		if (this.updateLastState()) {
			this.component.activeStateChanged();
			this.previous.notifyActiveStateChanged();
		}
	}

	protected final State getState() {
		assert this.assertIsMe();
		// The worst state wins across this link, its component and the whole tail. For example, a
		// component that is ACTIVE with a next link that is INACTIVE yields INACTIVE, while
		// DEACTIVATED anywhere further down yields DEACTIVATED.
		if (!this.isHandlerActive()) {
			return State.DEACTIVATED;
		} else if (this.component.getState() == State.DEACTIVATED) {
			return State.DEACTIVATED;
		} else if (this.hasNext() && this.next().getState() == State.DEACTIVATED) {
			return State.DEACTIVATED;
		} else if (this.component.getState() == State.INACTIVE) {
			return State.INACTIVE;
		} else if (this.hasNext() && this.next().getState() == State.INACTIVE) {
			return State.INACTIVE;
		}
		assert this.isHandlerActive() && this.component.getState() == State.ACTIVE
				&& (this.hasNext() ? this.next().getState() == State.ACTIVE : true);
		return State.ACTIVE;
	}

	@Override
	public State getNextState() {
		assert this.assertIsMe();
		if (!this.hasNext()) {
			return null;
		}
		return this.next().getState();
	}

	protected final boolean hasNext() {
		assert this.assertIsMe();
		return this.next != null;
	}

	protected final boolean hasPrevious() {
		assert this.assertIsMe();
		return this.previous != null;
	}

	@Override
	public void activateNext() {
		assert this.assertIsMe();
		this.next().activate();
	}

	protected final void activate() {
		assert this.assertIsMe();
		if (this.isHandlerActive()) {
			return;
		}
		// The tail is activated first, so when this component activates and the state is cached,
		// the successors already report their real state.
		if (this.hasNext()) {
			this.next.activate();
		}
		this.handlerIsActive = true;
		this.component.activate();
		this.updateLastState();
	}

	protected abstract void pushIn(PUSH_IN data) throws IOException;

	protected abstract void receiveIn(RECV_IN data);

	/**
	 * Recomputes the combined state and stores it, returning true only on a change;
	 * notifyActiveStateChanged uses that result to decide whether to propagate.
	 */
	protected final boolean updateLastState() {
		assert this.assertIsMe();
		final State state = this.getState();
		if (this.lastState == state) {
			return false;
		}
		this.lastState = state;
		return true;
	}

	protected final void deactivate() {
		assert this.assertIsMe();
		// Unlike activation, this runs head to tail: this link is stopped and its state cached
		// before its successors deactivate.
		this.component.deactivate();
		this.handlerIsActive = false;
		this.updateLastState();
		if (this.hasNext()) {
			this.next.deactivate();
		}
	}

	@Override
	public void deactivateNext() {
		assert this.assertIsMe();
		this.next().deactivate();
	}

	@Override
	public IScheduler getScheduler() {
		return this.scheduler;
	}

	@Override
	public void exceptionEncountered(Exception exception) {
		this.exceptionHandler.exceptionEncounteredNotifyConsumers(exception);
	}

	/**
	 * Called only inside assert statements, so the thread check runs only when assertions are
	 * enabled.
	 */
	protected boolean assertIsMe() {
		return this.getScheduler().isMe();
	}

}
