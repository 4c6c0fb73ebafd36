package cc.pritanix.pipeio;

/**
 * Represents a single part in a pipeline. This part will receive data from the previous pipe part or source and will push all results to the
 * next part in the pipeline or the sink.
 * 
 * @param <RECV_IN>
 *            type of data received from pipeline
 * @param <RECV_OUT>
 *            type of data sent to pipeline
 * @param <PUSH_IN>
 *            type of data received from next pipeline part
 * @param <PUSH_OUT>
 *            type of data sent to upper pipeline part
 */
public interface IPipePart<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {

  /**
   * Activates this part in the pipeline.
   * 
   * @param handler
   *            {@link IPipePartHandler} for communicating
   */
  void activate(IPipePartHandler<RECV_OUT, PUSH_OUT> handler);

  /**
   * Push a data element of the given type.
   * 
   * @param push
   *            data element to push
   */
  void push(PUSH_IN push);

  /**
   * Receive an activation state update from lower pipe pieces.
   * 
   * @param isActive
   *            is activation state
   */
  void updateIsActive(boolean isActive);

  /**
   * Receive a data object from the source object.
   * 
   * @param datum
   *            data object from source object
   */
  void receive(RECV_IN datum);

  /**
   * Receive an exception from lower pipe pieces.
   * 
   * @param ex
   *            Exception that occured
   */
  void exceptionEncountered(Exception ex);

  /**
   * Deactivate this {@link IPipePart} and stop pushing or receiving data.
   */
  void deactivate();
}
