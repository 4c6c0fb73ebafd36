package cc.pritanix.pipeio;

/**
 * Interface the consumer at the out-"side" has to implement for reading in data from the pipe.
 * 
 * @param <RECV_IN>
 *            received entity type
 * @param <PUSH_OUT>
 *            pushed entity type
 */
public interface IPipeConsumer<RECV_IN, PUSH_OUT> {

  /**
   * Setup this consumer with a handler reference. The handler reference enables the consumer to communicate with the source in the pipeline.
   * 
   * @param handler
   *            {@link IPipeConsumerHandler}
   */
  void setup(IPipeConsumerHandler<PUSH_OUT> handler);

  /**
   * Update the activation state of this pipeline. This will be triggered when the source connects/disconnects.
   * 
   * @param isActive
   *            activation state
   */
  void updateIsActive(boolean isActive);

  /**
   * Receive a single data set from the pipe.
   * 
   * @param datum
   *            data element to process
   */
  void receive(RECV_IN datum);

  /**
   * Hand an exception to the consumer. This exception is either thrown by the sink or any part of the pipeline.
   * 
   * @param ex
   *            exception to handle
   */
  void exceptionEncountered(Exception ex);
}
