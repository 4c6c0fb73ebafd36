package cc.pritanix.pipeio;

import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A component represents a {@link IPipeline pipeline} element which processes
 * data from its predecessor and passes the result to its successor.
 * 
 * The state can be queried by calling {@link #getState()}.
 * 
 * @see IScheduler
 *
 * @param <RECV_OUT> The data type the component emits.
 * @param <PUSH_OUT> The data type the component can process.
 */
public interface IComponent<RECV_OUT, PUSH_OUT> {

	/**
	 * Activates the component.
	 * 
	 * @param config The configuration of the pipeline.
	 */
	public void activate(Configuration config) throws IOException, TimeoutException;

	/**
	 * Takes no arguments, so an implementation that cares has to query the state itself.
	 */
	public void activeStateChanged();

	/**
	 * Deactivates the component.
	 */
	public void deactivate();

	/**
	 * Returns the state of the component.
	 * 
	 * @return The state of the component.
	 */
	public State getState();

}
