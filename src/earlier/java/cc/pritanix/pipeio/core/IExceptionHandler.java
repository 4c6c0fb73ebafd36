package cc.pritanix.pipeio.core;

/**
 * Exceptions occurring in a managed thread can be passed to this handler. It is
 * advised not to throw any exceptions from within
 * {@link #exceptionEncounteredNotifyConsumers(Exception)}.
 */
@FunctionalInterface
public interface IExceptionHandler {

	/**
	 * Notifies all consumers of an exception occurred.
	 * 
	 * @param exception The exception that occurred.
	 */
	public void exceptionEncounteredNotifyConsumers(Exception exception);

}
