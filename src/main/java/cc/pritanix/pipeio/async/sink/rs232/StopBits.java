package cc.pritanix.pipeio.async.sink.rs232;

/**
 * Possible stopbit modes for RS232 communication.
 */
public enum StopBits {

    /**
     * One stop bit is used.
     */
    ONE,
    /**
     * One and a half stop bits are used.
     */
    ONE_POINT_FIVE,
    /**
     * Two stop bits are used.
     */
    TWO;

}
