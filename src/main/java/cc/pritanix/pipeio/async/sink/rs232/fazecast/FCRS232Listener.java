package cc.pritanix.pipeio.async.sink.rs232.fazecast;

import cc.pritanix.pipeio.IListener;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

/**
 * This listener implementation allows to receive data using the FazeCast
 * library. The listener can be attached to a port and will then provide all
 * known data.
 */
final class FCRS232Listener implements SerialPortDataListener {

    /**
     * Upper limit for one read; 2500 waiting bytes are delivered as chunks of 1024, 1024 and 452.
     */
    private static final int MAX_BUFFER_SIZE = 1024;

    private final SerialPort port;
    private final IListener listener;

    /**
     * Creates a new listener forwarding data to indirect listener.
     *
     * @param port The port to poll.
     * @param listener The indirect listener.
     */
    public FCRS232Listener(final SerialPort port, final IListener listener) {
        this.port = port;
        this.listener = listener;
    }

    /**
     * This is the callback method indicating a new event on the port. This
     * method will completely read the stream contained in the port and forward
     * the data indirectly using the given listener.
     *
     * @param event The event occurred.
     */
    @Override
    public void serialEvent(final SerialPortEvent event) {
        // Ensure to have data readable
        if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
            return;
        }

        // Read until buffer is empty
        int toRead = Math.min(port.bytesAvailable(), MAX_BUFFER_SIZE);
        // The count is asked again after each chunk, so bytes arriving meanwhile are read in the
        // same event; the loop stops at zero or a negative count.
        while (toRead > 0) {
            // Read the data
            final byte[] read = new byte[toRead];
            port.readBytes(read, toRead);

            // Encounter the new data
            listener.handleEvent(IListener.EventType.DATA_RECEIVED, read);

            // Read again if there is more data
            toRead = Math.min(port.bytesAvailable(), MAX_BUFFER_SIZE);
        }
    }

    /**
     * This method indicates which event to listen for.
     *
     * @return Which event to listen for.
     */
    @Override
    public int getListeningEvents() {
        // Only data events are requested; serialEvent still checks the type.
        return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
    }

}
