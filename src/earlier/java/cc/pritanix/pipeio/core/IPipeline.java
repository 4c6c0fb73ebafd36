package cc.pritanix.pipeio.core;

import java.io.IOException;

/**
 * A pipeline is a chain of components with an individual id.
 *
 * @param <RECV> The data type the pipeline emits.
 * @param <PUSH> The data type the pipeline can process.
 */
public interface IPipeline<RECV, PUSH> {

	public String id();

	/**
	 * Activating, querying and deactivating can each fail with an IOException.
	 */
	public void activate() throws IOException;

	public State getState() throws IOException;

	public void deactivate() throws IOException;

	/**
	 * Listeners receive the events listed in IListener.EventType.
	 */
	public void addListener(IListener listener);

	public void removeListener(IListener listener);

}
