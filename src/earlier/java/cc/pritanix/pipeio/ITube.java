package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A tube can receive-/ and push entities from/ to it's neighbouring components
 * (previous- and next component). This is it's main deal. Data processing
 * addons should be implemented as two-parts, like a coin. On facing the
 * previous component an image should be received, converted and then pushed out
 * to the next component. The next component will receive that same image, but
 * process facet will be different.
 * 
 *
 *
 * @param <RECV_IN>
 *            tubes receive-in type
 * @param <RECV_OUT>
 *            tubes receive-out type
 * @param <PUSH_IN>
 *            tubes pushIn type
 * @param <PUSH_OUT>
 *            tubes pushOut type
 */
public interface ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
        extends IComponent<RECV_OUT, PUSH_OUT> {

    /**
     * Push incoming entity to tube.
     * 
     * @param entity
     *            inbound entity
     */
    void push(PUSH_IN entity) throws IOException, TimeoutException;

    /**
     * Receive to previous component.
     * 
     * @param entity
     *            inbound entity
     */
    void receive(RECV_IN entity);
}
