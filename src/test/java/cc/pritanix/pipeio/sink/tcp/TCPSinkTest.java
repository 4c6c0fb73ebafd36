/*
 * Tests a TCPSink that connects to a loopback ServerSocket each test opens on a free port, with a
 * listener recording pipeline events. The cases cover sending and receiving bytes and closing the
 * connection on deactivation. They also cover noticing a peer that closes and reconnecting after
 * the recover interval, and a reset producing one exception event. The rest are a refused first
 * connection that leaves the pipeline deactivated without recovery, and a zero timeout rejected
 * while the configuration is built.
 */
package cc.pritanix.pipeio.sink.tcp;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.impl.AAsyncSink;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;
import cc.pritanix.pipeio.impl.TestListener;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/** The peer is a server socket on the loopback address that each test opens itself. */
public class TCPSinkTest {

    private final TestFaucet<byte[], byte[]> faucet = new TestFaucet<>();
    private final IPipeline<byte[], byte[]> pipeline = Flow.from(faucet).into(new TCPSink()).compile();
    private final TestListener listener = new TestListener();
    private ServerSocket server;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and a backlog of 1 suffices for the one connection at a time.
        // The 10000 ms accept timeout turns a sink that never connects into a failure instead of a
        // hang.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        pipeline.addListener(listener);
    }

    @After
    public void tearDown() throws IOException {
        // A test may already have deactivated, or its activation may have failed, so deactivate is
        // called only when the pipeline is not yet DEACTIVATED.
        if (pipeline.getState() != State.DEACTIVATED) {
            pipeline.deactivate();
        }
        server.close();
    }

    /**
     * Points the sink at the server's current address and port, with the recovery interval chosen
     * by the test; tests waiting for a reconnect pass 200.
     */
    private Configuration config(int recoverInterval) {
        return ConfigurationBuilder.forModel(pipeline.getConfigurationModel())
                .setValue(TCPSink.PROP_HOST, InetAddress.getLoopbackAddress().getHostAddress())
                .setValue(TCPSink.PROP_PORT, server.getLocalPort())
                .setValue(AAsyncSink.PROP_RECOVER, recoverInterval).compile();
    }

    private static String read(Socket peer) throws IOException {
        final byte[] buffer = new byte[64];
        // One read returns whatever has arrived, up to 64 bytes. A result of -1 means the peer
        // closed the stream and is returned as null.
        final int read = peer.getInputStream().read(buffer);
        return read < 0 ? null : new String(buffer, 0, read, StandardCharsets.UTF_8);
    }

    @Test
    public void testSendAndReceive() throws Exception {
        Assert.assertNotNull(pipeline.getConfigurationModel().getProperty(TCPSink.PROP_TIMEOUT));
        pipeline.activate(config(4000));
        // The sink connects during activate, so accept returns its socket.
        try (Socket peer = server.accept()) {
            peer.setSoTimeout(10000);
            Assert.assertEquals(State.ACTIVE, pipeline.getState());

            faucet.push("ping".getBytes(StandardCharsets.UTF_8));
            Assert.assertEquals("ping", read(peer));
            peer.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
            Assert.assertEquals("pong", new String(faucet.pollReceived(), StandardCharsets.UTF_8));

            pipeline.deactivate();
            // After deactivate the read sees end of stream instead of data.
            Assert.assertNull("deactivation closes the connection", read(peer));
        }
    }

    @Test
    public void testPeerClosesAndRecovery() throws Exception {
        pipeline.activate(config(200));
        // Accepting and closing at once makes the peer end the connection right after the sink
        // connects.
        server.accept().close();

        // the sink notices the closed connection without a push
        Assert.assertTrue(listener.awaitEvent(IListener.EventType.STATE_CHANGED, State.INACTIVE));

        // the recovery connects again
        try (Socket peer = server.accept()) {
            // The second accept returns only when the sink reconnects, after which it reports
            // ACTIVE and a push reaches the new socket.
            Assert.assertTrue(listener.awaitEvent(IListener.EventType.STATE_CHANGED, State.ACTIVE));
            faucet.push("back".getBytes(StandardCharsets.UTF_8));
            peer.setSoTimeout(10000);
            Assert.assertEquals("back", read(peer));
        }
    }

    @Test
    public void testResetGivesOneEvent() throws Exception {
        pipeline.activate(config(200));
        final Socket peer = server.accept();
        // Linger on with a zero timeout makes close send a TCP reset instead of a normal close.
        peer.setSoLinger(true, 0);
        peer.close();

        int exceptions = 0;
        // Drains every event that pollEvent yields and counts the exceptions among them; the reset
        // must produce exactly one.
        for (TestListener.Event event = listener.pollEvent(); event != null; event = listener.pollEvent()) {
            if (event.type == IListener.EventType.EXCEPTION_OCCURRED) {
                exceptions++;
            }
        }
        Assert.assertEquals(1, exceptions);
    }

    @Test
    public void testRefusedConnection() throws Exception {
        final Configuration config = config(200);
        // With the server closed nothing listens on the port any more, so the sink's connect is
        // refused.
        server.close();
        try {
            pipeline.activate(config);
            Assert.fail("The peer refuses the connection.");
        } catch (IOException ex) {
            // expected
        }
        final TestListener.Event event = listener.pollEvent();
        Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, event.type);
        Assert.assertEquals(ConnectException.class, event.payload.getClass());
        Assert.assertEquals(State.DEACTIVATED, pipeline.getState());
        // No recovery attempt follows the failed activation, so no further event is queued.
        Assert.assertNull("Nothing tries to recover a failed activation.", listener.pollEvent());

        // a peer that starts later is connected by the next activation, with its configuration
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        // The new server has a new port, so a fresh configuration is built, and this activation
        // must connect with it.
        pipeline.activate(config(200));
        Assert.assertEquals(State.ACTIVE, pipeline.getState());
        server.accept().close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void testTimeoutZeroRefused() {
        // setValue itself throws for a zero timeout, before compile is ever reached.
        ConfigurationBuilder.forModel(pipeline.getConfigurationModel()).setValue(TCPSink.PROP_TIMEOUT, 0);
    }
}
