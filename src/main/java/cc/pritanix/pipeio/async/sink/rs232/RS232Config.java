package cc.pritanix.pipeio.async.sink.rs232;

/**
 * The settings with which a RS232 port is opened.
 */
public class RS232Config {

    /**
     * The name of the port, e.g. /dev/ttyS0 or COM1.
     */
    public final String portID;
    public final Baudrate baudrate;
    /**
     * Number of data bits, taken as given.
     */
    public final int dataBits;
    public final StopBits stopBits;
    public final Parity parity;
    public final FlowControl flowControl;
    /**
     * The time in milliseconds to wait for the port to open.
     */
    public final int timeout;

    /**
     * Values are stored as given, without null or range checks.
     */
    public RS232Config(final String portID, final Baudrate baudrate, final int dataBits, final StopBits stopBits,
            final Parity parity, final FlowControl flowControl, final int timeout) {
        this.portID = portID;
        this.baudrate = baudrate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControl = flowControl;
        // Milliseconds, per the field comment.
        this.timeout = timeout;
    }

}
