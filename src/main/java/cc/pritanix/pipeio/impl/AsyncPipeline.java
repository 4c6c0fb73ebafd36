/*
 * Builds an async pipeline by wrapping the sink, each tube and the faucet in containers, with each
 * container linked to its successor. It also collects a property model from the component classes.
 * Construction walks the tubes in reverse so every container can be given the one after it. The
 * faucet container is then linked to the first tube's container, or straight to the sink's
 * container when there are no tubes. Activating, deactivating and querying the state of the faucet
 * are delegated to the faucet container.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.PropertyModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The pipeline of asynchronous components: a faucet, any number of tubes and a sink.
 */
class AsyncPipeline<RECV, PUSH> extends APipeline<RECV, PUSH> {
	
	private final PropertyModel model;
	private final AsyncFaucetContainer<RECV, PUSH> asyncFaucetContainer;
	/**
	 * Tube containers in pipeline order, from the one after the faucet to the one before the sink.
	 */
	private final LinkedList<AsyncTubeContainer<?, ?, ?, ?>> partHandlers = new LinkedList<>();
	private final AsyncSinkContainer<?, ?> asyncSinkContainer;

	public AsyncPipeline(IAsyncFaucet<RECV, PUSH> faucet,
			LinkedHashSet<IAsyncTube<?, ?, ?, ?>> parts, IAsyncSink<?, ?> sink) {
		this(null, faucet, parts, sink);
	}

	public AsyncPipeline(String id, IAsyncFaucet<RECV, PUSH> faucet,
			LinkedHashSet<IAsyncTube<?, ?, ?, ?>> parts, IAsyncSink<?, ?> sink) {
		super(id);
		
		// The sink's container is built first because every other container needs its successor
		// when it is created.
		this.asyncSinkContainer = new AsyncSinkContainer<>(scheduler(), sink, this::exceptionEncounteredNotifyListeners);
    
		// chain containers from the sink backwards so each one knows its successor
		AAsyncComponentContainer<?, ?, ?, ?, ?> next = asyncSinkContainer;
		final List<IAsyncTube<?, ?, ?, ?>> partsRevs = new ArrayList<>(parts);
		// Example: tubes A, B, C are visited as C, B, A, so C links to the sink, B to C and A to
		// B, and addFirst leaves partHandlers in the order A, B, C.
		Collections.reverse(partsRevs);
		for (final IAsyncTube<?, ?, ?, ?> tube : partsRevs) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			final AsyncTubeContainer handler = new AsyncTubeContainer(scheduler(), tube, next, this::exceptionEncounteredNotifyListeners);
			partHandlers.addFirst(handler);
			next = handler;
		}
		// The double casts drop the wildcard types so the first container can be typed with the
		// faucet's RECV and PUSH; generics are erased, so these types are not checked at run time.
		final AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> firstHandler = !partHandlers.isEmpty() ?
			(AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AAsyncComponentContainer<?, ?, ?, ?, ?>) partHandlers.getFirst() :
			(AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AAsyncComponentContainer<?, ?, ?, ?, ?>) asyncSinkContainer;
		this.asyncFaucetContainer = new AsyncFaucetContainer<>(this, faucet, firstHandler, this::exceptionEncounteredNotifyListeners);

		// the properties of every component, of a sync faucet those of the wrapped one
		final List<Class<?>> classes = new ArrayList<>();
		classes.add(faucet instanceof SyncFaucetContainerAdapter ? ((SyncFaucetContainerAdapter<?, ?>) faucet).faucet().getClass() : faucet.getClass());
		parts.forEach(tube -> classes.add(tube.getClass()));
		classes.add(sink.getClass());
		this.model = PropertyModel.forClasses(classes);
	}
	
	@Override
	protected void activateFaucet(Configuration configuration) throws IOException, TimeoutException {
		asyncFaucetContainer.activate(configuration);
	}

	@Override
	protected State getFaucetState() {
		// a deactivated container is asked off the scheduler's thread too
		if (!asyncFaucetContainer.isHandlerActive())
			return State.DEACTIVATED;
		return asyncFaucetContainer.getState();
	}

	@Override
	protected void deactivateFaucet() {
		asyncFaucetContainer.deactivate();
	}

	@Override
	public PropertyModel getConfigurationModel() {
		return model;
	}
}
