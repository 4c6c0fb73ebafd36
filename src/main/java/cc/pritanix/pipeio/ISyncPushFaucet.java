/*
 * Synchronous faucet that is handed a container through which it pushes entities.
 */
package cc.pritanix.pipeio;

public interface ISyncPushFaucet<RECV, PUSH> extends IComponent<RECV, PUSH> {
	public void setup(ISyncPushFaucetContainer<RECV, PUSH> handler);
}
