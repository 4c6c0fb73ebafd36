package cc.pritanix.pipeio;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A handler supervises component state and handles direction corresponding data
 * transmission. Handler may implement more functionalities. These are exposed
 * via {@link IScheduler}.
 * 
 *
 *
 * @param <RECV_OUT>
 *            handlers receive-out type
 * @param <PUSH_OUT>
 *            handlers pushOut is
 */
public interface IHandler<RECV_OUT, PUSH_OUT> {

    /**
     * @return the scheduler of this pipeline instance
     */
    IScheduler getScheduler();

    /**
     * @return predecessor or null, see {@link #hasPrevious()}
     */
    IPrevious<RECV_OUT> getPrevious();

    /**
     * @return whether predecessor available
     */
    default boolean hasPrevious() {
        // The first handler of a pipeline has no predecessor, so getPrevious() yields null there.
        // Check this before dereferencing the predecessor.
        return getPrevious() != null;
    }

    /**
     * @return successor or null, see {@link #hasNext()}
     */
    INext<PUSH_OUT> getNext();

    /**
     * @return whether successor available
     */
    default boolean hasNext() {
        // The sink's handler is built with no successor, so this is false there. Its active state
        // then rests on its own component alone.
        return getNext() != null;
    }

    /**
     * Decorator (for handler) used by components to communicate with the
     * successors of that given component.
     * 
     * @param <PUSH_OUT>
     *            handlers pushOut is
     */
    public interface INext<PUSH_OUT> {

        /**
         * Pushes given entity to successor of the surrounding components in pipeline.
         * Will throw an {@link IOException} in case of broken sender connection or push
         * while not {@link #isActive()}.
         * 
         * @param entity
         * @throws IOException
         * @throws TimeoutException
         */
        void push(final PUSH_OUT entity) throws IOException, TimeoutException;

        /**
         * @return whether successor is ready to receive data
         */
        boolean isActive();
    }

    /**
     * Decorator (for handler) used by components to communicate with the
     * predecessors of that given component.
     * 
     * @param <RECV_OUT>
     *            handlers receive-out type
     */
    public interface IPrevious<RECV_OUT> {
        /**
         * Accepts entity from predecessor and makes it available to its handler and the
         * surroundings components automatically.
         * 
         * @param entity
         */
        void push(final RECV_OUT entity);

        /**
         * Lets predecessor know, that this component is now ready (or not) to receive
         * data or lost that ability, meaning that active state changed.
         */
        void notifyActiveStateChanged();
    }
}
