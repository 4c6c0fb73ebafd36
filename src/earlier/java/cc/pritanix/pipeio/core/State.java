/*
 * Lifecycle states. Containers report the worst of DEACTIVATED, INACTIVE, ACTIVE.
 */
package cc.pritanix.pipeio.core;

public enum State {
	ACTIVE, INACTIVE, DEACTIVATED;
}
