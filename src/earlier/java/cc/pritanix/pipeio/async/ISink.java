/*
 * A component at the end of a pipeline that accepts pushed entities.
 */
package cc.pritanix.pipeio.async;

import java.io.IOException;

public interface ISink<RECV_OUT, PUSH_IN> extends IComponent<RECV_OUT, Void> {

	void push(PUSH_IN entity) throws IOException;

}
