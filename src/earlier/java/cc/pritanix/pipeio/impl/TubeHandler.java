/*
 * Binds a tube into the chain: entities moving toward the sink reach the tube's push, and entities
 * sent back by its successor reach the tube's receive.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.ITube;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class TubeHandler<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
        extends AHandler<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>> {

    public TubeHandler(final IScheduler scheduler,
            final ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> tube,
            final AHandler<?, RECV_IN, PUSH_OUT, ?, ? extends IComponent<RECV_IN, ?>> next) {
        super(scheduler, tube, next);

        // Called after the successor is linked but before a predecessor exists; getPrevious stays
        // null until the preceding handler is built.
        component.setup(this);
    }

    @Override
    protected void pushIn(final PUSH_IN entity) throws IOException, TimeoutException {
        component.push(entity);
    }

    @Override
    protected void receiveIn(final RECV_IN entity) {
        component.receive(entity);
    }
}
