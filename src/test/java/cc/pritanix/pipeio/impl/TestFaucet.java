/*
 * Test faucet that collects received entities in a lock-guarded queue and lets the test push
 * entities into the pipeline through the container given in setup. Each reader method waits up to
 * one second for the queue to fill before answering, so tests can observe delivery from another
 * thread without busy-waiting.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponentContainer;
import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TestFaucet<RECV, PUSH> implements IAsyncFaucet<RECV, PUSH> {

	private IAsyncComponentContainer<Void, PUSH>	componentContainer;
	private boolean								isActive	= false;
	private final ReentrantLock					receivedLock	= new ReentrantLock();
	/**
	 * Despite its name, this condition is signalled when an entity is added, waking readers
	 * waiting for the queue to fill.
	 */
	private final Condition						waitIsEmpty		= this.receivedLock.newCondition();
	private final LinkedList<RECV>					received	= new LinkedList<>();
	
	public TestFaucet() {
		super();
	}
	
	@Override
	public void activate(final Configuration config) {
		this.isActive = true;
	}
	
	@Override
	public State getState() {
		if (this.isActive) {return State.ACTIVE;}
		return State.DEACTIVATED;
	}
	
	@Override
	public void deactivate() {
		this.isActive = false;
	}
	
	@Override
	public void setup(final IAsyncComponentContainer<Void, PUSH> handler) {
		this.componentContainer = handler;
	}
	
	@Override
	public void activeStateChanged() {
		// no op
	}
	
	@Override
	public void receive(final RECV entity) {
		this.receivedLock.lock();
		try {
			this.received.add(entity);
			// signalAll wakes every waiting reader; each rechecks the queue itself.
			this.waitIsEmpty.signalAll();
		} finally {
			this.receivedLock.unlock();
		}
	}
	
	public RECV pollReceived() {
		this.receivedLock.lock();
		try {
			// Waits once, at most 1000 ms; a timeout, spurious wakeup or another reader taking the
			// entity leaves the queue empty and yields null.
			if (this.received.isEmpty()) {this.waitIsEmpty.await(1000, TimeUnit.MILLISECONDS);}
			if (this.received.isEmpty()) {return null;}
			return this.received.removeFirst();
		} catch (final InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			this.receivedLock.unlock();
		}
	}
	
	/**
	 * Same wait as pollReceived, but the entity stays queued.
	 */
	public RECV peekReceived() {
		this.receivedLock.lock();
		try {
			if (this.received.isEmpty()) {this.waitIsEmpty.await(1000, TimeUnit.MILLISECONDS);}
			if (this.received.isEmpty()) {return null;}
			return this.received.getFirst();
		} catch (final InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			this.receivedLock.unlock();
		}
	}
	
	/**
	 * True if an entity is queued now or arrives within the one-second wait; nothing is removed.
	 */
	public boolean hasReceived() {
		this.receivedLock.lock();
		try {
			if (this.received.isEmpty()) {this.waitIsEmpty.await(1000, TimeUnit.MILLISECONDS);}
			return !this.received.isEmpty();
		} catch (final InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			this.receivedLock.unlock();
		}
	}
	
	/**
	 * Needs setup to have run; hands the entity to the next stage through the container.
	 */
	public void push(final PUSH entity) throws IOException, TimeoutException {
		this.componentContainer.pushToNext(entity);
	}
	
}
