/*
 * Ends the chain: it wraps the sink and hands pushed entities to the sink's push. It has no next
 * container, so pushing further or receiving from behind throws UnsupportedOperationException.
 */
package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.async.ISink;

import java.io.IOException;

public class SinkContainer<RECV_OUT, PUSH_IN> extends AComponentContainer<Void, RECV_OUT, PUSH_IN, Void, ISink<RECV_OUT, PUSH_IN>> {

	public SinkContainer(Scheduler scheduler, ISink<RECV_OUT, PUSH_IN> sink, Scheduler.IExceptionHandler exceptionHandler) {
		super(scheduler, sink, null, exceptionHandler);
		// Runs after super has linked the container; previous is linked later, when the container
		// in front is constructed.
		this.component.setup(this);
	}

	@Override
	public void pushToPrevious(RECV_OUT entity) {
		// The hand-back goes through the scheduler's submit and is not waited for, so the sink's
		// caller does not block on earlier containers.
		getScheduler().submit(() -> super.pushToPrevious(entity));
	}

	@Override
	public void pushToNext(Void entity) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void pushIn(PUSH_IN entity) throws IOException {
		this.component.push(entity);
	}

	@Override
	protected void receiveIn(Void entity) {
		throw new UnsupportedOperationException();
	}

}
