/*
 * Fake component for tests that derives its State from two flags: activate clears the shutdown
 * flag and sets active, deactivate sets only shutdown, and setActive toggles activity in between.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;

public abstract class ATestComponent<RECV_OUT, PUSH_OUT> implements IComponent<RECV_OUT, PUSH_OUT> {
    private boolean isActive = false;
    /**
     * Starts true so a freshly built component reports DEACTIVATED.
     */
    private boolean isShutdown = true;
    private boolean notifiedActiveStateChanged = false;

    @Override
    public void activate(Configuration config) {
        this.isShutdown = false;
        this.isActive = true;
    }

    @Override
    public void activeStateChanged() {
        this.notifiedActiveStateChanged = true;
    }

    public boolean gotActiveStateChanged() {
        return this.notifiedActiveStateChanged;
    }

    @Override
    public State getState() {
        // Shutdown is checked first because deactivate leaves isActive true, so DEACTIVATED must
        // win over ACTIVE.
        if (this.isShutdown) {
            return State.DEACTIVATED;
        }
        if (this.isActive) {
            return State.ACTIVE;
        }
        return State.INACTIVE;
    }

    public void setActive(final boolean active) {
        this.isActive = active;
    }

    @Override
    public void deactivate() {
        this.isShutdown = true;
    }
}
