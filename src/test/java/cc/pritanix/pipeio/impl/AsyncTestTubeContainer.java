/*
 * Gives tests public access to the protected members of AsyncTubeContainer. With it, a single tube
 * container can be activated and its component, state and links to the containers before and after
 * it can be inspected.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

public class AsyncTestTubeContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> extends AsyncTubeContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {
	
	public AsyncTestTubeContainer(final Scheduler scheduler, final IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> tube,
			final AAsyncComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, final IExceptionHandler exceptionHandler) {
		super(scheduler, tube, next, exceptionHandler);
	}
	
	public void activateContainer() throws Exception {
		// Activates with a configuration compiled without any model, the same one the pipeline
		// tests use.
		this.activate(ConfigurationBuilder.withoutModel().compile());
	}
	
	public IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> component() {
		return this.component;
	}
	
	public State getContainerState() {
		return this.getState();
	}
	
	public boolean hasContainerPrevious() {
		return this.hasPrevious();
	}
	
	public boolean hasContainerNext() {
		return this.hasNext();
	}
}
