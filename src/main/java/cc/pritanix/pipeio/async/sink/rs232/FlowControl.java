package cc.pritanix.pipeio.async.sink.rs232;

/**
 * Possible flow control mechanisms for RS232 communication.
 */
public enum FlowControl {

    /**
     * No flow control is used.
     */
    NONE,
    /**
     * Clear-to-send flow control is used.
     */
    CTS,
    /**
     * RTS/CTS flow control is used simultaneously.
     */
    RTSCTS,
    /**
     * DSR flow control is used.
     */
    DSR,
    /**
     * DTR/DSR flow control is used simultaneously.
     */
    DTRDSR,
    /**
     * XON/XOFF flow control is used.
     */
    XONXOFF;

}
