package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponent;
import cc.pritanix.pipeio.IAsyncComponentContainer;

public abstract class AsyncTestComponent<RECV_OUT, PUSH_OUT> extends ATestComponent<RECV_OUT, PUSH_OUT> implements IAsyncComponent<RECV_OUT, PUSH_OUT> {
	/**
	 * Set only through setup. Until then setActive fails on the null handler.
	 */
	private IAsyncComponentContainer<RECV_OUT, PUSH_OUT>	handler;
	
	@Override
	public void setup(final IAsyncComponentContainer<RECV_OUT, PUSH_OUT> handler) {
		this.handler = handler;
	}
	
	public IAsyncComponentContainer<RECV_OUT, PUSH_OUT> getHandler() {
		return this.handler;
	}
	
	/** Sets the activity from the test's thread and tells the container. */
	@Override
	public void setActive(final boolean active) {
		super.setActive(active);
		// The container is told after the state changes, so it reads the new value.
		this.handler.notifyActiveStateChanged();
	}
	
	/** Passes an entity up, as if this component had received it. */
	public abstract void receive(final RECV_OUT entity);
}
