/*
 * Container whose push returns the response entity for what was pushed, or fails with an I/O error
 * or a timeout.
 */
package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface ISyncPushFaucetContainer<RECV_OUT, PUSH_OUT> extends IComponentContainer<RECV_OUT, PUSH_OUT> {
	public RECV_OUT pushToNext(PUSH_OUT entity) throws IOException, TimeoutException;
}
