/*
 * Minimal component whose state is one flag. It reports ACTIVE after activate and DEACTIVATED
 * before activate or after deactivate, and never INACTIVE.
 */
package cc.pritanix.pipeio.core.impl;

import cc.pritanix.pipeio.core.IComponent;
import cc.pritanix.pipeio.core.State;

public abstract class ASimpleComponent<RECV_OUT, PUSH_OUT> implements IComponent<RECV_OUT, PUSH_OUT> {

	private boolean isActive = false;

	@Override
	public void activate() {
		this.isActive = true;
	}

	@Override
	public State getState() {
		if (this.isActive) {
			return State.ACTIVE;
		} else {
			return State.DEACTIVATED;
		}
	}

	@Override
	public void deactivate() {
		this.isActive = false;
	}

}
