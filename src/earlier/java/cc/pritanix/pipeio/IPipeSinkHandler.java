package cc.pritanix.pipeio;

/**
 * Lets a sink hand received data, state changes and exceptions upward.
 */
public interface IPipeSinkHandler<RECV_OUT> extends IPipeHandler {
  /**
   * Receive an update about the status of the pipe.
   * 
   * @param active
   *            activation status of parent
   */
  public void updateIsActive(boolean active);

  void receive(RECV_OUT datum);

  void exceptionEncountered(Exception ex);
}
