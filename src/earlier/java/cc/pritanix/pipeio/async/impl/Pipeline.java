/*
 * Builds and drives one pipeline: a faucet container, then one container per tube in the given
 * order, then a sink container, all linked and sharing one scheduler. activate, deactivate and
 * getState run their work through the scheduler's waitForExec. A failure becomes a listener
 * notification, a log entry and an IOException. The pipeline state is derived from the
 * isDeactivated flag and from whether the faucet container reports active. Each change of state
 * reaches listeners once through the EventNotifier, which also carries data and exception events.
 */
package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.async.IComponent;
import cc.pritanix.pipeio.async.IFaucet;
import cc.pritanix.pipeio.async.ISink;
import cc.pritanix.pipeio.async.ITube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Pipeline<RECV, PUSH> implements IPipeline<RECV, PUSH> {

	private static final Logger logger = LoggerFactory.getLogger(Pipeline.class);

	private final String id;
	private final EventNotifier notifier;
	private final FaucetContainer<RECV, PUSH> faucetContainer;
	/**
	 * Tube containers in the order of parts, the first one nearest the faucet.
	 */
	private final LinkedList<TubeContainer<?, ?, ?, ?>> partHandlers = new LinkedList<>();
	private final SinkContainer<?, ?> sinkContainer;
	private final Scheduler pipeScheduler;
	/**
	 * Starts true to match lastState, so a new pipeline is DEACTIVATED without an event having
	 * been sent.
	 */
	private boolean isDeactivated = true;

	public Pipeline(IFaucet<RECV, PUSH> faucet, LinkedHashSet<ITube<?, ?, ?, ?>> parts, ISink<?, ?> sink) {
		this(null, faucet, parts, sink);
	}

	public Pipeline(String id, IFaucet<RECV, PUSH> faucet, LinkedHashSet<ITube<?, ?, ?, ?>> parts, ISink<?, ?> sink) {
		this.id = id;
		this.pipeScheduler = new Scheduler("Pipelinescheduler", id(), this::exceptionEncounteredNotifyListeners);
		this.notifier = new EventNotifier(id, this::exceptionEncounteredNotifyListeners);
		this.sinkContainer = new SinkContainer<>(scheduler(), sink, this::exceptionEncounteredNotifyListeners);
		// The chain is built backwards from the sink because each container needs its next
		// container in its constructor.
		AComponentContainer<?, ?, ?, ?, ?> next = this.sinkContainer;

		final List<ITube<?, ?, ?, ?>> partsRevs = new ArrayList<>(parts);
		Collections.reverse(partsRevs);

		// Example: parts [A, B] reversed gives [B, A]. B's container gets the sink as next, then
		// A's container gets B's. addFirst leaves partHandlers as [A, B].
		for (final ITube<?, ?, ?, ?> tube : partsRevs) {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			final TubeContainer handler = new TubeContainer<>(scheduler(), tube, next, this::exceptionEncounteredNotifyListeners);
			this.partHandlers.addFirst(handler);
			next = handler;
		}
		// The faucet's next is the first tube container, or the sink container when parts is
		// empty.
		@SuppressWarnings("unchecked")
		final AComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> firstHandler = !this.partHandlers.isEmpty() ? (AComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) this.partHandlers.getFirst() : (AComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) this.sinkContainer;
		this.faucetContainer = new FaucetContainer<>(this, faucet, firstHandler, this::exceptionEncounteredNotifyListeners);
	}

	@Override
	public String id() {
		return this.id;
	}

	@Override
	public void activate() throws IOException {
		try {
			this.pipeScheduler.waitForExec(() -> {
				// Only a DEACTIVATED pipeline is activated. An ACTIVE or INACTIVE one is left as
				// it is, so repeated calls do nothing.
				if (state() != State.DEACTIVATED) {
					return;
				}
				this.faucetContainer.activate();
				setDeactivated(false);
			});
		} catch (ExecutionException | TimeoutException e) {
			// An ExecutionException is replaced by its cause, so listeners and the IOException see
			// the component's own exception.
			Exception ex = e;
			if (ex instanceof ExecutionException) {
				ex = (Exception) ((ExecutionException) ex).getCause();
			}
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not activate pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}

	@Override
	public State getState() throws IOException {
		try {
			return state();
		} catch (ExecutionException | TimeoutException e) {
			Exception ex = e;
			if (ex instanceof ExecutionException) {
				ex = (Exception) ((ExecutionException) ex).getCause();
			}
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not get state from pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}

	private State state() throws ExecutionException, TimeoutException {
		return this.pipeScheduler.waitForExec(() -> {
			// A deactivated pipeline must have an inactive faucet container.
			assert !this.isDeactivated || (this.isDeactivated && !this.faucetContainer.isActive());
			if (this.isDeactivated) {
				return State.DEACTIVATED;
			} else if (this.faucetContainer.isActive()) {
				return State.ACTIVE;
			} else {
				// Not deactivated, but the faucet container is inactive because some component
				// along the chain is not active.
				return State.INACTIVE;
			}
		});
	}

	@Override
	public void deactivate() throws IOException {
		try {
			this.pipeScheduler.waitForExec(() -> {
				if (state() == State.DEACTIVATED) {
					return;
				}
				this.faucetContainer.deactivate();
				setDeactivated(true);
			});
		} catch (ExecutionException | TimeoutException e) {
			Exception ex = e;
			if (ex instanceof ExecutionException) {
				ex = (Exception) ((ExecutionException) ex).getCause();
			}
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not get state from pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}

	private void setDeactivated(boolean isDeactivated) throws ExecutionException, TimeoutException {
		this.pipeScheduler.waitForExec(() -> {
			this.isDeactivated = isDeactivated;
			// Runs after the flag is written, so the state it derives already reflects the change.
			stateChangedNotifyListeners();
		});
	}

	private State lastState = State.DEACTIVATED;

	protected final void stateChangedNotifyListeners() throws ExecutionException, TimeoutException {
		assert this.scheduler().isMe();
		final State current = state();
		// Example: lastState DEACTIVATED and a state of ACTIVE after activation sends one
		// STATE_CHANGED event with ACTIVE. A later call that still finds ACTIVE sends nothing.
		if (this.lastState == current) {
			return;
		}
		this.lastState = current;
		this.notifier.handleEvent(IListener.EventType.STATE_CHANGED, current);
	}

	/**
	 * Called by the faucet container after the faucet has received an entity.
	 */
	protected final void receivedNotifyListeners(RECV entity) {
		this.notifier.handleEvent(IListener.EventType.DATA_RECEIVED, entity);
	}

	/**
	 * Called by the faucet container after an entity has been pushed into the chain.
	 */
	protected final void sendNotifyListeners(PUSH entity) {
		this.notifier.handleEvent(IListener.EventType.DATA_SEND, entity);
	}

	protected final void exceptionEncounteredNotifyListeners(Exception ex) {
		this.notifier.handleEvent(IListener.EventType.EXCEPTION_OCCURRED, ex);
	}

	protected Scheduler scheduler() {
		return this.pipeScheduler;
	}

	@Override
	public void addListener(IListener consumer) {
		this.notifier.addListener(consumer);
	}

	@Override
	public void removeListener(IListener consumer) {
		this.notifier.removeListener(consumer);
	}

}
