package cc.pritanix.pipeio.async.sink.rs232;

import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncComponent;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an asynchronous sink to RS232 communication ports.
 */
public class RS232Sink extends AAsyncComponent<byte[], Void> implements IAsyncSink<byte[], byte[]> {

    private final RS232Config config;
    private final ReentrantLock portLock = new ReentrantLock();
    /**
     * Null when deactivated or after a failed connect. Read and written only under portLock.
     */
    private IRS232Port port;

    /**
     * Creates a new RS232 sink for the given configuration. The sink does not
     * open or check any ports.
     *
     * @param config The configuration to use.
     */
    public RS232Sink(final RS232Config config) {
        this.config = config;
    }

    /**
     * Attempts to connect to the configured port. If the port cannot be
     * connected, the exception is passed to the handler.
     */
    @Override
    public void activate(final Configuration configuration) {
        // Acquire the lock to the port
        portLock.lock();
        // Any open port is closed first, so activating again reconnects instead of throwing.
        try {
            // Close the old port
            ensureShutdown();

            // Connect the port
            port = Utils.connectTo(config, (t, p) -> { // Attach the listener
                // Each received chunk is cast to byte[] and passed backwards.
                handler.pushToPrevious((byte[]) p);
            });
        } catch (final IOException e) {
            // Close the port
            ensureShutdown();

            // Encounter the exception
            handler.exceptionEncountered(e);
            // A failed connect is reported to the handler rather than thrown, leaving port null
            // and the state DEACTIVATED.
            return;
        } finally {
            // Unlock the port
            portLock.unlock();
        }
    }

    /**
     * This method is empty.
     */
    @Override
    public void activeStateChanged() {
        // Do nothing
    }

    /**
     * Returns the state of the sink.
     *
     * @return The current state.
     */
    @Override
    public State getState() {
        // Acquire the lock
        portLock.lock();
        // No port means DEACTIVATED, a port that is not connected means INACTIVE, and a connected
        // port means ACTIVE.
        try {
            // If there is no port opened, the sink is closed!
            if (port == null) {
                return State.DEACTIVATED;
            }
            // If the port is closed, the sink is inactive
            if (!port.isConnected()) {
                return State.INACTIVE;
            }
            // The sink is active
            return State.ACTIVE;
        } finally {
            // Unlock again
            portLock.unlock();
        }
    }

    @Override
    public void push(final byte[] entity) throws IOException {
        // Acquire the lock
        portLock.lock();
        // getState() takes portLock again. That works because the lock is reentrant.
        try {
            // Ensure to be active
            if (getState() != State.ACTIVE) {
                // Thrown for INACTIVE as well, and it is unchecked rather than an IOException.
                throw new IllegalStateException("Sink is deactivated.");
            }

            // Write the data to the port
            port.push(entity);
        } finally {
            // Unlock again
            portLock.unlock();
        }
    }

    /**
     * This will deactivate the sink by closing the port.
     */
    @Override
    public void deactivate() {
        // Acquire the lock
        portLock.lock();
        try {
            // Close the port
            ensureShutdown();
        } finally {
            // Unlock again
            portLock.unlock();
        }
    }

    /**
     * This method will ensure that the contained port is closed and removed.
     */
    private void ensureShutdown() {
        // Every caller already holds portLock.
        Utils.close(port);
        this.port = null;
    }

}
