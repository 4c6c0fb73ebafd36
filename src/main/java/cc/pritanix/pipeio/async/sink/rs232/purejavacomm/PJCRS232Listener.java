package cc.pritanix.pipeio.async.sink.rs232.purejavacomm;

import cc.pritanix.pipeio.IListener;

import java.io.IOException;

import purejavacomm.PureJavaSerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;

/**
 * This listener implementation allows to receive data using the PureJavaComm
 * library. The listener can be attached to a port and will then provide all
 * known data.
 */
final class PJCRS232Listener implements SerialPortEventListener {

    private static final int MAX_BUFFER_SIZE = 1024;

    private final PureJavaSerialPort port;
    private final IListener listener;
    /**
     * One buffer is reused for every read, so each chunk is copied out before the next read
     * overwrites it.
     */
    private final byte[] readBuffer = new byte[MAX_BUFFER_SIZE];

    /**
     * Creates a new listener forwarding data to indirect listener.
     *
     * @param port The port to poll.
     * @param listener The indirect listener.
     */
    public PJCRS232Listener(final PureJavaSerialPort port, final IListener listener) {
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
        if (event.getEventType() != SerialPortEvent.DATA_AVAILABLE) {
            return;
        }

        // Read until buffer is empty
        try {
            int read = -1;
            // Reading goes on only while a read fills the whole buffer: 1500 bytes come as 1024
            // and 476; exactly 1024 bytes cause one further read.
            do {
                // Read the data
                read = this.port.getInputStream().read(readBuffer);

                // Copy into array
                if (read > 0) {
                    final byte[] data = new byte[read];
                    System.arraycopy(readBuffer, 0, data, 0, read);

                    // Encounter the new data
                    listener.handleEvent(IListener.EventType.DATA_RECEIVED, data);
                }
            } while (read == MAX_BUFFER_SIZE);
        } catch (final IOException ex) {
            // A read failure ends this event without reaching the listener.
            ex.printStackTrace();
        }

    }

}
