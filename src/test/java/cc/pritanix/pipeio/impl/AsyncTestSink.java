/*
 * Test sink that records the last entity pushed into it and hands every received entity straight
 * back to the previous stage through its handler.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncSink;

public class AsyncTestSink<RECV, PUSH> extends AsyncTestComponent<RECV, Void> implements IAsyncSink<RECV, PUSH> {
	private PUSH	pushed	= null;
	
	@Override
	public void push(final PUSH entity) {
		this.pushed = entity;
	}
	
	public PUSH gotPush() {
		return this.pushed;
	}
	
	@Override
	public void receive(final RECV entity) {
		// Clearing the record first makes any later non-null gotPush result come from a push after
		// this receipt.
		this.pushed = null;
		getHandler().pushToPrevious(entity);
	}
}
