package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * This interface is used to decouple a class from possible Elements and make it
 * possible to use it with other elements that may have a very different API. It
 * uses type parameters to nail down the types of the original element for other
 * elements that act as the other side of this contract.
 *
 * @param <RECV_OUT> The output type of the push side, the input type for the
 *                   recv side.
 * @param <PUSH_OUT> The output type of the recv side, the input type for the
 *                   push side.
 */
public interface IComponentContainer<RECV_OUT, PUSH_OUT> {

  /**
   * Activation of the next element can fail with an I/O error or a timeout, and both are declared
   * so callers must handle them.
   */
  public void activateNext() throws IOException, TimeoutException;

  public void notifyActiveStateChanged();

  public State getNextState();

  /**
   * Unlike activateNext, this declares no checked exceptions.
   */
  public void deactivateNext();
  
  public IScheduler getScheduler();
  
  public void exceptionEncountered(final Exception exception);
  
}
