/*
 * Builds and runs a chain of handlers: consumer, then parts in list order, then sink, with one
 * shared single-thread scheduled executor. The constructor links the sink and part handlers from
 * the sink upward. Setup creates the executor and puts a consumer handler at the top. Every
 * scheduling method hands its work to that executor and refuses it when the state is SHUTDOWN.
 * Only setup and shutdown change the state, each through an atomic operation, so each transition
 * takes effect once.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IPipe;
import cc.pritanix.pipeio.IPipeConsumer;
import cc.pritanix.pipeio.IPipePart;
import cc.pritanix.pipeio.IPipeScheduler;
import cc.pritanix.pipeio.IPipeSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a {@link IPipe} pipeline.</br>
 * {@link IPipeConsumer} <=> {@link ConsumerHandler} <=> {@link PartHandler}n <=> {@link SinkHandler} <=> {@link IPipeSink}
 */
class Pipe<RECV_IN, PUSH_OUT> implements IPipe<RECV_IN, PUSH_OUT>, IPipeScheduler {
  private static final Logger logger = LoggerFactory.getLogger(Pipe.class);

  /**
   * Wraps an executor Future as an ITask. future() lets ConsumerHandler block on the result.
   * cancel interrupts the task if it is running.
   */
  static final class FutureTask implements ITask {
    private final Future<?> future;

    public FutureTask(Future<?> future) {
      this.future = future;
    }

    Future<?> future() {
      return future;
    }

    @Override
    public boolean isDone() {
      return future.isDone();
    }

    @Override
    public boolean isCancelled() {
      return future.isCancelled();
    }

    @Override
    public void cancel() {
      future.cancel(true);
    }
  }

  /**
   * All pipe threads share one name. They are daemon threads, so they do not keep the JVM alive. A
   * stack size of 0 leaves the stack size at the default.
   */
  private static final ThreadFactory PIPE_FACTORY_INSTANCE = new ThreadFactory() {
    private ThreadGroup group;

    {
      final SecurityManager s = System.getSecurityManager();
      this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(Runnable r) {
      final Thread t = new Thread(this.group, r, "cc.pritanix.pipeio", 0);
      t.setDaemon(true);
      if (t.getPriority() != Thread.NORM_PRIORITY) {
        t.setPriority(Thread.NORM_PRIORITY);
      }
      return t;
    }
  };

  /**
   * This is null before setup and again after shutdown.
   */
  private ScheduledExecutorService executor;

  private ConsumerHandler<RECV_IN, PUSH_OUT> consumerHandler;

  /**
   * Ordered from the consumer side first to the sink side last.
   */
  private final LinkedList<PartHandler<?, ?, ?, ?>> partHandlers = new LinkedList<>();

  private final SinkHandler<?, ?> sinkHandler;

  private final AtomicReference<State> pipeState = new AtomicReference<>(State.SHUTDOWN);

  /**
   * Example with parts [A, B]: the copy is reversed to [B, A]. B's handler gets the sink as next,
   * and the sink is told B is its previous. Then A's handler gets B as next. addFirst leaves the
   * list as [A, B]. The copy keeps the caller's list from being reversed.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Pipe(List<IPipePart<?, ?, ?, ?>> parts, IPipeSink<?, ?> sink) {
    sinkHandler = new SinkHandler<>(sink, this);
    AHandler<?, ?, ?, ?> next = sinkHandler;

    List<IPipePart<?, ?, ?, ?>> partsCopy = new ArrayList<>(parts);
    Collections.reverse(partsCopy);

    for (IPipePart<?, ?, ?, ?> part : partsCopy) {
      final PartHandler handler = new PartHandler(part, this, next);
      partHandlers.addFirst(handler);
      next.setupPrevious(handler);
      next = handler;
    }
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void setup(IPipeConsumer<RECV_IN, PUSH_OUT> consumer) {
    // Only a pipe that is SHUTDOWN can be set up. A second setup call while INACTIVE or ACTIVE
    // returns without doing anything.
    final boolean contin = pipeState.compareAndSet(IPipe.State.SHUTDOWN, IPipe.State.INACTIVE);

    if (!contin) {
      return;
    }

    executor = Executors.newSingleThreadScheduledExecutor(PIPE_FACTORY_INSTANCE);

    // With no parts, the consumer handler links directly to the sink handler.
    final AHandler next = partHandlers.size() > 0 ? partHandlers.getFirst() : sinkHandler;

    consumerHandler = new ConsumerHandler<RECV_IN, PUSH_OUT>(consumer, this, next);
  }

  @Override
  public IPipe.State getState() {
    return pipeState.get();
  }

  @Override
  public void shutdown() {
    // getAndSet makes a repeated shutdown do nothing. Only the call that actually changes the
    // state stops the executor. shutdownNow interrupts running tasks and discards queued ones.
    final boolean contin = pipeState.getAndSet(State.SHUTDOWN) != State.SHUTDOWN;

    if (!contin) {
      return;
    }

    executor.shutdownNow();
    executor = null;
  }

  @Override
  public FutureTask submit(Runnable run) throws RejectedExecutionException {
    // The Runnable is wrapped as a Callable that returns null, so it goes through the same
    // shutdown check as other submitted work.
    return submitCallable(() -> {
      run.run();
      return null;
    });
  }

  FutureTask submitCallable(Callable<?> call) throws RejectedExecutionException {
    if (getState() == State.SHUTDOWN) {
      throw new RejectedExecutionException("Pipe is shut down.");
    }
    return new FutureTask(executor.submit(call));
  }

  @Override
  public FutureTask schedule(Runnable run, int delay, TimeUnit unit) throws RejectedExecutionException {
    if (getState() == State.SHUTDOWN) {
      throw new RejectedExecutionException("Pipe is shut down.");
    }
    final Callable<?> call = () -> {
      run.run();
      return null;
    };

    // Runs once after the delay, for example 5 with SECONDS means five seconds after submission.
    return new FutureTask(executor.schedule(call, delay, unit));
  }

  @Override
  public FutureTask schedulePeriodically(Runnable run, int delay, int period, TimeUnit unit) throws RejectedExecutionException {
    if (getState() == State.SHUTDOWN) {
      throw new RejectedExecutionException("Pipe is shut down.");
    }

    // exceptions are logged so that the periodic execution is not stopped
    final Runnable saveRun = () -> {
      try {
        run.run();
      }
      catch (Exception e) {
        logger.warn("Periodically executed Task threw unexpected (and unhandled exception).", e);
      }
    };

    // Fixed rate means each start is timed from the first start. A run that takes longer than the
    // period delays the next start. On the single thread, runs never overlap.
    return new FutureTask(executor.scheduleAtFixedRate(saveRun, delay, period, unit));
  }

}
