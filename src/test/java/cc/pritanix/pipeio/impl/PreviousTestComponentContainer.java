package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;

/** The first container of a chain: a change of state ends here. */
public class PreviousTestComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
        extends TestComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {

    public PreviousTestComponentContainer(final Scheduler scheduler, final TestComponent<RECV_OUT, PUSH_OUT> component,
            final AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, final IExceptionHandler exceptionHandler) {
        super(scheduler, component, next, exceptionHandler);
    }

    /**
     * Ends the chain: a change passed up from the next container stops here, whatever the state of
     * this one.
     */
    @Override
    public void notifyActiveStateChanged() {
        // no container above
    }
}
