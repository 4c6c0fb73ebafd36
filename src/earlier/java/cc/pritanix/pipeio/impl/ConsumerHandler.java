/*
 * Connects a consumer to the pipe's handler chain. Calls the consumer makes (isActive, activate,
 * push, deactivate) are handed to the pipe's single-threaded executor, and the caller blocks until
 * they finish. Events coming up from the chain (data, activation changes, exceptions) go straight
 * to the consumer. The constructor passes this handler to the consumer's setup only after every
 * field is assigned, so the consumer can call back right away.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IPipeConsumer;
import cc.pritanix.pipeio.IPipeConsumerHandler;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * {@link ConsumerHandler} acts as a communication interface for {@link IPipeConsumer}s. It will allow the {@link IPipeConsumer} to communicate
 * with the previous pipeline part.</br>
 * {@link IPipeConsumer} <=> {@link ConsumerHandler} <=> next {@link AHandler}
 */
public class ConsumerHandler<RECV_IN, PUSH_OUT> extends AHandler<RECV_IN, Void, Void, PUSH_OUT>
    implements IPipeConsumerHandler<PUSH_OUT> {
  private final IPipeConsumer<RECV_IN, PUSH_OUT> consumer;

  public ConsumerHandler(IPipeConsumer<RECV_IN, PUSH_OUT> consumer, Pipe<RECV_IN, PUSH_OUT> pipe, AHandler<?, RECV_IN, PUSH_OUT, ?> next) {
    super(pipe, next);
    this.consumer = consumer;
    this.consumer.setup(this);
  }

  @Override
  public boolean isActive() {
    // The inherited check runs on the pipe's executor thread. If the pipe is shut down,
    // submitCallable throws RejectedExecutionException instead of returning.
    final Pipe.FutureTask task = pipe.submitCallable(() -> super.isActive());

    try {
      return (Boolean) task.future().get();
    }
    catch (InterruptedException | ExecutionException e) {
      // If the wait is interrupted or the check throws, the pipe is reported as inactive rather
      // than passing the error on.
      return false;
    }
  }

  @Override
  public void activate() throws IOException, TimeoutException {
    waitForExecWithException(() -> super.activate());
  }

  @Override
  public void push(PUSH_OUT entity) throws IOException, TimeoutException {
    waitForExecWithException(() -> super.pushOut(entity));
  }

  @Override
  protected void pushIn(Void entity) {
    // PUSH_IN is Void here, because the consumer sits at the top of the chain and nothing is
    // pushed into it from above.
    throw new UnsupportedOperationException();
  }

  @Override
  protected void receiveIn(RECV_IN entity) {
    consumer.receive(entity);
  }

  @Override
  protected void updateIsActiveIn(boolean isActive) {
    consumer.updateIsActive(isActive);
  }

  @Override
  protected void exceptionOccurredIn(Exception ex) {
    consumer.exceptionEncountered(ex);
  }

  @Override
  public void deactivate() throws IOException, TimeoutException {
    waitForExecWithException(() -> super.deactivate());
  }

  /**
   * The action runs on the executor, and this thread waits for it. An interrupt becomes
   * TimeoutException. Any exception thrown by the action becomes an IOException with the cause
   * attached, for push and deactivate as well. If this is called from a task already running on
   * the pipe's single executor thread, that thread would wait on its own queued task.
   */
  private final void waitForExecWithException(ExceptionRunnable call) throws IOException, TimeoutException {
    final Pipe.FutureTask task = pipe.submitCallable(() -> {
      call.run();
      return null;
    });

    try {
      task.future().get();
    }
    catch (InterruptedException ie) {
      throw new TimeoutException("Execution was interrupted: " + ie.getMessage());
    }
    catch (ExecutionException e) {
      throw new IOException("Could not activate pipe.", e);
    }
  }
}
