package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The pipe sink to inject new tasks into the pipeline.
 * 
 * @param <RECV_OUT>
 *            type of data object to be received
 * @param <PUSH_IN>
 *            type of data object to be sent
 */
public interface IPipeSink<RECV_OUT, PUSH_IN> {

  /**
   * Activate this pipe sink and prepare it to receive and push data.
   * 
   * @param handler
   *            {@link IPipeSinkHandler} for setting up communication
   */
  void activate(IPipeSinkHandler<RECV_OUT> handler) throws IOException, TimeoutException;

  /**
   * Push data into the pipeline, marking the beginning of a cycle.
   * 
   * @param push
   *            data object to push
   */
  void push(PUSH_IN push) throws IOException, TimeoutException;

  /**
   * Deactivate this pipe sink and release all associated resources.
   */
  void deactivate();
}
