/*
 * Ends the handler chain by handing pushed entities to a sink; receiveIn is rejected because
 * nothing follows the sink.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.ISink;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class SinkHandler<RECV_OUT, PUSH_IN>
        extends AHandler<Void, RECV_OUT, PUSH_IN, Void, ISink<RECV_OUT, PUSH_IN>> {

    public SinkHandler(final IScheduler scheduler, final ISink<RECV_OUT, PUSH_IN> sink) {
        super(scheduler, sink, null);

        // Runs before a predecessor links in, so getPrevious is still null during setup.
        component.setup(this);
    }

    @Override
    protected void pushIn(final PUSH_IN entity) throws IOException, TimeoutException {
        component.push(entity);
    }

    @Override
    protected void receiveIn(final Void entity) {
        throw new UnsupportedOperationException();
    }
}
