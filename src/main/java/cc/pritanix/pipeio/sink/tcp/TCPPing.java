/*
 * Probes the peer's host with InetAddress.isReachable and reports the result to the sink, which
 * uses it in deciding whether it counts as connected. A run performs one probe and then sleeps out
 * the rest of the interval, so that probes run back to back start about one interval apart.
 */
package cc.pritanix.pipeio.sink.tcp;

import cc.pritanix.pipeio.util.ARestartableRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TCPPing extends ARestartableRunner {

    private final TCPSink sink;
    private final InetAddress address;
    private final int timeout;
    private final long interval;

    public TCPPing(InetSocketAddress address, int interval, int timeout, TCPSink sink) {
        this.address = address.getAddress();
        this.timeout = timeout;
        this.interval = interval;
        this.sink = sink;
    }

    protected void run() {
        long start = System.currentTimeMillis();
        boolean isReachable = true;
        try {
            isReachable = address.isReachable(timeout);
        } catch (IOException e) {
            // A probe that throws counts as unreachable, just like one that times out.
            isReachable = false;
        }
        // a ping closed meanwhile says nothing of the connection that follows
        if (isRunning()) {
            sink.setReachable(isReachable);
        }
        // With an interval of 4000 ms and a probe that took 1500 ms, this sleeps 2500 ms; a probe
        // slower than the interval gives zero or less, and there is no sleep.
        long diff = interval - (System.currentTimeMillis() - start);
        if (diff > 0) {
            try {
                Thread.sleep(diff);
            } catch (InterruptedException ignored) {}
        }
    }
}
