/*
 * Wraps a sink in a container at the end of the pipeline. Pushes reach the sink directly, while
 * entities the sink sends back are submitted to the scheduler. Pushing onward or receiving in
 * throws, since a sink has no next stage and nothing arrives from behind it.
 */
package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.async.IAsyncSink;
import cc.pritanix.pipeio.core.IExceptionHandler;
import cc.pritanix.pipeio.core.impl.Scheduler;

import java.io.IOException;

public class AsyncSinkContainer<RECV_OUT, PUSH_IN> extends
		AAsyncComponentContainer<Void, RECV_OUT, PUSH_IN, Void, IAsyncSink<RECV_OUT, PUSH_IN>> {

	public AsyncSinkContainer(Scheduler scheduler, IAsyncSink<RECV_OUT, PUSH_IN> sink, IExceptionHandler exceptionHandler) {
		super(scheduler, sink, null, exceptionHandler);
		// setup runs in the constructor, so the sink holds its container before any entity reaches
		// it.
		component.setup(this);
	}

	@Override
	public void pushToPrevious(RECV_OUT entity) {
		if (!isHandlerActive())
			throw new IllegalStateException("Container is deactivated.");
		// The active check happens when the task is submitted, not when the scheduler runs it.
		getScheduler().submit(() -> {
			super.pushToPrevious(entity);
		});
	}

	@Override
	public void pushToNext(Void entity) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void pushIn(PUSH_IN entity) throws IOException {
		component.push(entity);
	}

	@Override
	protected void receiveIn(Void entity) {
		throw new UnsupportedOperationException();
	}

}
