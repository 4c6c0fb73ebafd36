package cc.pritanix.pipeio.async.sink.rs232;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.async.sink.rs232.fazecast.FCRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.purejavacomm.PJCRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.rxtx.RXTXRS232Port;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

final class Utils {

    /**
     * The port implementations in the order they are tried.
     */
    private static final List<Supplier<IRS232Port>> IMPLEMENTATIONS = Arrays.asList(FCRS232Port::new,
            PJCRS232Port::new, RXTXRS232Port::new);

    private Utils() {}

    /**
     * Opens the configured port with the first implementation that can: jSerialComm, then PureJavaComm, then RXTX.
     *
     * @param config The configuration of the port.
     * @param listener The listener to attach to the port.
     * @return The connected port.
     * @throws IOException If no implementation can open the port; what each one failed with is suppressed in it.
     */
    static IRS232Port connectTo(final RS232Config config, final IListener listener) throws IOException {
        // Created before the loop so that the failure of every implementation can be added to it
        // as suppressed.
        final IOException failure = new IOException("No implementation could open port " + config.portID + ".");
        for (final Supplier<IRS232Port> implementation : IMPLEMENTATIONS) {
            final IRS232Port port = implementation.get();
            try {
                port.connect(config, listener);
                // A connect that returns without leaving the port open counts as a failure too,
                // but adds nothing to the suppressed list.
                if (port.isConnected()) {
                    return port;
                }
            } catch (final Exception | LinkageError ex) {
                // an implementation without its native library fails with a LinkageError
                failure.addSuppressed(ex);
            }
            // Each port that did not connect is closed before the next implementation is tried,
            // including one whose connect threw.
            close(port);
        }
        throw failure;
    }

    /**
     * Closes quietly.
     *
     * @param closeable What to close, may be {@code null}.
     */
    static void close(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final Exception ex) {
            // nothing to report
        }
    }

}
