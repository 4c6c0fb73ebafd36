/*
 * Binds tasks to one Executor that exists only while the scheduler is active: activate creates it,
 * deactivate shuts it down and drops the reference, and a null executor means inactive. All access
 * to that reference goes through one reentrant lock. Tasks from submit, schedule and
 * schedulePeriodically are wrapped so that they skip themselves when the scheduler is inactive and
 * send their exceptions to the exception handler. waitForExec instead blocks the caller until the
 * task has run, and every method that takes work throws RejectedExecutionException while inactive.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.util.Executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A class which associates tasks with a thread */
public class Scheduler implements IScheduler {
   private final Logger logger;

   private static final String DEFAULT_THREADGROUP = "cc.pritanix.pipeio";
   private static final String DEFAULT_NAME = "Unknown";

   private final IExceptionHandler exceptionHandler;
   private final String name;
   private final String threadGroup;

   /**
    * Checks activity when the task runs rather than when it was queued, so a task that still runs
    * after deactivate is dropped with a debug message.
    */
   private final class SaveRunnable implements Runnable {
      private final FailingRunnable run;

      public SaveRunnable( final FailingRunnable run ) {
         this.run = run;
      }

      @Override
      public void run() {
         // Ignore the runnable if the deactivated method was called
         if ( !Scheduler.this.isActive() ) {
            Scheduler.this.logger.debug( "Tried to execute runnable on deactivation." );
            return;
         }

         // Catching here keeps a failing task from propagating into the executor; the exception is
         // logged and passed to the handler instead.
         try {
            this.run.run();
         } catch ( final Exception e ) {
            Scheduler.this.logger.error( "Exception occurred while executing task.", e );
            Scheduler.this.exceptionHandler.exceptionEncounteredNotifyConsumers( e );
         }
      }

   }

   /**
    * Reentrant, because activate, deactivate, submit, the schedule methods and waitForExec call
    * isActive while already holding it.
    */
   private final ReentrantLock lock = new ReentrantLock();

   private Executor executor;

   public Scheduler( final String name, final String threadGroup, final IExceptionHandler exceptionHandler ) {
      this.exceptionHandler = exceptionHandler;
      this.threadGroup = threadGroup != null ? threadGroup : Scheduler.DEFAULT_THREADGROUP;
      this.name = name != null ? name : Scheduler.DEFAULT_NAME;
      // With a null thread group and the name Pipelinescheduler, the logger is named
      // cc.pritanix.pipeio-Pipelinescheduler.
      this.logger = LoggerFactory.getLogger( this.threadGroup + "-" + this.name );
   }

   public void activate() {
      this.lock.lock();
      try {
         if ( this.isActive() ) return;

         // Each activation creates a fresh Executor with the same name and group; activating while
         // already active keeps the existing one.
         this.executor = new Executor( this.name, this.threadGroup, this.exceptionHandler );
      } finally {
         this.lock.unlock();
      }
   }

   public boolean isActive() {
      this.lock.lock();
      try {

         return this.executor != null;
      } finally {
         this.lock.unlock();
      }
   }

   /** Deactivates the internal scheduler */
   public void deactivate() {
      this.lock.lock();
      try {
         if ( !this.isActive() ) return;

         // The reference is cleared under the lock, so every later call sees the inactive state
         // and rejects work.
         this.executor.shutdown();
         this.executor = null;
      } finally {
         this.lock.unlock();
      }
   }

   @Override
   public boolean isMe() {
      this.lock.lock();
      try {
         // False whenever inactive, so any thread check made after deactivation fails.
         return this.executor != null && this.executor.isMe();
      } finally {
         this.lock.unlock();
      }
   }

   @Override
   public ITask submit( final FailingRunnable runnable ) throws RejectedExecutionException {
      this.lock.lock();
      try {
         if ( !this.isActive() ) throw new RejectedExecutionException( "Scheduler is inactive." );

         return this.executor.submit( new SaveRunnable( runnable ) );
      } finally {
         this.lock.unlock();
      }
   }

   @Override
   public ITask schedule( final FailingRunnable runnable, final int delay, final TimeUnit unit ) throws RejectedExecutionException {
      this.lock.lock();
      try {
         if ( !this.isActive() ) throw new RejectedExecutionException( "Scheduler is inactive." );

         return this.executor.schedule( new SaveRunnable( runnable ), delay, unit );
      } finally {
         this.lock.unlock();
      }
   }

   @Override
   public ITask schedulePeriodically( final FailingRunnable runnable, final int delay, final int period, final TimeUnit unit ) throws RejectedExecutionException {
      this.lock.lock();
      try {
         if ( !this.isActive() ) throw new RejectedExecutionException( "Scheduler is inactive." );

         return this.executor.schedulePeriodically( new SaveRunnable( runnable ), delay, period, unit );
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * The lock is held only to copy the executor reference and is released before waiting, so a
    * task that calls isActive or isMe on the executor thread does not block on a lock held by the
    * waiting caller.
    */
   public void waitForExec( final FailingRunnable runnable ) throws ExecutionException, TimeoutException {
      this.lock.lock();
      final Executor executor;
      try {
         if ( !this.isActive() ) throw new RejectedExecutionException( "Scheduler is inactive." );

         executor = this.executor;
      } finally {
         this.lock.unlock();
      }

      // The runnable is adapted to a Callable that returns null and is not wrapped in
      // SaveRunnable, so its exceptions are not logged or handed to the handler here but left to
      // Executor.waitForExec.
      executor.waitForExec( () -> {
         runnable.run();
         return null;
      } );
   }

   /**
    * Uses the same locking as the runnable form and returns the callable's result to the caller.
    */
   public <V> V waitForExec( final Callable<V> callable ) throws ExecutionException, TimeoutException {
      this.lock.lock();
      Executor executor;
      try {
         if ( !this.isActive() ) throw new RejectedExecutionException( "Scheduler is inactive." );

         executor = this.executor;
      } finally {
         this.lock.unlock();
      }

      return executor.waitForExec( callable );
   }
}
