/*
 * Synchronous faucet that maps each received entity to one entity of its push type.
 */
package cc.pritanix.pipeio;

public interface ISyncReceiveFaucet<RECV, PUSH> extends IComponent<RECV, PUSH> {
	public void setup(IComponentContainer<RECV, PUSH> handler);
	public PUSH receive(RECV entity);
}
