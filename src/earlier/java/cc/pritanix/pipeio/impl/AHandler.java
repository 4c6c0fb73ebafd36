/*
 * Wraps each component in a handler and links the handlers into a chain through Next and Previous
 * views. Pushed entities move forward through pushIn, and received ones move back through
 * receiveIn. Active state is derived, not stored: a handler is active only when its component and
 * every later handler are active. Activation recurses to the end of the chain first, deactivation
 * runs front to back, and each change is reported forward through notifyActiveStateChanged.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IHandler;
import cc.pritanix.pipeio.IScheduler;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main decorate class communicating between the different parts of
 * the pipeline. The active state is the realm of the handler. Components or
 * relation partners don't have access to data of other components.
 * 
 *
 * @param <RECV_IN>
 *            handlers receive-in type
 * @param <RECV_OUT>
 *            handlers receive-out type
 * @param <PUSH_IN>
 *            handlers pushIn is
 * @param <PUSH_OUT>
 *            handlers pushOut is
 * @param <C>
 *            component behind
 */
abstract class AHandler<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C extends IComponent<RECV_OUT, PUSH_OUT>>
        implements IHandler<RECV_OUT, PUSH_OUT> {

    class Next implements IHandler.INext<PUSH_OUT> {

        private final AHandler<?, RECV_IN, PUSH_OUT, ?, ?> next;

        public Next(final AHandler<?, RECV_IN, PUSH_OUT, ?, ?> next) {
            this.next = next;
        }

        @Override
        public void push(final PUSH_OUT entity) throws IOException, TimeoutException {
            // next.isActive() covers the whole chain after this point, so a push fails if any
            // later handler is inactive.
            if (!isActive()) {
                throw new IOException("Successor is not active");
            }

            next.pushIn(entity);
        }

        @Override
        public boolean isActive() {
            return next.isActive();
        }

        public void activate() throws IOException, TimeoutException {
            next.activate();
        }

        public void deactivate() throws IOException, TimeoutException {
            next.deactivate();
        }
    }

    /**
     * Owned by the downstream handler, AHandler.this; lastIsActive keeps the state last reported
     * forward and starts as false.
     */
    class Previous implements IHandler.IPrevious<RECV_OUT> {
        private final AHandler<RECV_OUT, ?, ?, PUSH_IN, ?> previous;
        private boolean lastIsActive = false;

        public Previous(final AHandler<RECV_OUT, ?, ?, PUSH_IN, ?> previous) {
            this.previous = previous;
        }

        @Override
        public void push(final RECV_OUT entity) {
            previous.receiveIn(entity);
        }

        @Override
        public void notifyActiveStateChanged() {
            final boolean isActive = AHandler.this.isActive();
            // Only a real change is passed on: the predecessor's component is told, and the same
            // check repeats one handler further forward. Repeats of an unchanged state stop here.
            if (lastIsActive != isActive) {
                lastIsActive = isActive;
                previous.notifyActiveStateIn();
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(AHandler.class);

    protected final C component;

    private Previous previous;
    private Next next;
    protected final IScheduler scheduler;

    public AHandler(final IScheduler scheduler, final C component, final AHandler<?, RECV_IN, PUSH_OUT, ?, ?> next) {
        this.scheduler = scheduler;

        this.component = component;
        setupNext(next);
    }

    /**
     * Links in both directions: this handler gets a Next, and the successor gets a Previous
     * pointing back here. A null successor marks the end of the chain.
     */
    private void setupNext(final AHandler<?, RECV_IN, PUSH_OUT, ?, ?> next) {
        if (next != null) {
            this.next = new Next(next);
            next.setupPrevious(this);
        }
    }

    private void setupPrevious(final AHandler<RECV_OUT, ?, ?, PUSH_IN, ?> previous) {
        assert !hasPrevious();
        if (previous != null) {
            this.previous = new Previous(previous);
        }
    }

    @Override
    public IScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Example: if this component and the next are active but the sink is inactive, this gives
     * false, since getNext().isActive() recurses to the end.
     */
    protected boolean isActive() {
        return component.isActive() && (!hasNext() || getNext().isActive());
    }

    @Override
    public Previous getPrevious() {
        return previous;
    }

    @Override
    public Next getNext() {
        return next;
    }

    private void activate() throws IOException, TimeoutException {
        if (isActive()) {
            return;
        }

        if (hasNext()) {
            // Successors start first, so activation reaches the components back to front.
            getNext().activate();
        }

        // Reached when this component was already active but a later one was not.
        if (component.isActive()) {
            return;
        }

        try {
            component.activate();
        } finally {
            // Runs even if activate throws, so the front still learns of a partial change.
            getPrevious().notifyActiveStateChanged();
        }
    }

    protected abstract void pushIn(PUSH_IN entity) throws IOException, TimeoutException;

    protected abstract void receiveIn(RECV_IN entity);

    private void notifyActiveStateIn() {
        component.activeStateChanged();
        getPrevious().notifyActiveStateChanged();
    }

    private void deactivate() throws IOException, TimeoutException {
        // This component stops and the front is notified before the successors are deactivated.
        if (component.isActive()) {
            component.deactivate();
            getPrevious().notifyActiveStateChanged();
        }

        if (hasNext()) {
            getNext().deactivate();
        }
    }
}
