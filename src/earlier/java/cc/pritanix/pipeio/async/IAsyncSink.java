/*
 * The last stage; its Void push output means nothing is pushed past it.
 */
package cc.pritanix.pipeio.async;

import java.io.IOException;

public interface IAsyncSink<RECV_OUT, PUSH_IN> extends IAsyncComponent<RECV_OUT, Void> {

	void push(PUSH_IN entity) throws IOException;

}
