/*
 * Sends byte arrays over one TCP connection and passes bytes received from the peer back upstream
 * through the handler's scheduler. connect reads host, port, timeout and ping from the
 * configuration, opens the socket, and starts a receiver and, when ping is above zero, a ping
 * monitor. disconnect closes all three and resets the state. A write failure or a receiver error
 * ends in disconnect.
 */
package cc.pritanix.pipeio.sink.tcp;

import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.config.AtProperties;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncSink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Port must lie within 0 to 65535. Timeout defaults to 4000 ms and must be at least 1. Ping
 * defaults to 4000 ms, and 0 turns the monitor off.
 */
@AtProperties({
    @AtProperties.Property(name = TCPSink.PROP_HOST, isRequired = true, validationModel = "string"),
    @AtProperties.Property(name = TCPSink.PROP_PORT, isRequired = true, validationModel = "int:0...65535"),
    @AtProperties.Property(name = TCPSink.PROP_TIMEOUT, isRequired = false, value = "4000", validationModel = "int:1..."),
    @AtProperties.Property(name = TCPSink.PROP_PING, isRequired = false, value = "4000", validationModel = "int:0...")
})
public class TCPSink extends AAsyncSink<byte[], byte[]> implements IAsyncSink<byte[], byte[]> {

    public static final String PROP_HOST = "host";
    public static final String PROP_PORT = "port";
    public static final String PROP_PING = "ping";
    public static final String PROP_TIMEOUT = "timeout";

    private TCPPing ping;
    private Socket socket = null;
    private TCPReceiverThread receiver;
    // Written by the ping thread and read by other threads, hence volatile. It starts true so that
    // isConnected does not fail before the first probe.
    private volatile boolean isReachable = true;

    protected void connect(Configuration configuration) throws IOException {
        final String host = configuration.getStringValue(PROP_HOST);
        final int port = configuration.getIntValue(PROP_PORT);
        final int ping = configuration.getIntValue(PROP_PING);
        final InetSocketAddress address = new InetSocketAddress(host, port);
        final int timeout = configuration.getIntValue(PROP_TIMEOUT);
        // create ping monitor
        if (ping > 0) {
            // The monitor is built before connecting but is started only after the socket and
            // receiver are up.
            this.ping = new TCPPing(address, ping, timeout, this);
        }
        // connect to peer
        socket = Utils.connectTo(address, timeout);
        // start receiver
        receiver = new TCPReceiverThread(this);
        receiver.start(socket);
        if (this.ping != null) {
            this.ping.start();
        }
    }

    @Override
    public void push(byte[] entity) throws IOException {
        try {
            socket.getOutputStream().write(entity);
            socket.getOutputStream().flush();
        } catch (IOException ex) {
            // The connection is torn down before rethrowing, so the failed socket is not used
            // again.
            disconnect();
            throw ex;
        }
    }

    protected void setReachable(boolean isReachable) {
        this.isReachable = isReachable;
        handler().notifyActiveStateChanged();
    }

    protected boolean isConnected() {
        // With ping set to 0 the monitor is null and reachability is ignored; otherwise one failed
        // probe makes this false even on an open socket.
        return (ping == null || isReachable) && socket != null && socket.isConnected();
    }

    protected void disconnect() {
        // the receiver first, so that it does not report this closing
        Utils.close(receiver);
        Utils.close(socket);
        Utils.close(ping);
        socket = null;
        receiver = null;
        ping = null;
        // Reset so that a later connect starts out reachable.
        isReachable = true;
        handler().notifyActiveStateChanged();
    }

    void pushToPrevious(byte[] print) {
        // The upstream push is submitted to the handler's scheduler instead of being called on the
        // receiver thread.
        handler().getScheduler().submit(() -> handler().pushToPrevious(print));
    }

    void handleException(Exception ex) {
        // Disconnect and the error report run together on the scheduler, so the handler learns of
        // the error after the connection is already torn down.
        handler().getScheduler().submit(() -> {
            disconnect();
            handler().exceptionEncountered(ex);
        });
    }
}
