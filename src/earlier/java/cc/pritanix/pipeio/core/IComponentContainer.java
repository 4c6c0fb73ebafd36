package cc.pritanix.pipeio.core;

/**
 * A link in a chain of responsibility, seen from its component. The state methods must run on the
 * scheduler's thread.
 */
public interface IComponentContainer<RECV_OUT, PUSH_OUT> {

	/**
	 * Activates the next link of the chain of responsibility.
	 */
	public void activateNext();

	public void deactivateNext();

	/**
	 * Called when the component's state may have changed, so the change can travel up the chain.
	 */
	public void notifyActiveStateChanged();

	/**
	 * Returns the state of the next link in the chain of responsibility, or
	 * <code>null</code> if this is the last link in the chain of responsibility.
	 * The thread calling this method needs to be the scheduler's thread. Before
	 * accessing this method, the {@link IScheduler#isMe() isMe} should be checked.
	 * 
	 * @return The state of the next link in the chain of responsibility, or
	 *         <code>null</code> if this is the last link in the chain of
	 *         responsibility.
	 */
	public State getNextState();

	public IScheduler getScheduler();

	public void exceptionEncountered(Exception exception);

}
