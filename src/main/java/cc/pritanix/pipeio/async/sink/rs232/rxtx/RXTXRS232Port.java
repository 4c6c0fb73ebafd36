package cc.pritanix.pipeio.async.sink.rs232.rxtx;

import cc.pritanix.pipeio.async.sink.rs232.FlowControl;
import cc.pritanix.pipeio.async.sink.rs232.IRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.Parity;
import cc.pritanix.pipeio.async.sink.rs232.RS232Config;
import cc.pritanix.pipeio.async.sink.rs232.StopBits;
import cc.pritanix.pipeio.IListener;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * This implementation of a RS232 port abstracts the RXTX library, integrating
 * it with the pipeio asynchronous library.
 */
public class RXTXRS232Port implements IRS232Port {

    /**
     * Held exactly while connected.
     */
    private RXTXPort port;

    /**
     * Throws IllegalStateException when already connected; any library failure becomes an
     * IOException and leaves no port held.
     */
    @Override
    public void connect(final RS232Config config, final IListener listener) throws IOException {
        // Fail if already connected
        if (isConnected()) {
            throw new IllegalStateException("RS232Port is already opened.");
        }

        // Open the specific port
        try {
            final CommPortIdentifier identifier = CommPortIdentifier.getPortIdentifier(config.portID);
            // config.timeout is passed as the open timeout and pipeio as the owner name.
            this.port = identifier.open("pipeio", config.timeout);

            this.port.setSerialPortParams(config.baudrate.getRate(), config.dataBits, mapStopbits(config.stopBits),
                    mapParity(config.parity));
            // Unsupported flow controls throw here, after the open succeeded, which is why the
            // catch closes the port.
            this.port.setFlowControlMode(mapFlowControl(config.flowControl));
            this.port.addEventListener(new RXTXRS232Listener(this.port, listener));
            // Enables DATA_AVAILABLE events; without it the listener receives nothing.
            this.port.notifyOnDataAvailable(true);
        } catch (NoSuchPortException | PortInUseException | UnsupportedCommOperationException
                | TooManyListenersException ex) {
            // a port that was opened but could not be set up is closed again
            if (this.port != null) {
                this.port.close();
            }
            this.port = null;
            // One exception type lets Utils record it and move on to the next implementation.
            throw new IOException(ex);
        }
    }

    @Override
    public boolean isConnected() {
        // Reports whether a port is held, not whether it is still open.
        return this.port != null;
    }

    @Override
    public void push(final byte[] data) throws IOException {
        // Send the data
        if (!isConnected()) {
            throw new IOException("Port not connected.");
        }

        this.port.getOutputStream().write(data);
    }

    /**
     * This method will close the port, if previously opened.
     */
    @Override
    public void close() throws IOException {
        // Close the port
        if (this.port != null) {
            // The listener is detached before closing; once cleared, a second close does nothing.
            this.port.removeEventListener();
            this.port.close();
        }

        // Reset the port
        this.port = null;
    }

    /**
     * Maps the stopbits enum to the value used by the rxtx library.
     *
     * @param bits The bits to map.
     * @return The mapped value.
     */
    private static final int mapStopbits(final StopBits bits) {
        switch (bits) {
        case ONE:
            return RXTXPort.STOPBITS_1;
        case ONE_POINT_FIVE:
            return RXTXPort.STOPBITS_1_5;
        case TWO:
            return RXTXPort.STOPBITS_2;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the parity enum to the value used by the rxtx library.
     *
     * @param parity The parity to map.
     * @return The mapped value.
     */
    private static final int mapParity(final Parity parity) {
        switch (parity) {
        case EVEN:
            return RXTXPort.PARITY_EVEN;
        case MARK:
            return RXTXPort.PARITY_MARK;
        case NONE:
            return RXTXPort.PARITY_NONE;
        case ODD:
            return RXTXPort.PARITY_ODD;
        case SPACE:
            return RXTXPort.PARITY_SPACE;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the flow control enum to the value used by the rxtx library.
     *
     * @param control The control to map.
     * @return The mapped value.
     * @throws UnsupportedCommOperationException If the library has no such flow control.
     */
    private static final int mapFlowControl(final FlowControl control) throws UnsupportedCommOperationException {
        // CTS, DSR and DTRDSR are rejected here.
        switch (control) {
        case NONE:
            return RXTXPort.FLOWCONTROL_NONE;
        case RTSCTS:
            return RXTXPort.FLOWCONTROL_RTSCTS_IN | RXTXPort.FLOWCONTROL_RTSCTS_OUT;
        case XONXOFF:
            return RXTXPort.FLOWCONTROL_XONXOFF_IN | RXTXPort.FLOWCONTROL_XONXOFF_OUT;
        case CTS:
        case DSR:
        case DTRDSR:
        default:
            throw new UnsupportedCommOperationException("Flow control " + control + " is not supported.");
        }
    }

}
