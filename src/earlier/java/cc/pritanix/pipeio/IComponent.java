package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Basic interface for all participant of a pipeline. All possible component
 * types will expose-/ or consume data differently.
 * 
 * - {@link IListener}
 * - {@link ISink}
 * - {@link ITransformer}
 * - {@link ITube}
 * 
 * 
 * @param <RECV_OUT>
 * @param <PUSH_OUT>
 */
public interface IComponent<RECV_OUT, PUSH_OUT> {

    /**
     * Hands given handler to this component to manage component state and access
     * to predecessor and successor.
     * 
     * @param handler
     */
    void setup(final IHandler<RECV_OUT, PUSH_OUT> handler);

    /**
     * Activates this component and makes it ready to process data. Components are
     * activated beginning from last to first in a pipeline.
     * 
     * @throws IOException
     * @throws TimeoutException
     */
    void activate() throws IOException, TimeoutException;

    /**
     * Signal change of predecessor or successor. See
     * {@link IHandler.IPrevious#notifyActiveStateChanged()} or
     * {@link IHandler.INext#isActive()}.
     */
    void activeStateChanged();

    /**
     * Should return whether this component is ready to process data, whatever is
     * supported by this component type.
     * Components regularly evaluate this prior to exposing/ consuming data and
     * consequently don't do anything in case they are currently not active, e.g.
     * because they are waiting for relation partners to become active as well.
     * 
     * Note: Evaluation of the need of active state can't be done by a pipeline.
     * Components will know best when they should be active or not. Expectation is
     * that they will consider at least their
     * {@link IHandler.INext#isActive()}-state.
     * 
     * @return whether active (ready to process data)
     */
    boolean isActive();

    /**
     * Will deactivate this component, meaning it is not ready to receive-/ expose
     * data anymore. Components are deactivated beginning from first to last in a
     * pipeline. See also
     * {@link IHandler.IPrevious#notifyActiveStateChanged()}.
     * 
     * @throws IOException
     * @throws TimeoutException
     */
    void deactivate() throws IOException, TimeoutException;

    /**
     * Is called when pipeline is either completely discarded after deactivation or
     * when component need to cleanly terminate during execution of pipe.
     */
    void shutdown();
}
