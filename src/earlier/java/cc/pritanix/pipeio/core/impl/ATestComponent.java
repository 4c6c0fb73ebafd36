package cc.pritanix.pipeio.core.impl;

import cc.pritanix.pipeio.core.IComponent;
import cc.pritanix.pipeio.core.State;

/**
 * Dummy class for tests. Handles the activation state of IComponent; subclasses supply the rest.
 *
 * @param <RECV_OUT>
 *          output type of received messages
 * @param <PUSH_OUT>
 *          output type of pushed messages
 */
public abstract class ATestComponent<RECV_OUT, PUSH_OUT>
implements IComponent<RECV_OUT, PUSH_OUT> {

  private boolean isActive = false;

  /**
   * Starts shut down, so a new component reports DEACTIVATED until activate() is called.
   */
  private boolean isShutdown = true;

  private boolean notifiedActiveStateChanged = false;

  @Override
  public void activate() {
    this.isShutdown = false;
    this.isActive = true;
  }

  @Override
  public void activeStateChanged() {
    // Only sets the flag. Nothing here clears it, so it stays true after the first notification.
    this.notifiedActiveStateChanged = true;
  }

  public boolean gotActiveStateChanged() {
    return this.notifiedActiveStateChanged;
  }

  @Override
  public State getState() {
    // Shutdown outranks isActive: deactivate() leaves isActive untouched, but the state is still
    // DEACTIVATED.
    if (this.isShutdown) {
      return State.DEACTIVATED;
    }
    if (this.isActive) {
      return State.ACTIVE;
    } else {
      return State.INACTIVE;
    }
  }

  public void setActive(final boolean isActive) {
    this.isActive = isActive;
  }

  @Override
  public void deactivate() {
    this.isShutdown = true;
  }

}
