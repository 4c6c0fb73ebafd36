package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponentContainer;

public class TestComponent<RECV_OUT, PUSH_OUT> extends ATestComponent<RECV_OUT, PUSH_OUT> {
    /**
     * Set by the TestComponentContainer constructor; setActive with notify needs it.
     */
    IComponentContainer<RECV_OUT, PUSH_OUT> container;

    /** Sets the activity; with {@code notify} the container is told of it at once. */
    public void setActive(final boolean active, final boolean notify) {
        this.setActive(active);
        if (notify) {
            this.container.notifyActiveStateChanged();
        }
    }
}
