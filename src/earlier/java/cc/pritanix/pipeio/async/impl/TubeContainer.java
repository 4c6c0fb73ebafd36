/*
 * Wraps a tube as a container, handing it this container once at construction and forwarding each
 * pushed or received entity straight to its component.
 */
package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.async.IComponent;
import cc.pritanix.pipeio.async.ITube;

import java.io.IOException;

public class TubeContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
		extends AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>> {

	public TubeContainer(Scheduler scheduler, ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> tube,
			AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ? extends IComponent<RECV_IN, ?>> next,
			Scheduler.IExceptionHandler exceptionHandler) {
		super(scheduler, tube, next, exceptionHandler);
		// Runs after the superclass constructor, so the component gets a container whose inherited
		// state is already set.
		this.component.setup(this);
	}

	@Override
	protected void pushIn(PUSH_IN entity) throws IOException {
		// Any IOException from the component's push reaches the caller unchanged.
		this.component.push(entity);
	}

	@Override
	protected void receiveIn(RECV_IN entity) {
		this.component.receive(entity);
	}

}
