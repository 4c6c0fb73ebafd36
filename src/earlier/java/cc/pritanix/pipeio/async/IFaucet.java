/*
 * A component at the head of a pipeline that receives entities and pushes them on.
 */
package cc.pritanix.pipeio.async;

public interface IFaucet<RECV, PUSH> extends IComponent<Void, PUSH> {

	void receive(RECV entity);

}
