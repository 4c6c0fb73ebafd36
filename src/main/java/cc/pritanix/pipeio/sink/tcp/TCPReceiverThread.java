/*
 * Reads bytes from the sink's socket and hands each chunk to the sink to pass upstream. End of
 * stream or a read error while running closes this receiver and reports the error to the sink. It
 * must be started through start(Socket), which captures the input stream before the base start
 * runs.
 */
package cc.pritanix.pipeio.sink.tcp;

import cc.pritanix.pipeio.util.ARestartableRunner;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class TCPReceiverThread extends ARestartableRunner {

    private final TCPSink sink;
    private final byte[] readBuffer = new byte[512];
    private InputStream stream;

    public TCPReceiverThread(TCPSink sink) {
        this.sink = sink;
    }

    @Override
    public void start() {
        // run reads from the stream, which only start(Socket) sets, so the plain start is refused.
        throw new UnsupportedOperationException("use start(Socket) instead.");
    }

    void start(Socket socket) throws IOException {
        this.stream = socket.getInputStream();
        super.start();
    }

    protected void run() {
        try {
            int read = stream.read(readBuffer);
            // A return of -1 is end of stream; it is thrown so that the catch block reports it
            // like any other read failure.
            if (read == -1) {
                throw new EOFException("The peer closed the connection.");
            }
            if (read > 0) {
                // readBuffer is reused by the next read, so each chunk is copied out; a 100-byte
                // read yields a new 100-byte array.
                byte[] print = new byte[read];
                System.arraycopy(readBuffer, 0, print, 0, print.length);
                if (isRunning()) {
                    sink.pushToPrevious(print);
                }
            }
        } catch (Exception ex) {
            if (isRunning()) {
                // a lost connection is reported once; the sink starts a new receiver when it connects again
                close();
                sink.handleException(ex);
            }
        }
    }
}
