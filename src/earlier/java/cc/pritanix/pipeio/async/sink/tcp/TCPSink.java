/*
 * Connects a TCP socket to a fixed address on activation and writes each pushed byte array to it,
 * flushing after each write. A TCPReceiverThread sends bytes arriving on the socket back to the
 * previous stage through the handler. socketLock guards socket and receiver, so activate, push,
 * getState and deactivate never run at the same time. The state comes from the socket: null means
 * DEACTIVATED, unconnected means INACTIVE, connected means ACTIVE.
 */
package cc.pritanix.pipeio.async.sink.tcp;

import cc.pritanix.pipeio.async.IAsyncSink;
import cc.pritanix.pipeio.async.impl.AAsyncComponent;
import cc.pritanix.pipeio.core.IListener;
import cc.pritanix.pipeio.core.State;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class TCPSink extends AAsyncComponent<byte[], Void> implements IAsyncSink<byte[], byte[]> {
	/**
	 * Runs on the receiver thread and turns its events into handler calls.
	 */
	private final IListener listener = (eventType, payload) -> {
		switch (eventType) {
			case DATA_RECEIVED:

				this.handler.pushToPrevious((byte[]) payload);

				break;
			case EXCEPTION_OCCURRED:

				this.handler.exceptionEncountered((Exception) payload);

				break;
			default:
				break;
		}
	};

	private final InetSocketAddress address;
	private final int timeout;

	private final ReentrantLock socketLock = new ReentrantLock();

	private Socket socket = null;
	private TCPReceiverThread receiver;

	public TCPSink(final String host, final int port, final int timeout) {
		this(new InetSocketAddress(host, port), timeout);
	}

	public TCPSink(final InetSocketAddress address, final int timeout) {
		this.address = address;
		this.timeout = timeout;
	}

	@Override
	public void activate() {
		this.socketLock.lock();

		try {
			// Closes any earlier connection first, so activating twice replaces the old socket and
			// receiver instead of leaving them open.
			this.ensureShutdown();

			this.socket = Utils.connectTo(this.address, this.timeout);
			this.receiver = new TCPReceiverThread(this.socket.getInputStream(), this.listener);
		} catch (final IOException e) {
			// If the connect or getInputStream fails, the fields are cleared so getState reports
			// DEACTIVATED before the exception is passed on.
			this.ensureShutdown();

			this.handler.exceptionEncountered(e);
		} finally {
			this.socketLock.unlock();
		}
	}

	@Override
	public void activeStateChanged() {

	}

	@Override
	public State getState() {
		// The lock is reentrant, so push can call this while it already holds the lock.
		this.socketLock.lock();

		try {
			if (this.socket == null) {
				return State.DEACTIVATED;
			} else if (!this.socket.isConnected()) {
				return State.INACTIVE;
			} else {
				return State.ACTIVE;
			}
		} finally {
			this.socketLock.unlock();
		}
	}

	@Override
	public void push(final byte[] entity) throws IOException {
		this.socketLock.lock();

		try {
			// Both DEACTIVATED and INACTIVE lead to this exception.
			if (this.getState() != State.ACTIVE) {
				throw new IllegalStateException("Sink is deactivated.");
			}

			this.socket.getOutputStream().write(entity);
			this.socket.getOutputStream().flush();
		} finally {
			this.socketLock.unlock();
		}
	}

	@Override
	public void deactivate() {
		this.socketLock.lock();

		try {
			this.ensureShutdown();
		} finally {
			this.socketLock.unlock();
		}
	}

	private void ensureShutdown() {
		Utils.close(this.socket);
		Utils.close(this.receiver);

		// Setting the fields to null is what makes getState report DEACTIVATED.
		this.socket = null;
		this.receiver = null;
	}
}
