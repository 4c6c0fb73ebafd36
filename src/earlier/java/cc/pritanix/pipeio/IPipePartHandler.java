package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Handler a part uses to talk to its neighbours. Push travels toward the sink, while receive and
 * state updates are handed up toward the consumer.
 */
public interface IPipePartHandler<RECV_OUT, PUSH_OUT> extends IPipeHandler {
  /**
   * Push to the lower pipe piece.
   * 
   * @param push
   *            data to push
   */
  void push(PUSH_OUT push) throws IOException, TimeoutException;

  /**
   * Update the activation state to the upper pipe piece.
   * 
   * @param active
   *            is active
   */
  public void updateIsActive(boolean active);

  /**
   * Receive a data object from the source object. It will be handed up the pipeline.
   * 
   * @param datum
   *            data object from source object
   */
  void receive(RECV_OUT datum);

  void exceptionEncountered(Exception ex);
}
