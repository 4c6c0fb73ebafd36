/*
 * Runs a chain of tube handlers that ends in a sink handler, with a ReceiveListener stub in front.
 * Pushed entities enter the first handler, while entities sent back out of it land in a bounded
 * queue that callers poll. State changes that reach the stub become listener events. Activation,
 * deactivation and pushes run as scheduler tasks while the caller blocks, and getState combines
 * the stored pipeState with the live chain state.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IHandler;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.ISink;
import cc.pritanix.pipeio.ITube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relates this pipes tubes and sink. Sink also acts as source for receiving
 * data send into pipe when was published (like to a recipient) from outside
 * process.
 * 
 *
 * @param <RECV>
 * @param <PUSH>
 */
class Pipeline<RECV, PUSH>
        extends APipeline<RECV, PUSH> {

    /**
     * Front of the chain, with no real component: receiveIn queues what the first handler sends
     * back, and its StateChangeListener turns state changes into events.
     */
    private final class ReceiveListener
            extends AHandler<RECV, Void, Void, PUSH, IComponent<Void, PUSH>> {

        /**
         * No predecessor exists, so pushes and state notifications stop here.
         */
        private class DeadPrevious
                extends AHandler<RECV, Void, Void, PUSH, IComponent<Void, PUSH>>.Previous {
            public DeadPrevious() {
                super(null);
            }

            @Override
            public void push(final Void entity) {
                ;
            }

            @Override
            public void notifyActiveStateChanged() {
                ;
            }
        }

        private final DeadPrevious previous = new DeadPrevious();

        public ReceiveListener(final AHandler<?, RECV, PUSH, ?, ? extends IComponent<RECV, ?>> next) {
            super(Pipeline.this.scheduler, new StateChangeListener(), next);
        }

        /**
         * Needed because the inherited previous field stays null.
         */
        @Override
        public DeadPrevious getPrevious() {
            return previous;
        }

        @Override
        protected void pushIn(final Void entity) throws IOException, TimeoutException {
            throw new UnsupportedOperationException();
        }

        @Override
        protected void receiveIn(final RECV entity) {
            // offerLast fails rather than blocks once MAX_RECEIVE entities are waiting. The entity
            // is then dropped, and an ACTIVE pipeline turns FAULTY through the overridden
            // exception notification.
            if (receiveQueue.offerLast(entity)) {
                receivedNotifyConsumers();
            } else {
                exceptionEncounteredNotifyConsumers(
                        new IllegalStateException("No space available in pipe anymore."));
            }
        }
    }

    /**
     * Always active, so the stub's state equals that of the chain behind it. Only isActive and
     * activeStateChanged are called, since activation starts at pipeStub.getNext().
     */
    private final class StateChangeListener implements IComponent<Void, PUSH> {

        @Override
        public void setup(IHandler<Void, PUSH> handler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void activate() throws IOException, TimeoutException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void activeStateChanged() {
            stateChangedNotifyConsumers();
        }

        @Override
        public void deactivate() throws IOException, TimeoutException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }

    private static final int MAX_RECEIVE = 300;

    private final BlockingDeque<RECV> receiveQueue = new LinkedBlockingDeque<>(
            MAX_RECEIVE);
    private final AHandler<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> firstHandler;
    private final ReceiveListener pipeStub;
    private final LinkedList<TubeHandler<?, ?, ?, ?>> partHandlers = new LinkedList<>();
    private final SinkHandler<?, ?> sinkHandler;
    private final AtomicReference<State> pipeState = new AtomicReference<>(State.SHUTDOWN);

    /**
     * Builds the handlers from the sink backwards, because each one needs its successor when it is
     * constructed; addFirst keeps partHandlers in front-to-back order. Example: tubes A and B give
     * the sink handler, then B's, then A's, with partHandlers [A, B].
     */
    public Pipeline(final LinkedHashSet<ITube<?, ?, ?, ?>> parts, final ISink<?, ?> sink) {
        sinkHandler = new SinkHandler<>(scheduler, sink);
        AHandler<?, ?, ?, ?, ?> next = sinkHandler;

        final List<ITube<?, ?, ?, ?>> partsRevs = new ArrayList<>(parts);
        Collections.reverse(partsRevs);
        for (final ITube<?, ?, ?, ?> tube : partsRevs) {
            // raw types: the wildcard chain cannot be matched by the compiler
            final TubeHandler handler = new TubeHandler(scheduler, tube, next);
            partHandlers.addFirst(handler);
            next = handler;
        }

        // With no tubes, the sink handler is first.
        this.firstHandler = !partHandlers.isEmpty()
                ? (AHandler<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AHandler) partHandlers.getFirst()
                : (AHandler<?, RECV, PUSH, ?, ? extends IComponent<?, ?>>) (AHandler) sinkHandler;

        pipeStub = new ReceiveListener(firstHandler);

        pipeState.set(State.SETUP);
    }

    @Override
    public State getState() {
        final State state = pipeState.get();
        // Stored states other than ACTIVE are returned as they are. ACTIVE is checked against the
        // live chain, so a component going inactive yields INACTIVE without pipeState changing.
        if (state == State.SETUP || state == State.SHUTDOWN || state == State.FAULTY) {
            return state;
        }
        if (pipeStub.isActive()) {
            return State.ACTIVE;
        } else {
            return State.INACTIVE;
        }
    }

    @Override
    public void activate() throws IOException, TimeoutException {
        // Only SETUP proceeds, so a repeated call or a call after shutdown does nothing.
        if (!pipeState.compareAndSet(State.SETUP, State.ACTIVE)) {
            return;
        }

        try {
            // Blocks until the chain, sink first, has been activated.
            waitForExecWithException(pipeStub.getNext()::activate);
        } catch (IOException | TimeoutException e) {
            // a failed activation leaves the pipeline set up, to be activated again
            pipeState.compareAndSet(State.ACTIVE, State.SETUP);
            throw e;
        }

        // Listeners hear of it asynchronously.
        scheduler.submit(() -> {
            super.stateChangedNotifyConsumers();
        });
    }

    @Override
    public void pushEntity(final PUSH entity)
            throws IOException, TimeoutException {
        // Needs both the ACTIVE flag and every handler to be active.
        if (getState() != State.ACTIVE) {
            throw new IOException("Pipeline not active. Entity cannot be delivered.");
        }

        waitForExecWithException(() -> firstHandler.pushIn(entity));
    }

    @Override
    public boolean hasReceivedEntities() {
        return !receiveQueue.isEmpty();
    }

    @Override
    public RECV pollEntity() throws IOException {
        // Returns null at once when nothing is queued.
        return receiveQueue.poll();
    }

    @Override
    public RECV pollEntity(final long timeout) throws IOException {
        try {
            // Waits up to timeout milliseconds and returns null if nothing arrives; an interrupt
            // also yields null, with the interrupt flag restored.
            return receiveQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    protected void exceptionEncounteredNotifyConsumers(final Exception ex) {
        // Only an ACTIVE pipeline turns FAULTY. Listeners then get an exception event followed by
        // a state event.
        pipeState.compareAndSet(State.ACTIVE, State.FAULTY);

        super.exceptionEncounteredNotifyConsumers(ex);
        stateChangedNotifyConsumers();
    }

    @Override
    public void deactivate() {
        // Goes back to SETUP so that activate may run again; failures are reported to listeners,
        // not thrown.
        if (!pipeState.compareAndSet(State.ACTIVE, State.SETUP)) {
            return;
        }

        try {
            waitForExecWithException(pipeStub.getNext()::deactivate);

            scheduler.submit(() -> {
                super.stateChangedNotifyConsumers();
            });
        } catch (IOException | TimeoutException e) {
            exceptionEncounteredNotifyConsumers(e);
        }
    }

    @Override
    public void shutdown() {
        // getAndSet lets only the first call run, even with concurrent callers.
        final boolean contin = pipeState.getAndSet(State.SHUTDOWN) != State.SHUTDOWN;
        if (!contin) {
            return;
        }

        scheduler.submit(() -> {
            super.stateChangedNotifyConsumers();
        });

        try {
            // Failures are reported, and shutdown carries on to stop the executor.
            waitForExecWithException(pipeStub.getNext()::deactivate);
        } catch (IOException | TimeoutException e) {
            exceptionEncounteredNotifyConsumers(e);
        }

        scheduler.submit(() -> {
            super.stateChangedNotifyConsumers();
        });
        try {
            waitForExecWithException(scheduler::shutdownExecutor);
        } catch (IOException | TimeoutException e) {
            exceptionEncounteredNotifyConsumers(e);
        }
    }

    /**
     * Hands run to the scheduler and waits for it. An interrupt while waiting becomes a
     * TimeoutException, and any exception from run arrives wrapped in an ExecutionException and is
     * rethrown as an IOException with it as the cause.
     */
    private final void waitForExecWithException(final ExceptionRunnable run)
            throws IOException, TimeoutException {
        final Future<?> task = scheduler.execute(() -> {
            run.run();
            return null;
        });

        try {
            task.get();
        } catch (InterruptedException ie) {
            throw new TimeoutException("Execution was interrupted: " + ie
                    .getMessage());
        } catch (ExecutionException e) {
            throw new IOException("Could not activate pipe.", e);
        }
    }
}
