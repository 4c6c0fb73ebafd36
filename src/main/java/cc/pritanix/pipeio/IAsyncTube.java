package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Component that handles both pushed and received entities.
 *
 * @param <RECV_IN>
 * @param <RECV_OUT>
 * @param <PUSH_IN>
 * @param <PUSH_OUT>
 */
public interface IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
      extends IAsyncComponent<RECV_OUT, PUSH_OUT> {

   /**
    * Asynchronously process pushed data at this component. May be threaded, but
    * lengthy operations should be scheduled. If the pushed entities are supposed
    * to be stored locally, it is beneficial to use blocking channels to achieve
    * this.
    *
    * @param entity
    *
    * @throws IOException
    * @throws TimeoutException
    */
   void push(PUSH_IN entity) throws IOException, TimeoutException;

   /**
    * Asynchronously receive data at this component. May be threaded, but
    * lengthy operations should be scheduled.
    *
    * @param entity
    */
   void receive(RECV_IN entity);

}
