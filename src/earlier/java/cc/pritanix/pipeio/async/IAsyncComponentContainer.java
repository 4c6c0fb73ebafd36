/*
 * The container side of a component, which forwards entities back to the previous stage or on to
 * the next.
 */
package cc.pritanix.pipeio.async;

import cc.pritanix.pipeio.core.IComponentContainer;

import java.io.IOException;

public interface IAsyncComponentContainer<RECV_OUT, PUSH_OUT> extends IComponentContainer<RECV_OUT, PUSH_OUT> {

	void pushToPrevious(RECV_OUT entity);

	void pushToNext(PUSH_OUT entity) throws IOException;

}
