/*
 * Heads an asynchronous pipeline's chain of containers: it wraps the faucet, forwards what the
 * faucet pushes into the next container, and hands what comes back to the faucet. A push first
 * requires the pipeline to be ACTIVE, runs on the pipeline's scheduler thread and is then reported
 * to listeners. Received entities are reported after the faucet has taken them. Changes of active
 * state end here and become pipeline state changes.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.State;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

final class AsyncFaucetContainer<RECV, PUSH> extends AAsyncComponentContainer<RECV, Void, Void, PUSH, IAsyncFaucet<RECV, PUSH>> {

	private final AsyncPipeline<RECV, PUSH> pipeline;

	public AsyncFaucetContainer(AsyncPipeline<RECV, PUSH> pipeline, IAsyncFaucet<RECV, PUSH> faucet, AAsyncComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> next, IExceptionHandler exceptionHandler) {
		super(pipeline.scheduler(), faucet, next, exceptionHandler);
		this.pipeline = pipeline;
		// setup runs after super has linked this container to its next one.
		this.component.setup(this);
	}

	@Override
	public void pushToPrevious(Void entity) {
		throw new UnsupportedOperationException("Faucet never has a previous handler.");
	}

	@Override
	public void notifyActiveStateChanged() {
		if (!getScheduler().isMe()) {
			// hands this call over to the scheduler's thread
			super.notifyActiveStateChanged();
			return;
		}
		// Only while this handler is active and updateLastState returns true do the faucet and the
		// pipeline hear of the change.
		if (isHandlerActive() && updateLastState()) {
			this.component.activeStateChanged();
			try {
				this.pipeline.stateChangedNotifyListeners();
			} catch (final ExecutionException | TimeoutException e) {
				this.pipeline.exceptionEncounteredNotifyListeners(e);
			}
		}
	}

	@Override
	public void pushToNext(PUSH entity) throws IOException {
		try {
			if (this.pipeline.getState() != State.ACTIVE) {
				throw new IOException("Pipeline is not active");
			}
			// The caller blocks until the next container has taken the entity, so the send
			// notification follows only a successful push.
			this.pipeline.scheduler().waitForExec(() -> {
				super.pushToNext(entity);
			});
			this.pipeline.sendNotifyListeners(entity);
		} catch (final ExecutionException ex) {
			// an Error of a component is reported in the ExecutionException that carries it
			this.pipeline.exceptionEncounteredNotifyListeners(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex);
			throw new IOException(ex.getCause());
		} catch (final TimeoutException ex) {
			this.pipeline.exceptionEncounteredNotifyListeners(ex);
			throw new IOException(ex);
		}
	}

	@Override
	protected void pushIn(Void entity) throws IOException {
		// Nothing sits before the faucet, so no container ever pushes into it.
		throw new RuntimeException("Should not happen.");
	}

	@Override
	protected void receiveIn(RECV entity) {
		this.component.receive(entity);
		this.pipeline.receivedNotifyListeners(entity);
	}

}
