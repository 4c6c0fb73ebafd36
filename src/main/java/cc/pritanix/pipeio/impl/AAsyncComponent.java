/*
 * Base for async components that keeps the container passed to setup in handler, so subclasses can
 * forward entities and reach neighbouring stages through it.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponent;
import cc.pritanix.pipeio.IAsyncComponentContainer;

public abstract class AAsyncComponent<RECV_OUT, PUSH_OUT> implements IAsyncComponent<RECV_OUT, PUSH_OUT> {

	protected IAsyncComponentContainer<RECV_OUT, PUSH_OUT> handler;

	@Override
	public void setup(IAsyncComponentContainer<RECV_OUT, PUSH_OUT> handler) {
		this.handler = handler;
	}

}
