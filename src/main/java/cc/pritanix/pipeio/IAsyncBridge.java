package cc.pritanix.pipeio;

/**
 * A tube that transports entities transparently.
 *
 * @param <RECV>
 * @param <PUSH>
 */
public interface IAsyncBridge<RECV, PUSH> extends IAsyncTube<RECV, RECV, PUSH, PUSH> {}
