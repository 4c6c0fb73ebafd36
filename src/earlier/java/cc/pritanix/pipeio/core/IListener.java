/*
 * Callback that receives a pipeline event kind plus an untyped payload object.
 */
package cc.pritanix.pipeio.core;

@FunctionalInterface
public interface IListener {

	public enum EventType {
		STATE_CHANGED,
		DATA_RECEIVED,
		DATA_SEND, EXCEPTION_OCCURRED
	}

	public void handleEvent(EventType eventType, Object data);

}
