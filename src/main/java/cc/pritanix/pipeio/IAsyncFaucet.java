package cc.pritanix.pipeio;

/**
 * A bridge/tube with no possibility to pass received data to previous components.
 *
 * @param <RECV>
 * @param <PUSH>
 */
public interface IAsyncFaucet<RECV, PUSH> extends IAsyncComponent<Void, PUSH> {

   /**
    * Asynchronously receive data at this component. May be threaded, but
    * lengthy operations should be scheduled.
    *
    * @param entity
    */
   void receive(RECV entity);

}
