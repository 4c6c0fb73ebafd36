/*
 * Lifecycle of one pipeline component: it is set up with its container, then activated,
 * deactivated and told about state changes.
 */
package cc.pritanix.pipeio.async;

public interface IComponent<RECV_OUT, PUSH_OUT> {

	void setup(IComponentContainer<RECV_OUT, PUSH_OUT> container);

	void activate();

	void activeStateChanged();

	boolean isActive();

	void deactivate();

}
