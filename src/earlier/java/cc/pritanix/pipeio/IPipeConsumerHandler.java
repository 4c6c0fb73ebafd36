package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Communication endpoint for {@link IPipeConsumer}s to allow back-communication towards the pipeline.
 * 
 * @param <PUSH_OUT>
 *            pushed entity type
 */
public interface IPipeConsumerHandler<PUSH_OUT> extends IPipeHandler {
  /**
   * Activate the pipe line, meaning that sources and sinks are connecting to their "end points".
   * 
   * @throws IOException
   *             thrown if activating the pipe line fails
   */
  void activate() throws IOException, TimeoutException;

  /**
   * Push a data entity, marking the beginning of a data processing cycle.
   * 
   * @param entity
   *            data entity to process
   */
  void push(PUSH_OUT entity) throws IOException, TimeoutException;

  /**
   * Deactivate the pipe line, meaning that sources and sinks are disconnecting from their end points.
   * 
   * @throws IOException
   *             thrown if deactivating the pipe line fails
   */
  void deactivate() throws IOException, TimeoutException;
}
