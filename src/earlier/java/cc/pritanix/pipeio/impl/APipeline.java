/*
 * Keeps the pipeline's listener set and sends state, data and exception events to it; concrete
 * pipelines call the notify methods and use the shared Scheduler. A single ReentrantLock guards
 * every access to the set.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class APipeline<RECV, PUSH> implements IPipeline<RECV, PUSH> {

    private static final Logger logger = LoggerFactory.getLogger(Pipeline.class);
    protected final Scheduler scheduler = new Scheduler();
    private final ReentrantLock consumersLock = new ReentrantLock();
    /**
     * Insertion ordered, so listeners are called in the order they were added; adding a listener
     * that is already present returns false and changes nothing.
     */
    private final LinkedHashSet<IListener> consumers = new LinkedHashSet<>(1);

    @Override
    public boolean addListener(final IListener consumer) {
        consumersLock.lock();
        try {
            return consumers.add(consumer);
        } finally {
            consumersLock.unlock();
        }
    }

    @Override
    public List<IListener> getListeners() {
        consumersLock.lock();
        try {
            // Returns a snapshot, so later changes to the set don't show in it.
            return new ArrayList<>(consumers);
        } finally {
            consumersLock.unlock();
        }
    }

    @Override
    public boolean removeListener(final IListener consumer) {
        consumersLock.lock();
        try {
            return consumers.remove(consumer);
        } finally {
            consumersLock.unlock();
        }
    }

    protected void stateChangedNotifyConsumers() {
        consumersLock.lock();
        // The lock is held while listeners run, so add or remove calls from other threads wait.
        // Because the lock is reentrant, a listener on this thread can still change the set.
        try {
            // a copy, so that a listener may add or remove listeners
            new ArrayList<>(consumers).forEach(c -> c.handleEvent(IListener.EventType.STATE_CHANGED));
        } finally {
            consumersLock.unlock();
        }
    }

    protected void receivedNotifyConsumers() {
        // Called once for each entity queued, giving one DATA_RECEIVED event per entity.
        consumersLock.lock();
        try {
            // a copy, so that a listener may add or remove listeners
            new ArrayList<>(consumers).forEach(c -> c.handleEvent(IListener.EventType.DATA_RECEIVED));
        } finally {
            consumersLock.unlock();
        }
    }

    protected void exceptionEncounteredNotifyConsumers(final Exception ex) {
        consumersLock.lock();
        try {
            // a copy, so that a listener may add or remove listeners
            new ArrayList<>(consumers).forEach(c -> c.handleEvent(IListener.EventType.EXCEPTION_OCCURRED));
        } finally {
            consumersLock.unlock();
        }
    }
}
