package cc.pritanix.pipeio.sink.tcp;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class Utils {

    private Utils() {}

    /**
     * Opens a connection to the peer.
     *
     * @param address The address of the peer.
     * @param timeout The time in milliseconds to wait for the connection.
     * @return The connected socket.
     * @throws IOException If the peer cannot be connected.
     */
    static Socket connectTo(InetSocketAddress address, int timeout) throws IOException {
        // Created unconnected, so the connect can be given a timeout.
        final Socket socket = new Socket();
        try {
            socket.connect(address, timeout);
        } catch (IOException ex) {
            // A failed attempt leaves no open socket behind.
            close(socket);
            throw ex;
        }
        return socket;
    }

    /**
     * Closes quietly.
     *
     * @param closeable What to close, may be {@code null}.
     */
    static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {}
    }
}
