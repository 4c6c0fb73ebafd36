/*
 * A middle stage that accepts entities pushed forward and received back, with its own input and
 * output types for each direction.
 */
package cc.pritanix.pipeio.async;

import java.io.IOException;

public interface IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> extends IAsyncComponent<RECV_OUT, PUSH_OUT> {

	void push(PUSH_IN entity) throws IOException;

	void receive(RECV_IN entity);

}
