/*
 * Maps an entity to another type in each direction and returns the result directly.
 */
package cc.pritanix.pipeio.async;

public interface IAsyncTransformer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {

	PUSH_OUT push(PUSH_IN entity);

	RECV_OUT receive(RECV_IN entity);

}
