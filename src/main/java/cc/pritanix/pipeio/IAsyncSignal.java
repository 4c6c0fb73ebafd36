package cc.pritanix.pipeio;

import java.util.concurrent.TimeUnit;

/**
 * Callbacks whose invocation is thread-safe.
 * Similar to signals in linux with SIG_ALARM and sigwaitinfo.
 *
 * @param <T>
 */
public interface IAsyncSignal<T> {

   /**
    * A functional interface, so a waiter can be passed as a lambda.
    */
   @FunctionalInterface
   public static interface Callback<T> {

      /**
       * @param value
       */
      public void call(T value);

   }

   /**
    * Wait for a callback for a maximum amount of milliseconds.
    *
    * @param callback
    * @param timeout
    */
   public default void await(Callback<T> callback, int timeout) {
      // Delegates with null as the timeout value, and the int is read as milliseconds.
      await(callback, null, timeout, TimeUnit.MILLISECONDS);
   }

   /**
    * Wait for a callback for a maximum amount of time.
    *
    * @param callback
    * @param timeoutValue
    * @param timeout
    * @param timeUnit
    */
   public void await(Callback<T> callback, T timeoutValue, int timeout, TimeUnit timeUnit);

   /**
    * @return the current amount of waiting tasks
    */
   public int waiters();

   /**
    * Sends the value to the next waiter in a thread-safe manner.
    *
    * @param value
    */
   public void send(T value);

   /**
    * Sends the value to all currently waiting tasks.
    *
    * @param value
    */
   public void sendAll(T value);

   /**
    * Cancels the next, currently waiting task.
    */
   public void cancel();

   /**
    * Cancels all currently waiting tasks.
    */
   public void cancelAll();

}
