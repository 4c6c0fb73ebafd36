/*
 * Puts one pipeline part into the handler chain. Calls coming from the chain (pushIn, receiveIn,
 * updateIsActiveIn, exceptionOccurredIn) are forwarded to the part. The part calls back through
 * its IPipePartHandler methods, and those go back into the chain through the inherited Out
 * methods.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IPipePart;
import cc.pritanix.pipeio.IPipePartHandler;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PartHandler<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> extends AHandler<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
    implements IPipePartHandler<RECV_OUT, PUSH_OUT> {
  private final IPipePart<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part;

  public PartHandler(IPipePart<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part, Pipe<?, ?> pipe, AHandler<?, RECV_IN, PUSH_OUT, ?> next) {
    super(pipe, next);
    this.part = part;
  }

  @Override
  protected void activate() throws IOException, TimeoutException {
    // The part gets this handler only after the inherited activation has finished, so it cannot
    // call back into a chain that is only half activated.
    super.activate();

    this.part.activate(this);
  }

  @Override
  protected void pushIn(PUSH_IN entity) {
    part.push(entity);
  }

  @Override
  protected void receiveIn(RECV_IN entity) {
    part.receive(entity);
  }

  @Override
  protected void updateIsActiveIn(boolean isActive) {
    part.updateIsActive(isActive);
  }

  @Override
  protected void exceptionOccurredIn(Exception ex) {
    part.exceptionEncountered(ex);
  }

  @Override
  public void push(PUSH_OUT entity) throws IOException, TimeoutException {
    super.pushOut(entity);
  }

  @Override
  public void updateIsActive(boolean active) {
    super.updateIsActiveOut(active);
  }

  @Override
  public void receive(RECV_OUT entity) {
    super.receiveOut(entity);
  }

  @Override
  public void exceptionEncountered(Exception ex) {
    super.exceptionOccurredOut(ex);

  }

  @Override
  protected void deactivate() throws IOException, TimeoutException {
    // Teardown runs in the reverse order: the part is stopped first, then the inherited
    // deactivation runs.
    part.deactivate();
    super.deactivate();
  }
}
