package cc.pritanix.pipeio;

import java.io.IOException;

/**
 * A sink for entities.
 *
 * @param <RECV_OUT>
 * @param <PUSH_IN>
 */
public interface IAsyncSink<RECV_OUT, PUSH_IN>
      extends IAsyncComponent<RECV_OUT, Void> {

   /**
    * Asynchronously store data at this component. Normally this does not need
    * to be threaded, since lengthy operations should be scheduled.
    *
    * @param entity
    * @throws IOException
    */
   void push(PUSH_IN entity) throws IOException;

   /**
    * With Void as push output, a sink forwards nothing, so it ignores active-state changes.
    */
   @Override
   public default void activeStateChanged() {}

}
