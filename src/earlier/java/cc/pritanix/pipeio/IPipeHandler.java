package cc.pritanix.pipeio;

/**
 * Common view of the pipe shared by consumer, part and sink handlers.
 */
public interface IPipeHandler {
  /**
   * Get the {@link IPipeScheduler} associated with this handler.
   * 
   * @return the scheduler for actions in the pipe
   */
  IPipeScheduler getScheduler();

  /**
   * Get the activation state of the associated pipe.
   * 
   * @return {@code true} if active, {@code false} otherwise
   */
  boolean isActive();
}
