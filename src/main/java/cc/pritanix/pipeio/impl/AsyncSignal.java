/*
 * Holds callbacks in arrival order until a value is sent to them or their timeout fires. await
 * queues a Waiter with a scheduled timeout task. send, sendAll and the timeout each take waiters
 * off the list and hand them to processWaiter, which cancels the timeout and runs the callback,
 * reporting any exception to the container.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncSignal;
import cc.pritanix.pipeio.IComponentContainer;
import cc.pritanix.pipeio.IScheduler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Simple implementation of a thread-safe signal.
 *
 * @param <T>
 */
class AsyncSignal<T> implements IAsyncSignal<T> {

   private final class Waiter {

      private IScheduler.ITask task;
      private final Callback<T> callback;

      public Waiter(Callback<T> callback) {
         this.callback = callback;
      }

   }

   private final LinkedList<Waiter> waiters = new LinkedList<>();
   private final IComponentContainer<?, ?> container;

   AsyncSignal(IComponentContainer<?, ?> container) {
      this.container = container;
   }

   @Override
   public void await(Callback<T> callback, T timeoutValue, int timeout, TimeUnit timeUnit) {
      final Waiter waiter = new Waiter(callback);
      // The timeout task removes its own waiter so a later send cannot reach it, then delivers
      // timeoutValue; the two-argument await passes null here.
      waiter.task = this.container.getScheduler().schedule(() -> {
         this.waiters.remove(waiter);
         this.processWaiter(waiter, timeoutValue);
      }, timeout, timeUnit);
      this.waiters.add(waiter);
   }

   @Override
   public int waiters() {
      return this.waiters.size();
   }

   @Override
   public void send(T value) {
      // poll takes the oldest waiter, or null on an empty list, in which case processWaiter does
      // nothing and the value is dropped.
      final Waiter waiter = this.waiters.poll();
      this.processWaiter(waiter, value);
   }

   @Override
   public void sendAll(T value) {
      // Copying and clearing before any callback runs means a callback that calls await again is
      // queued for a later send, not handed this value.
      final List<Waiter> temp = new ArrayList<>(this.waiters);
      this.waiters.clear();
      for (final Waiter waiter : temp) {
         this.processWaiter(waiter, value);
      }
   }

   @Override
   public void cancel() {
      final Waiter waiter = this.waiters.poll();
      if (waiter != null) {
         // Only the timeout task is cancelled; the callback itself is never called.
         waiter.task.cancel();
      }
   }

   @Override
   public void cancelAll() {
      while (this.waiters() > 0) {
         this.cancel();
      }
   }

   private void processWaiter(Waiter waiter, T value) {
      if (waiter != null) {
         // Cancelling the timeout stops it from calling the callback a second time with the
         // timeout value.
         waiter.task.cancel();
         try {
            waiter.callback.call(value);
         } catch (Exception ex) {
            this.container.exceptionEncountered(ex);
         }
      }
   }

}
