package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponentContainer;
import cc.pritanix.pipeio.IAsyncSignal;
import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.State;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The container of an asynchronous component. Entities are passed to the next
 * container on the way down and to the previous one on the way up.
 *
 * Everything runs on the scheduler's thread; a change of state that a component
 * reports from a thread of its own is handed to it.
 */
abstract class AAsyncComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C extends IComponent<RECV_OUT, PUSH_OUT>>
      extends AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C>
      implements IAsyncComponentContainer<RECV_OUT, PUSH_OUT> {

   public AAsyncComponentContainer(Scheduler scheduler, C component,
                                   AAsyncComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next,
                                   IExceptionHandler exceptionHandler) {
      super(scheduler, component, next, exceptionHandler);
   }

   @Override
   public <T> IAsyncSignal<T> createSignal() {
      return new AsyncSignal<>(this);
   }

   @Override
   public void pushToPrevious(RECV_OUT entity) {
      this.previous().receiveIn(entity);
   }

   @Override
   public void pushToNext(PUSH_OUT entity) throws IOException, TimeoutException {
      // Without a next container getNextState() returns null, which is not ACTIVE, so pushing from
      // the last container always throws.
      if (this.getNextState() != State.ACTIVE) {
         throw new IOException("Next component is not active.");
      }
      this.next().pushIn(entity);
   }

   /**
    * A container that is not active ignores the change: activation runs from
    * the sink up and deactivation from the faucet down, and the containers
    * above take the state from below when they are activated.
    */
   @Override
   public void notifyActiveStateChanged() {
      if (!this.isHandlerActive()) {
         return;
      }
      // Off the scheduler thread this returns at once; the change is handled later on that thread,
      // where this method runs again and repeats the active check.
      if (!this.getScheduler().isMe()) {
         this.getScheduler().submit(this::notifyActiveStateChanged);
      } else {
         super.notifyActiveStateChanged();
      }
   }

}
