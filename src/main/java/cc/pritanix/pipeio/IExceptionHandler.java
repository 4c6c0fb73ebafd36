/*
 * Functional interface with one callback that receives an encountered exception; usable as a
 * lambda.
 */
package cc.pritanix.pipeio;

@FunctionalInterface
public interface IExceptionHandler {

  public void exceptionEncounteredNotifyConsumers(final Exception exception);

}
