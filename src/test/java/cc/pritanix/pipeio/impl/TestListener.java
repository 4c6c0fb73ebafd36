/*
 * Listener for tests that queues each event it receives in a blocking deque, so a test thread can
 * wait for events raised on other threads. pollEvent waits up to one second for the next event,
 * and awaitEvent consumes events until one matches.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IListener;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class TestListener implements IListener {
    public static final class Event {
        public final IListener.EventType type;
        public final Object payload;

        private Event(final EventType type, final Object payload) {
            super();
            this.type = type;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return this.type + ":" + this.payload;
        }
    }

    private final LinkedBlockingDeque<Event> events = new LinkedBlockingDeque<>();

    @Override
    public void handleEvent(EventType type, final Object payload) {
        this.events.add(new Event(type, payload));
    }

    public Event pollEvent() {
        try {
            // Returns null after a one-second timeout; an interrupt is rethrown unchecked so
            // callers need not handle it.
            return this.events.poll(1000, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Polls events for up to ten seconds until one of the type with the payload arrives. */
    public boolean awaitEvent(final EventType type, final Object payload) {
        for (int i = 0; i < 10; i++) {
            final Event event = this.pollEvent();
            // Each poll, including one that times out, uses one of the ten attempts; events that
            // do not match are removed from the queue.
            if (event != null && event.type == type && event.payload.equals(payload)) {
                return true;
            }
        }
        return false;
    }
}
