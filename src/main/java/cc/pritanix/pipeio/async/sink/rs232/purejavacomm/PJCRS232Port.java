package cc.pritanix.pipeio.async.sink.rs232.purejavacomm;

import cc.pritanix.pipeio.async.sink.rs232.FlowControl;
import cc.pritanix.pipeio.async.sink.rs232.IRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.Parity;
import cc.pritanix.pipeio.async.sink.rs232.RS232Config;
import cc.pritanix.pipeio.async.sink.rs232.StopBits;
import cc.pritanix.pipeio.IListener;

import java.io.IOException;
import java.util.TooManyListenersException;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.PureJavaSerialPort;
import purejavacomm.UnsupportedCommOperationException;

/**
 * This implementation of a RS232 port abstracts the PureJavaComm library,
 * integrating it with the pipeio asynchronous library.
 */
public class PJCRS232Port implements IRS232Port {

    /**
     * Non-null exactly while connected; set in connect and cleared on failure or close.
     */
    private PureJavaSerialPort port;

    /**
     * Throws IllegalStateException when already connected; every library failure, including an
     * unsupported flow control, becomes an IOException with no port kept.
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
            // The owner name and config.timeout are passed to the library's open; the cast
            // requires the opened port to be a PureJavaSerialPort.
            this.port = (PureJavaSerialPort) identifier.open("pipeio", config.timeout);

            this.port.setSerialPortParams(config.baudrate.getRate(), config.dataBits, mapStopbits(config.stopBits),
                    mapParity(config.parity));
            // mapFlowControl throws for CTS, DSR and DTRDSR after the port is already open, so the
            // catch below must close it.
            this.port.setFlowControlMode(mapFlowControl(config.flowControl));
            this.port.addEventListener(new PJCRS232Listener(this.port, listener));
            // Without this the library sends no DATA_AVAILABLE events to the listener.
            this.port.notifyOnDataAvailable(true);
        } catch (UnsupportedCommOperationException | TooManyListenersException | PortInUseException
                | NoSuchPortException ex) {
            // a port that was opened but could not be set up is closed again
            if (this.port != null) {
                this.port.close();
            }
            this.port = null;
            // Wrapping keeps one exception type, which Utils records before trying the next
            // implementation.
            throw new IOException(ex);
        }
    }

    @Override
    public boolean isConnected() {
        // Only whether a port is held is checked, not whether it is still open.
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
            // The listener is detached before the port is closed; a second close does nothing.
            this.port.removeEventListener();
            this.port.close();
        }

        // Reset the port
        this.port = null;
    }

    /**
     * Maps the stopbits enum to the value used by the pjc library.
     *
     * @param bits The bits to map.
     * @return The mapped value.
     */
    private static final int mapStopbits(final StopBits bits) {
        switch (bits) {
        case ONE:
            return PureJavaSerialPort.STOPBITS_1;
        case ONE_POINT_FIVE:
            return PureJavaSerialPort.STOPBITS_1_5;
        case TWO:
            return PureJavaSerialPort.STOPBITS_2;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the parity enum to the value used by the pjc library.
     *
     * @param parity The parity to map.
     * @return The mapped value.
     */
    private static final int mapParity(final Parity parity) {
        switch (parity) {
        case EVEN:
            return PureJavaSerialPort.PARITY_EVEN;
        case MARK:
            return PureJavaSerialPort.PARITY_MARK;
        case NONE:
            return PureJavaSerialPort.PARITY_NONE;
        case ODD:
            return PureJavaSerialPort.PARITY_ODD;
        case SPACE:
            return PureJavaSerialPort.PARITY_SPACE;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the flow control enum to the value used by the pjc library.
     *
     * @param control The control to map.
     * @return The mapped value.
     * @throws UnsupportedCommOperationException If the library has no such flow control.
     */
    private static final int mapFlowControl(final FlowControl control) throws UnsupportedCommOperationException {
        // Only NONE, RTSCTS and XONXOFF are mapped.
        switch (control) {
        case NONE:
            return PureJavaSerialPort.FLOWCONTROL_NONE;
        case RTSCTS:
            return PureJavaSerialPort.FLOWCONTROL_RTSCTS_IN | PureJavaSerialPort.FLOWCONTROL_RTSCTS_OUT;
        case XONXOFF:
            return PureJavaSerialPort.FLOWCONTROL_XONXOFF_IN | PureJavaSerialPort.FLOWCONTROL_XONXOFF_OUT;
        case CTS:
        case DSR:
        case DTRDSR:
        default:
            throw new UnsupportedCommOperationException("Flow control " + control + " is not supported.");
        }
    }

}
