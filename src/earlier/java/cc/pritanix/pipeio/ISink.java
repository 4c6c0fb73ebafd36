package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A sink consumes entities and acts end-point of pipeline. It may also act as
 * source for asynchronous 'receiving' entities from a inbound queue,
 * connection, etc.
 * 
 *
 *
 * @param <PUSH_IN>
 *            sinks pushIn is
 * @param <RECV_OUT>
 *            sinks receive-out type
 */
public interface ISink<RECV_OUT, PUSH_IN>
        extends IComponent<RECV_OUT, Void> {

    /**
     * Pushes an entity into the sink.
     * 
     * @param entity
     * @throws IOException
     * @throws TimeoutException
     */
    void push(PUSH_IN entity) throws IOException, TimeoutException;
}
