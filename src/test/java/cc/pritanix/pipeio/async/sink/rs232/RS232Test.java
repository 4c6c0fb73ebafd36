/*
 * Tests the RS232 sink and the three port implementations against a pair of linked
 * pseudo-terminals that socat makes before each test. The code under test opens one end at PORT,
 * while the test reads and writes the other end, PEER, through plain file streams. The tests cover
 * a round trip through a pipeline, the error raised when no implementation can open a missing
 * port, the refusal of a port already held and of CTS flow control, and a write-and-receive check
 * for each implementation. The socat process and the peer streams are closed after every test.
 */
package cc.pritanix.pipeio.async.sink.rs232;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.async.sink.rs232.fazecast.FCRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.purejavacomm.PJCRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.rxtx.RXTXRS232Port;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;
import cc.pritanix.pipeio.impl.TestListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The serial device is a stand-in: a pair of linked pseudo-terminals made by socat. The port under test opens
 * one end, at the path that the build also hands to RXTX (gnu.io.rxtx.SerialPorts); the test reads and writes
 * the other.
 */
public class RS232Test {

    /**
     * Read from the gnu.io.rxtx.SerialPorts system property, which must be set before the class
     * loads, or Paths.get gets null.
     */
    private static final Path PORT = Paths.get(System.getProperty("gnu.io.rxtx.SerialPorts"));
    /**
     * The peer link sits beside the port link, in the same directory, under the name ttyB.
     */
    private static final Path PEER = PORT.resolveSibling("ttyB");

    private Process socat;
    private FileInputStream peerIn;
    private FileOutputStream peerOut;

    @Before
    public void startPtyPair() throws Exception {
        Files.createDirectories(PORT.getParent());
        // Old links from an earlier run are deleted, so the wait below only sees links made by
        // this socat process.
        Files.deleteIfExists(PORT);
        Files.deleteIfExists(PEER);
        // Both ends are raw with echo off, so bytes pass through unchanged and nothing written is
        // echoed back to its writer.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + PEER)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Waits up to 200 × 50 ms = 10 s for both links; if they never appear, the streams below
        // fail with FileNotFoundException.
        for (int i = 0; i < 200 && !(Files.exists(PORT) && Files.exists(PEER)); i++) {
            Thread.sleep(50);
        }
        peerIn = new FileInputStream(PEER.toFile());
        peerOut = new FileOutputStream(PEER.toFile());
    }

    @After
    public void stopPtyPair() throws Exception {
        socat.destroy();
        // Waits up to 10 s for socat to exit before the peer streams are closed.
        socat.waitFor(10, TimeUnit.SECONDS);
        peerOut.close();
        peerIn.close();
    }

    private static RS232Config config(final String portID) {
        return config(portID, FlowControl.NONE);
    }

    /**
     * The port runs at 9600 baud with 8 data bits, one stop bit and no parity, and gets 2000 ms to
     * open.
     */
    private static RS232Config config(final String portID, final FlowControl flowControl) {
        return new RS232Config(portID, Baudrate.R9600, 8, StopBits.ONE, Parity.NONE, flowControl, 2000);
    }

    private String readPeer(final int length) throws Exception {
        // The read runs on a pool thread, so a write that never arrives fails the test with a
        // TimeoutException after 10 s instead of blocking it; readNBytes returns fewer than length
        // bytes only at end of stream.
        return CompletableFuture.supplyAsync(() -> {
            try {
                final byte[] data = new byte[length];
                return new String(data, 0, peerIn.readNBytes(data, 0, length), StandardCharsets.UTF_8);
            } catch (final IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private void writePeer(final String data) throws IOException {
        peerOut.write(data.getBytes(StandardCharsets.UTF_8));
        // Flushed so the bytes reach the pseudo-terminal before the test waits for them.
        peerOut.flush();
    }

    @Test
    public void testSinkInPipeline() throws Exception {
        final TestFaucet<byte[], byte[]> faucet = new TestFaucet<>();
        final IPipeline<byte[], byte[]> pipeline = Flow.from(faucet).into(new RS232Sink(config(PORT.toString()))).compile();
        pipeline.activate(ConfigurationBuilder.forModel(pipeline.getConfigurationModel()).compile());
        Assert.assertEquals(State.ACTIVE, pipeline.getState());

        faucet.push("to the device".getBytes(StandardCharsets.UTF_8));
        // "to the device" is 13 bytes in UTF-8.
        Assert.assertEquals("to the device", readPeer(13));

        writePeer("from it");
        final StringBuilder received = new StringBuilder();
        // The 7 bytes of "from it" may arrive in several chunks, so up to 10 polls are joined; a
        // null poll adds nothing.
        for (int i = 0; i < 10 && received.length() < 7; i++) {
            final byte[] chunk = faucet.pollReceived();
            if (chunk != null) {
                received.append(new String(chunk, StandardCharsets.UTF_8));
            }
        }
        Assert.assertEquals("from it", received.toString());
        pipeline.deactivate();
    }

    @Test
    public void testPortThatDoesNotExist() throws Exception {
        final TestFaucet<byte[], byte[]> faucet = new TestFaucet<>();
        final IPipeline<byte[], byte[]> pipeline = Flow.from(faucet)
                .into(new RS232Sink(config(PORT.resolveSibling("missing").toString()))).compile();
        final TestListener listener = new TestListener();
        pipeline.addListener(listener);

        pipeline.activate(ConfigurationBuilder.forModel(pipeline.getConfigurationModel()).compile());
        // A port that cannot be opened does not make activate throw: the failure comes as an
        // EXCEPTION_OCCURRED event, and the pipeline ends DEACTIVATED.
        final TestListener.Event event = listener.pollEvent();
        Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, event.type);
        Assert.assertEquals(IOException.class, event.payload.getClass());
        // One suppressed failure for each of the three implementations that Utils.connectTo tries
        // in turn.
        Assert.assertEquals(3, ((IOException) event.payload).getSuppressed().length);
        Assert.assertEquals(State.DEACTIVATED, pipeline.getState());
    }

    /**
     * The listener collects the payloads of DATA_RECEIVED events in a queue. The port is closed in
     * finally, so the pseudo-terminal is free for the next port even when an assertion fails.
     */
    private void assertWritesAndReceives(final IRS232Port port) throws Exception {
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        port.connect(config(PORT.toString()), (type, data) -> {
            if (type == IListener.EventType.DATA_RECEIVED) {
                received.add((byte[]) data);
            }
        });
        try {
            Assert.assertTrue(port.isConnected());
            port.push("written".getBytes(StandardCharsets.UTF_8));
            Assert.assertEquals("written", readPeer(7));

            writePeer("received");
            final StringBuilder text = new StringBuilder();
            // Each poll waits up to 10 s; a null chunk means nothing more came, and the test
            // fails.
            while (text.length() < 8) {
                final byte[] chunk = received.poll(10, TimeUnit.SECONDS);
                Assert.assertNotNull("Nothing received.", chunk);
                text.append(new String(chunk, StandardCharsets.UTF_8));
            }
            Assert.assertEquals("received", text.toString());
        } finally {
            port.close();
        }
        Assert.assertFalse(port.isConnected());
    }

    @Test
    public void testJSerialCommPort() throws Exception {
        assertWritesAndReceives(new FCRS232Port());
    }

    @Test
    public void testJSerialCommPortInUse() throws Exception {
        final FCRS232Port first = new FCRS232Port();
        first.connect(config(PORT.toString()), (type, data) -> {});
        try {
            // A second jSerialComm port on the same path must throw IOException, and the first one
            // must still be connected afterwards.
            new FCRS232Port().connect(config(PORT.toString()), (type, data) -> {});
            Assert.fail("A port in use should be refused.");
        } catch (final IOException ex) {
            Assert.assertTrue(first.isConnected());
        } finally {
            first.close();
        }
    }

    /** CTS flow control, which PureJavaComm and RXTX do not have, is refused; the port they opened is free again. */
    @Test
    public void testUnsupportedFlowControl() throws Exception {
        for (final IRS232Port port : new IRS232Port[] { new PJCRS232Port(), new RXTXRS232Port() }) {
            try {
                port.connect(config(PORT.toString(), FlowControl.CTS), (type, data) -> {});
                Assert.fail("CTS flow control should be refused by " + port.getClass().getSimpleName());
            } catch (final IOException ex) {
                Assert.assertFalse(port.isConnected());
            }
        }
        // The round trips after the refusals show that both implementations can open the same path
        // again.
        assertWritesAndReceives(new PJCRS232Port());
        assertWritesAndReceives(new RXTXRS232Port());
    }

    @Test
    public void testPureJavaCommPort() throws Exception {
        assertWritesAndReceives(new PJCRS232Port());
    }

    @Test
    public void testRXTXPort() throws Exception {
        assertWritesAndReceives(new RXTXRS232Port());
    }
}
