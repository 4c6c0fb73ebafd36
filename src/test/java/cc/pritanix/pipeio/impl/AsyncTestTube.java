/*
 * Pass-through test tube that remembers the last pushed and last received entity, forwarding
 * pushes to the next stage and receipts back to the previous one.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class AsyncTestTube<RECV, PUSH> extends AsyncTestComponent<RECV, PUSH> implements IAsyncTube<RECV, RECV, PUSH, PUSH> {
	private PUSH	gotPush;
	private RECV	gotRecv;
	
	@Override
	public void push(final PUSH entity) throws IOException, TimeoutException {
		this.gotPush = entity;
		getHandler().pushToNext(entity);
	}
	
	public PUSH gotPush() {
		return this.gotPush;
	}
	
	@Override
	public void receive(final RECV entity) {
		this.gotRecv = entity;
		// The handler is cast to reach hasPrevious; with no previous stage the receipt is recorded
		// and goes no further.
		if (((AsyncTubeContainer<?, ?, ?, ?>) getHandler()).hasPrevious()) {
			getHandler().pushToPrevious(entity);
		}
	}
	
	public RECV gotRecv() {
		return this.gotRecv;
	}
}
