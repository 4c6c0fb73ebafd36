package cc.pritanix.pipeio.async.sink.rs232.fazecast;

import cc.pritanix.pipeio.async.sink.rs232.FlowControl;
import cc.pritanix.pipeio.async.sink.rs232.IRS232Port;
import cc.pritanix.pipeio.async.sink.rs232.Parity;
import cc.pritanix.pipeio.async.sink.rs232.RS232Config;
import cc.pritanix.pipeio.async.sink.rs232.StopBits;
import cc.pritanix.pipeio.IListener;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * This implementation of a RS232 port abstracts the fazecast library,
 * integrating it with the pipeio asynchronous library.
 */
public class FCRS232Port implements IRS232Port {

    /**
     * Non-null only between a successful open and close.
     */
    private SerialPort port;

    /**
     * Throws IllegalStateException when already connected and IOException when the port cannot be
     * opened, in which case no port is kept.
     */
    @Override
    public void connect(final RS232Config config, final IListener listener) throws IOException {
        // Fail if already connected
        if (isConnected()) {
            throw new IllegalStateException("RS232Port is already opened.");
        }

        // Open the specific port
        this.port = SerialPort.getCommPort(config.portID);
        if (!this.port.openPort()) {
            // Cleared so isConnected stays false and close has nothing to release.
            this.port = null;
            throw new IOException("Port " + config.portID + " could not be opened.");
        }

        // Configure the port
        this.port.setComPortParameters(config.baudrate.getRate(), config.dataBits, mapStopbits(config.stopBits),
                mapParity(config.parity));
        this.port.setFlowControl(mapFlowControl(config.flowControl));
        // The listener is attached last, once the port is open and configured.
        this.port.addDataListener(new FCRS232Listener(this.port, listener));
    }

    @Override
    public boolean isConnected() {
        // The open check makes a port closed by the library count as disconnected.
        return this.port != null && this.port.isOpen();
    }

    @Override
    public void push(final byte[] data) throws IOException {
        // Send the data
        if (!isConnected()) {
            throw new IOException("Port is closed.");
        }

        this.port.writeBytes(data, data.length);
    }

    /**
     * This method will close the port, if previously opened.
     */
    @Override
    public void close() throws IOException {
        // Close the port
        if (this.port != null) {
            // The listener is detached before the port is closed.
            this.port.removeDataListener();
            this.port.closePort();
        }

        // Reset the port
        this.port = null;
    }

    /**
     * Maps the stopbits enum to the value used by the fazecast library.
     *
     * @param bits The bits to map.
     * @return The mapped value.
     */
    private static final int mapStopbits(final StopBits bits) {
        // A null enum throws NullPointerException at this switch; -1 is returned only for a
        // constant not listed here.
        switch (bits) {
        case ONE:
            return SerialPort.ONE_STOP_BIT;
        case ONE_POINT_FIVE:
            return SerialPort.ONE_POINT_FIVE_STOP_BITS;
        case TWO:
            return SerialPort.TWO_STOP_BITS;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the parity enum to the value used by the fazecast library.
     *
     * @param parity The parity to map.
     * @return The mapped value.
     */
    private static final int mapParity(final Parity parity) {
        switch (parity) {
        case EVEN:
            return SerialPort.EVEN_PARITY;
        case MARK:
            return SerialPort.MARK_PARITY;
        case NONE:
            return SerialPort.NO_PARITY;
        case ODD:
            return SerialPort.ODD_PARITY;
        case SPACE:
            return SerialPort.SPACE_PARITY;
        }
        // This is an impossible case
        return -1;
    }

    /**
     * Maps the flow control enum to the value used by the fazecast library.
     *
     * @param control The control to map.
     * @return The mapped value.
     */
    private static final int mapFlowControl(final FlowControl control) {
        switch (control) {
        case NONE:
            return SerialPort.FLOW_CONTROL_DISABLED;
        case CTS:
            return SerialPort.FLOW_CONTROL_CTS_ENABLED;
        case DSR:
            return SerialPort.FLOW_CONTROL_DSR_ENABLED;
        case DTRDSR:
            // Paired modes set both library flags, e.g. DTRDSR enables DTR and DSR.
            return SerialPort.FLOW_CONTROL_DTR_ENABLED | SerialPort.FLOW_CONTROL_DSR_ENABLED;
        case RTSCTS:
            return SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED;
        case XONXOFF:
            return SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
        }
        // This is an impossible case
        return -1;
    }

}
