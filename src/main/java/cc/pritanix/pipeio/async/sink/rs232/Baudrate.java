package cc.pritanix.pipeio.async.sink.rs232;

/**
 * Possible baudrates for RS232 ports.
 */
public enum Baudrate {

    /**
     * Select 2400 baud.
     */
    R2400,
    /**
     * Select 4800 baud.
     */
    R4800,
    /**
     * Select 9600 baud.
     */
    R9600,
    /**
     * Select 19200 baud.
     */
    R19200,
    /**
     * Select 57600 baud.
     */
    R57600,
    /**
     * Select 115200 baud.
     */
    R115200;

    /**
     * Returns the positive baudrate for this selection.
     *
     * @return The baudrate.
     */
    public int getRate() {
        // Constant names must stay "R" plus digits, since the rate is parsed from the name.
        final String rate = name().substring(1);
        // R9600 gives 9600; any other name format throws NumberFormatException.
        return Integer.parseInt(rate);
    }

}
