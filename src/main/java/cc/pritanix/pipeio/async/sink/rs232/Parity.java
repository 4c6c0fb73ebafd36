package cc.pritanix.pipeio.async.sink.rs232;

/**
 * Possible parity modes for RS232 communication.
 */
public enum Parity {

    /**
     * No parity is computed.
     */
    NONE,
    /**
     * ODD parity is computed.
     */
    ODD,
    /**
     * EVEN parity is computed.
     */
    EVEN,
    /**
     * MARK parity is computed.
     */
    MARK,
    /**
     * SPACE parity is computed.
     */
    SPACE;

}
