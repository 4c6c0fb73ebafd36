package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * This interface provides an extended set of methods available to
 * asynchronous components.
 *
 * @param <RECV_OUT>
 * @param <PUSH_OUT>
 */
public interface IAsyncComponentContainer<RECV_OUT, PUSH_OUT>
      extends IComponentContainer<RECV_OUT, PUSH_OUT> {

   <T> IAsyncSignal<T> createSignal();

   /**
    * Propagate received entity to previous component.
    *
    * @param entity
    */
   void pushToPrevious(RECV_OUT entity);

   /**
    * Propagate pushed entity to next component.
    *
    * @param entity
    *
    * @throws IOException
    * @throws TimeoutException
    */
   void pushToNext(PUSH_OUT entity) throws IOException, TimeoutException;

}
