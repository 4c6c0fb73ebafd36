package cc.pritanix.pipeio;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Schedule tasks.
 */
public interface IPipeScheduler {
  /**
   * Represents a task that can be cancelled.
   */
  interface ITask {
    /**
     * Will determine whether this task is either finished or it has been cancelled.
     */
    boolean isDone();

    /**
     * Determine if the task has been cancelled.
     *
     * @return {@code true} if cancelled
     */
    boolean isCancelled();

    /**
     * Cancel this task, interrupting it if it is running.
     */
    void cancel();
  }

  /**
   * Will submit the given task for execution with the provided executor. Behaviour is to be understood as this task will be executed ASAP. No
   * lifetime effect is expected.
   *
   * @param run
   *            task to run asynchronously
   * @return {@link ITask} to track task
   * 
   */
  ITask submit(Runnable run) throws RejectedExecutionException;

  /**
   * Will submit the given task for execution after a given amount of time. No lifetime effect is expected.
   *
   * @param run
   *            task to run asynchronously
   * @param delay
   *            delay post submission
   * @param unit
   *            time unit
   * @return {@link ITask} to track task
   * 
   */
  ITask schedule(Runnable run, int delay, TimeUnit unit) throws RejectedExecutionException;

  /**
   * Will submit the given task for execution periodically after a given amount of time and will run until pipe lifetime. No lifetime effect is
   * expected.
   *
   * @param run
   *            task to run asynchronously
   * @param delay
   *            delay post submission
   * @param period
   *            periodically executed frequency
   * @param unit
   *            time unit
   * @return {@link ITask} to track task
   * 
   */
  ITask schedulePeriodically(Runnable run, int delay, int period, TimeUnit unit) throws RejectedExecutionException;
}
