/*
 * Wraps a TestComponent so tests can reach the component and the protected updateLastState. The
 * constructor links the component back to this container, so TestComponent.setActive with notify
 * reaches it. pushIn and receiveIn throw UnsupportedOperationException, so no data may be passed
 * through this container.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;

public class TestComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
        extends AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, TestComponent<RECV_OUT, PUSH_OUT>> {

    public TestComponentContainer(final Scheduler scheduler, final TestComponent<RECV_OUT, PUSH_OUT> component,
            final AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, final IExceptionHandler exceptionHandler) {
        super(scheduler, component, next, exceptionHandler);
        component.container = this;
    }

    public TestComponent<RECV_OUT, PUSH_OUT> getComponent() {
        return this.component;
    }

    public boolean getUpdateLastIsActive() {
        return this.updateLastState();
    }

    @Override
    protected void pushIn(final PUSH_IN entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void receiveIn(final RECV_IN entity) {
        throw new UnsupportedOperationException();
    }
}
