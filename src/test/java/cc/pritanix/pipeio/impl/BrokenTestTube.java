/*
 * Pass-through test tube that can be switched into a broken mode to exercise error handling. While
 * broken, activate and deactivate throw RuntimeException and push throws IOException; otherwise it
 * tracks an active flag and forwards pushes to the next stage and receipts to the previous one
 * through the container stored by setup.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponentContainer;
import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class BrokenTestTube<RECV, PUSH> implements IAsyncTube<RECV, RECV, PUSH, PUSH> {

	private boolean										isBroken			= false;
	private boolean										isActive			= false;
	private IAsyncComponentContainer<RECV, PUSH>	componentContainer;
	
	public BrokenTestTube() {
		super();
	}

	@Override
	public void setup(IAsyncComponentContainer<RECV, PUSH> handler) {
		// setup has to run before push or receive, because both call through this stored
		// container.
		this.componentContainer = handler;
	}
	
	@Override
	public void activate(final Configuration config) {
		if (this.isBroken) {throw new RuntimeException("Failing in activate()");}
		this.isActive = true;
	}
	
	@Override
	public void activeStateChanged() {
		// no op
	}
	
	@Override
	public State getState() {
		if (this.isActive) {return State.ACTIVE;}
		return State.DEACTIVATED;
	}

	@Override
	public void deactivate() {
		if (this.isBroken) {throw new RuntimeException("Failing in deactivate()");}
		this.isActive = false;
	}

	@Override
	public void push(final PUSH entity) throws IOException, TimeoutException {
		if (this.isBroken) {throw new IOException("Failing in push()");}
		this.componentContainer.pushToNext(entity);
	}

	@Override
	public void receive(final RECV entity) {
		// Receipts are forwarded even while broken; only activate, deactivate and push check the
		// flag.
		this.componentContainer.pushToPrevious(entity);
	}
	
	public void setBroken(final boolean isBroken) {
		this.isBroken = isBroken;
	}
}
