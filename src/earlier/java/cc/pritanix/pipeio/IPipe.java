package cc.pritanix.pipeio;

/**
 * Represents a pipe in data processing. A pipe has an out- and an in-"side" to the user.
 * 
 * @param <RECV_IN>
 *            received entity type
 * @param <PUSH_OUT>
 *            pushed entity type
 */
public interface IPipe<RECV_IN, PUSH_OUT> {
  /**
   * Lifecycle of a pipe: setup moves it from SHUTDOWN to INACTIVE, and shutdown returns any state
   * to SHUTDOWN. ACTIVE marks a pipe that is processing tasks.
   */
  public enum State {
    /**
     * Pipe is shut down or has not been set up yet.
     */
    SHUTDOWN,
    /**
     * Pipe is not active yet.
     */
    INACTIVE,
    /**
     * Pipe is active and processing tasks.
     */
    ACTIVE;
  }

  /**
   * Setup the Pipe with consumer which may be notified of incoming data. This method will do nothing if the pipe state is anything but
   * {@link State#SHUTDOWN}.
   * 
   * @param consumer
   *            {@link IPipeConsumer} for updated, executed asynchronously
   */
  void setup(IPipeConsumer<RECV_IN, PUSH_OUT> consumer);

  /**
   * Returns the internal state of the pipe.
   * 
   * @return the state of this pipe
   * @see State
   */
  State getState();

  /**
   * Shuts down the pipe. This method will do nothing if the pipe was yet to be initialized. Any tasks submitted will not be executed anymore.
   */
  void shutdown();
}
