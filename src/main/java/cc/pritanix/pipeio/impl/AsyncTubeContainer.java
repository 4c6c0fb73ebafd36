/*
 * Connects an IAsyncTube to its neighbours: pushed entities go to the tube's push and received
 * entities to its receive. The tube then sends its outputs onward through this container.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IExceptionHandler;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

class AsyncTubeContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
      extends AAsyncComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>> {

   /**
    * The types of next must match: it takes this tube's PUSH_OUT as its push input and sends
    * RECV_IN back as its receive output.
    */
   public AsyncTubeContainer(Scheduler scheduler, IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> tube,
                             AAsyncComponentContainer<?, RECV_IN, PUSH_OUT, ?, ? extends IComponent<RECV_IN, ?>> next,
                             IExceptionHandler exceptionHandler) {
      super(scheduler, tube, next, exceptionHandler);
      // setup comes after super so the tube's handler is fully built.
      this.component.setup(this);
   }

   @Override
   protected void pushIn(PUSH_IN entity) throws IOException, TimeoutException {
      this.component.push(entity);
   }

   @Override
   protected void receiveIn(RECV_IN entity) {
      this.component.receive(entity);
   }

}
