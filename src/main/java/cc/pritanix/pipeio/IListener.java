/*
 * A callback for pipeline events, each given with its type and an untyped payload.
 */
package cc.pritanix.pipeio;

@FunctionalInterface
public interface IListener {

    void handleEvent(EventType e, Object data);

    static enum EventType {
        STATE_CHANGED, DATA_RECEIVED, DATA_SEND, EXCEPTION_OCCURRED
    }

}
