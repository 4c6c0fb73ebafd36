package cc.pritanix.pipeio.sink.tcp;

import cc.pritanix.pipeio.util.ARestartableRunner;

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
        throw new UnsupportedOperationException("use start(Socket) instead.");
    }

    void start(Socket socket) throws IOException {
        this.stream = socket.getInputStream();
        super.start();
    }

    protected void run() {
        try {
            int read = stream.read(readBuffer);
            if (read == -1) {
                // the peer closed the connection
                close();
                return;
            }
            if (read > 0) {
                byte[] print = new byte[read];
                System.arraycopy(readBuffer, 0, print, 0, print.length);
                if (isRunning()) {
                    sink.pushToPrevious(print);
                }
            }
        } catch (Exception ex) {
            if (isRunning()) {
                sink.handleException(ex);
            }
        }
    }
}
