package cc.pritanix.pipeio.impl;

/**
 * Marker interface for faucet containers which are not called from the user and are only used internally.
 */
public interface IInternalFaucetContainer {
}
