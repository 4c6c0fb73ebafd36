package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.async.IAsyncFaucet;
import cc.pritanix.pipeio.async.IAsyncSink;
import cc.pritanix.pipeio.async.IAsyncTube;
import cc.pritanix.pipeio.core.IComponent;
import cc.pritanix.pipeio.core.IListener;
import cc.pritanix.pipeio.core.IPipeline;
import cc.pritanix.pipeio.core.IScheduler;
import cc.pritanix.pipeio.core.State;
import cc.pritanix.pipeio.core.impl.EventNotifier;
import cc.pritanix.pipeio.core.impl.Scheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AsyncPipeline<RECV, PUSH> implements IPipeline<RECV, PUSH> {
	
	private static final Logger logger = LoggerFactory.getLogger(AsyncPipeline.class);
	private final String id;
	
	private final EventNotifier notifier;
	private final AsyncFaucetContainer<RECV, PUSH> asyncFaucetContainer;
	private final LinkedList<AsyncTubeContainer<?, ?, ?, ?>> partHandlers = new LinkedList<>();
	private final AsyncSinkContainer<?, ?> asyncSinkContainer;
	
	private final Scheduler pipeScheduler;
	private boolean isDeactivated;

	public AsyncPipeline(IAsyncFaucet<RECV, PUSH> faucet,
			LinkedHashSet<IAsyncTube<?, ?, ?, ?>> parts, IAsyncSink<?, ?> sink) {
		this(null, faucet, parts, sink);
	}

	public AsyncPipeline(String id, IAsyncFaucet<RECV, PUSH> faucet,
			LinkedHashSet<IAsyncTube<?, ?, ?, ?>> parts, IAsyncSink<?, ?> sink) {
		this.isDeactivated = true;
		
		this.id = id;
		this.pipeScheduler = new Scheduler("Pipelinescheduler", id(), this::exceptionEncounteredNotifyListeners);
		this.notifier = new EventNotifier(id, this::exceptionEncounteredNotifyListeners);
		this.asyncSinkContainer = new AsyncSinkContainer<>(scheduler(), sink, this::exceptionEncounteredNotifyListeners);
    
		// chain containers from the sink backwards so each one knows its successor
		AAsyncComponentContainer<?, ?, ?, ?, ?> next = asyncSinkContainer;
		final List<IAsyncTube<?, ?, ?, ?>> partsRevs = new ArrayList<>(parts);
		Collections.reverse(partsRevs);
		for (final IAsyncTube<?, ?, ?, ?> tube : partsRevs) {
			final AsyncTubeContainer handler = new AsyncTubeContainer<>(scheduler(), tube, next, this::exceptionEncounteredNotifyListeners);
			partHandlers.addFirst(handler);
			next = handler;
		}
		final AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> firstHandler = !partHandlers.isEmpty() ?
			(AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AAsyncComponentContainer<?, ?, ?, ?, ?>) partHandlers.getFirst() :
			(AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AAsyncComponentContainer<?, ?, ?, ?, ?>) asyncSinkContainer;
		this.asyncFaucetContainer = new AsyncFaucetContainer<>(this, faucet, firstHandler, this::exceptionEncounteredNotifyListeners);
	}
	
	@Override
	public String id() {
		return id;
	}

	@Override
	public void activate() throws IOException {
		try {
			scheduler().activate();
			scheduler().waitForExec((IScheduler.FailingRunnable)() -> {
				if (state() != State.DEACTIVATED) 
					return;
				asyncFaucetContainer.activateFaucet();
				setDeactivated(false);
			});
		}catch(ExecutionException | TimeoutException e) {
			Exception ex = e;
			if (ex instanceof ExecutionException)
				ex = (Exception) ((ExecutionException)ex).getCause();
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not activate pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}

	@Override
	public State getState() throws IOException {
		try {
			return state();
		}catch(ExecutionException | TimeoutException e) {
			Exception ex = e;
			if (ex instanceof ExecutionException)
				ex = (Exception) ((ExecutionException)ex).getCause();
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not get state from pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}

	private State state() throws ExecutionException, TimeoutException {
		final Callable<State> call = () -> {
			assert !isDeactivated || (isDeactivated && asyncFaucetContainer.getFaucetState() == State.DEACTIVATED);
			if (isDeactivated)
				return State.DEACTIVATED;
			return asyncFaucetContainer.getFaucetState();
		};
		if (!scheduler().isActive()) {
			try {
				return call.call();
			}
			catch (Exception e) {
				exceptionEncounteredNotifyListeners(e);
				throw new ExecutionException(e);
			}
		}
		return (State) scheduler().waitForExec(call);
	}

	@Override
	public void deactivate() throws IOException {
		try {
			scheduler().waitForExec((IScheduler.FailingRunnable)() -> {
				if (state() == State.DEACTIVATED)
					return;
				asyncFaucetContainer.deactivateFaucet();
				setDeactivated(true);
			});
		}catch(ExecutionException | TimeoutException e) {
			Exception ex = e;
			if (ex instanceof ExecutionException)
				ex = (Exception) ((ExecutionException)ex).getCause();
			exceptionEncounteredNotifyListeners(ex);
			logger.error("Could not get state from pipeline {}", id() != null ? id() : "", ex);
			throw new IOException(ex);
		}
	}
	
	private void setDeactivated(boolean isDeactivated) throws ExecutionException, TimeoutException {
		scheduler().waitForExec((IScheduler.FailingRunnable)() ->  {
			this.isDeactivated = isDeactivated;
			stateChangedNotifyListeners();
			if (this.isDeactivated)
				scheduler().deactivate();
			else
				scheduler().activate();
		});
	}
	
	private State lastState = State.DEACTIVATED;
	
	protected final void stateChangedNotifyListeners() throws ExecutionException, TimeoutException {
		assert scheduler().isMe();
		final State current = state();
		if (lastState == current)
			return;
		this.lastState = current;
		notifier.handleEvent(IListener.EventType.STATE_CHANGED, current);
	}
	
	protected final void receivedNotifyListeners(RECV entity) {
		notifier.handleEvent(IListener.EventType.DATA_RECEIVED, entity);
	}

	protected final void sendNotifyListeners(PUSH entity) {
		notifier.handleEvent(IListener.EventType.DATA_SEND, entity);
	}
	
	protected final void exceptionEncounteredNotifyListeners(Exception ex) {
		notifier.handleEvent(IListener.EventType.EXCEPTION_OCCURRED, ex);
	}
	
	protected Scheduler scheduler() {
		return pipeScheduler;
	}

	public void addListener(IListener consumer) {
		notifier.addListener(consumer);
	}

	public void removeListener(IListener consumer) {
		notifier.removeListener(consumer);
	}
}
