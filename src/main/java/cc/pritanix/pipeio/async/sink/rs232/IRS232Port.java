package cc.pritanix.pipeio.async.sink.rs232;

import cc.pritanix.pipeio.IListener;

import java.io.Closeable;
import java.io.IOException;

/**
 * Abstract interface to RS232 ports.
 */
public interface IRS232Port extends Closeable {

    /**
     * Connects to the RS232 port presented by the given configuration. If there
     * already is a connection open, an {@link IllegalStateException} will be
     * thrown.
     *
     * @param config The configuration to connect to.
     * @param listener The listener to attach to the port.
     * @throws IOException If connecting fails.
     */
    void connect(RS232Config config, IListener listener) throws IOException;

    /**
     * Returns whether a port is open.
     *
     * @return Whether the port is open.
     */
    boolean isConnected();

    /**
     * Writes the given data to the port. If the port isn't open, a
     * {@link IOException} will be thrown.
     *
     * @param data The data to write.
     * @throws IOException If the port is closed.
     */
    void push(byte[] data) throws IOException;

}
