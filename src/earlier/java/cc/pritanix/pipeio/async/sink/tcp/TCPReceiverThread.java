/*
 * Reads bytes from an input stream on a daemon thread that the constructor starts, copying each
 * chunk of up to 512 bytes into a fresh array and passing it to the listener as DATA_RECEIVED.
 * Read failures reach the listener as EXCEPTION_OCCURRED, and close() clears the running flag so
 * that no later events are delivered.
 */
package cc.pritanix.pipeio.async.sink.tcp;

import cc.pritanix.pipeio.core.IListener;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

class TCPReceiverThread implements Closeable {
	private final AtomicBoolean isRunning = new AtomicBoolean(true);
	private final Thread thread;
	/**
	 * Reused for every read, which is why each chunk is copied into its own array before it
	 * reaches the listener.
	 */
	private final byte[] readBuffer = new byte[512];

	private final InputStream stream;

	private final IListener listener;

	public TCPReceiverThread(final InputStream stream, final IListener listener) {
		this.thread = new Thread(this::receive);
		this.thread.setDaemon(true);

		this.stream = stream;

		this.listener = listener;

		this.thread.start();
	}

	private void receive() {
		while (this.isRunning.get() && !this.thread.isInterrupted()) {
			try {
				final int read = this.stream.read(this.readBuffer);

				// A return of -1 means end of stream, so the loop ends without sending any event.
				if (read == -1) {
					break;
				}

				if (read > 0) {
					final byte[] print = new byte[read];

					System.arraycopy(this.readBuffer, 0, print, 0, print.length);

					// Checked again after the blocking read, so data that arrives after close() is
					// dropped.
					if (this.isRunning.get()) {
						this.listener.handleEvent(IListener.EventType.DATA_RECEIVED, print);
					}
				}
			} catch (final IOException ex ) {
				// A broken connection is reported once, unless closed by the sink
				if (this.isRunning.get()) {
					this.listener.handleEvent(IListener.EventType.EXCEPTION_OCCURRED, ex);
				}
				break;
			} catch (final Exception ex) {
				if (this.isRunning.get()) {
					this.listener.handleEvent(IListener.EventType.EXCEPTION_OCCURRED, ex);
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		this.isRunning.set(false);
		this.thread.interrupt();
	}
}
