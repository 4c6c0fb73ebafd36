/*
 * Makes an IAsyncSink the end of a chain: entities pushed to it go into the sink, and the sink can
 * only send received entities back toward earlier components.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.IExceptionHandler;

import java.io.IOException;

class AsyncSinkContainer<RECV_OUT, PUSH_IN>
      extends AAsyncComponentContainer<Void, RECV_OUT, PUSH_IN, Void, IAsyncSink<RECV_OUT, PUSH_IN>> {

   public AsyncSinkContainer(Scheduler scheduler, IAsyncSink<RECV_OUT, PUSH_IN> sink,
                             IExceptionHandler exceptionHandler) {
      // null is given as the next container because nothing follows a sink.
      super(scheduler, sink, null, exceptionHandler);
      // setup comes after super, so the sink gets a fully built container before any activation.
      this.component.setup(this);
   }

   @Override
   public void pushToPrevious(RECV_OUT entity) {
      if (!this.isHandlerActive()) {
         throw new IllegalStateException("Container is deactivated.");
      }
      // The call to the previous component is handed to the scheduler, so the sink does not wait
      // for it.
      this.getScheduler().submit(() -> super.pushToPrevious(entity));
   }

   @Override
   public void pushToNext(Void entity) throws IOException {
      // A sink's push output type is Void, so there is nothing to forward.
      throw new UnsupportedOperationException();
   }

   @Override
   protected void pushIn(PUSH_IN entity) throws IOException {
      this.component.push(entity);
   }

   @Override
   protected void receiveIn(Void entity) {
      throw new UnsupportedOperationException();
   }

}
