/*
 * An asynchronous component that is given its container through setup.
 */
package cc.pritanix.pipeio.async;

import cc.pritanix.pipeio.core.IComponent;

public interface IAsyncComponent<RECV_OUT, PUSH_OUT> extends IComponent<RECV_OUT, PUSH_OUT> {

	void setup(IAsyncComponentContainer<RECV_OUT, PUSH_OUT> handler);

}
