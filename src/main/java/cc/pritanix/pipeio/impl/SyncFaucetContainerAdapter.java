/*
 * Adapts a synchronous faucet to the asynchronous faucet contract, holding either a push faucet or
 * a receive faucet, chosen by the constructor used. Lifecycle calls go to the wrapped faucet and
 * container calls go to the async handler, so setup must store the handler before anything else
 * runs. A receive faucet maps each incoming entity to one entity that is pushed on. For a push
 * faucet, pushToNext sends an entity and then blocks on a lock and condition until receive hands
 * back the response or ten seconds pass.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponentContainer;
import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.ISyncPushFaucet;
import cc.pritanix.pipeio.ISyncPushFaucetContainer;
import cc.pritanix.pipeio.ISyncReceiveFaucet;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class SyncFaucetContainerAdapter<RECV, PUSH> implements ISyncPushFaucetContainer<RECV, PUSH>, IAsyncFaucet<RECV, PUSH> {
	private IAsyncComponentContainer<Void, PUSH> handler;
	private final IComponent<RECV, PUSH> genericFaucet;
	/**
	 * Exactly one of these two is set, by whichever constructor ran; setup and receive branch on
	 * pushFaucet being null.
	 */
	private ISyncPushFaucet<RECV, PUSH> pushFaucet;
	private ISyncReceiveFaucet<RECV, PUSH> recvFaucet;
	
	public SyncFaucetContainerAdapter(ISyncPushFaucet<RECV, PUSH> faucet) {
		this.pushFaucet = faucet;
		this.genericFaucet = faucet;
	}
	
	public SyncFaucetContainerAdapter(ISyncReceiveFaucet<RECV, PUSH> faucet) {
		this.recvFaucet = faucet;
		this.genericFaucet = faucet;
	}

	/** @return the wrapped faucet */
	IComponent<RECV, PUSH> faucet() {
		return genericFaucet;
	}

	@Override
	public void setup(IAsyncComponentContainer<Void, PUSH> handler) {
		this.handler = handler;
		
		if(pushFaucet != null) {
			pushFaucet.setup(this);
		} else {
			recvFaucet.setup(this);
		}
	}

	@Override
	public void activateNext() throws IOException, TimeoutException {
		handler.activateNext();
	}

	@Override
	public void notifyActiveStateChanged() {
		handler.notifyActiveStateChanged();
	}

	@Override
	public State getNextState() {
		return handler.getNextState();
	}

	@Override
	public void deactivateNext() {
		handler.deactivateNext();
	}

	@Override
	public IScheduler getScheduler() {
		return handler.getScheduler();
	}

	@Override
	public void exceptionEncountered(Exception ex) {
		handler.exceptionEncountered(ex);
	}

	@Override
	public void activate(Configuration config) throws IOException, TimeoutException {
		genericFaucet.activate(config);
	}

	@Override
	public void activeStateChanged() {
		genericFaucet.activeStateChanged();
	}

	@Override
	public State getState() {
		return genericFaucet.getState();
	}

	@Override
	public void deactivate() {
		genericFaucet.deactivate();
	}
	
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition entityReceived = lock.newCondition();
	/**
	 * True only while a pushToNext call is in progress; receive on a push faucet rejects entities
	 * that arrive outside that window.
	 */
	private boolean awaiting = false;
	private boolean received = false;
	private RECV receivedEntity;

	@Override
	public void receive(RECV entity) {
		lock.lock();
		try {
			if(pushFaucet != null) {
				handleReceivePushFaucet(entity);
			} else {
				handleReceiveRecvFaucet(entity);
			}
		} finally {
			lock.unlock();
		}
	}

	private final void handleReceiveRecvFaucet(RECV entity) {
		PUSH push = recvFaucet.receive(entity);
		try {
			handler.pushToNext(push);
		} catch (IOException | TimeoutException e) {
			// Push failures are reported to the handler rather than thrown back to the caller of
			// receive.
			exceptionEncountered(e);
		}
	}

	private final void handleReceivePushFaucet(RECV entity) {
		if(!awaiting) {
			exceptionEncountered(new IllegalStateException("Received data " + entity + " while no one was expecting it."));
			return;
		}
		
		this.receivedEntity = entity;
		this.received = true;
		// Because received is set under the lock, a response delivered before pushToNext starts
		// waiting is still seen by its loop.
		entityReceived.signal();
	}

	@Override
	public RECV pushToNext(PUSH entity) throws IOException, TimeoutException {
		lock.lock();
		try {
			awaiting = true;
			// Clearing received keeps an earlier response from satisfying this push.
			received = false;
			// the response may come while the push runs, from this thread or the scheduler's
			lock.unlock();
			try {
				handler.pushToNext(entity);
			} finally {
				// Relocking even when the push throws keeps the outer finally's unlock balanced.
				lock.lock();
			}
			
			// blocks until receive() hands over the response or the wait runs out
			long nanos = TimeUnit.MILLISECONDS.toNanos(10000);
			while(!received) {
				if(nanos <= 0) {
					throw new TimeoutException("Didn't get response for " + entity + " within time limit.");
				}
				// awaitNanos returns the time left, so spurious wakeups draw on the same budget;
				// for example, waking after 4 s leaves 6 s before the timeout.
				nanos = entityReceived.awaitNanos(nanos);
			}
			
			return receivedEntity;
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			// Clearing awaiting means a response that arrives after a timeout is reported as
			// unexpected instead of stored.
			awaiting = false;
			lock.unlock();
		}
	}
	
}
