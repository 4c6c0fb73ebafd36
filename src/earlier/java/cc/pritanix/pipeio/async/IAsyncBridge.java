/*
 * A tube that passes entities both ways with unchanged types.
 */
package cc.pritanix.pipeio.async;

public interface IAsyncBridge<RECV, PUSH> extends IAsyncTube<RECV, RECV, PUSH, PUSH> {

}
