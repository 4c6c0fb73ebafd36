package cc.pritanix.pipeio;

/**
 * Basic interface of a component.
 *
 * @param <RECV_OUT>
 * @param <PUSH_OUT>
 */
public interface IAsyncComponent<RECV_OUT, PUSH_OUT>
      extends IComponent<RECV_OUT, PUSH_OUT> {

   /**
    * Invoked when this component is to be setup. This method is only called
    * once and is expected not to fail.
    *
    * @param container
    */
   void setup(IAsyncComponentContainer<RECV_OUT, PUSH_OUT> container);

}
