/*
 * The first stage; its Void receive output means nothing is passed back past it.
 */
package cc.pritanix.pipeio.async;

public interface IAsyncFaucet<RECV, PUSH> extends IAsyncComponent<Void, PUSH> {

	void receive(RECV entity);

}
