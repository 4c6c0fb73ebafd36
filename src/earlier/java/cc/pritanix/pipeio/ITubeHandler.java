package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Defines the operations involved between a Tube and an associated Handler.
 */
public interface ITubeHandler<RECV_OUT, PUSH_OUT> extends IHandler<RECV_OUT> {

	/**
	 * Callers must handle both I/O failure and timeout when pushing a task.
	 */
	public void push (PUSH_OUT task) throws IOException, TimeoutException;

}
