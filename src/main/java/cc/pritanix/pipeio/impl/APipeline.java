/*
 * Runs a pipeline's lifecycle on its own scheduler: activate, deactivate and state queries are
 * carried onto the scheduler thread through waitForExec, and subclasses supply the faucet that
 * does the real work through activateFaucet, getFaucetState and deactivateFaucet. The
 * isDeactivated flag and the scheduler move together: setDeactivated(false) keeps the scheduler
 * running and setDeactivated(true) stops it. Failures caught from the scheduler are unwrapped,
 * sent to listeners as EXCEPTION_OCCURRED events, logged and rethrown as IOException. State, data
 * and exception events all go through one EventNotifier, which listeners join with addListener.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.PropertyModel;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class APipeline<RECV, PUSH> implements IPipeline<RECV, PUSH> {
   private static final Logger logger = LoggerFactory.getLogger( APipeline.class );

   private final String id;
   private final EventNotifier notifier;
   private final Scheduler pipeScheduler;

   /**
    * Starts true, so a new pipeline reports DEACTIVATED without asking the faucet; this class
    * writes it only in setDeactivated, on the scheduler thread.
    */
   private boolean isDeactivated = true;

   public APipeline() {
      this( null );
   }

   public APipeline( final String id ) {
      this.id = id;
      this.notifier = new EventNotifier( id, this::exceptionEncounteredNotifyListeners );
      // The pipeline id becomes the scheduler's thread group, which Scheduler replaces with its
      // default when null; exceptions from scheduled tasks reach the same listeners as pipeline
      // failures.
      this.pipeScheduler = new Scheduler( "Pipelinescheduler", id, this::exceptionEncounteredNotifyListeners );
   }

   protected abstract void activateFaucet( final Configuration configuration ) throws IOException, TimeoutException;

   protected abstract State getFaucetState();

   protected abstract void deactivateFaucet();

   @Override
   public String id() {
      return this.id;
   }

   @Override
   public void activate( final Configuration configuration ) throws IOException {
      // Validation runs before the try, so if it throws, the scheduler is never started and no
      // exception event is sent.
      PropertyModel.validate( configuration, this.getConfigurationModel() );

      try {
         // Activate the internal scheduler
         this.scheduler().activate();

         this.scheduler().waitForExec( () -> {
            // Do not try to activate if this is or will be activated
            if ( this.state() != State.DEACTIVATED ) return;

            this.activateFaucet( configuration );

            // Only reached when activateFaucet returned normally; a throwing faucet leaves
            // isDeactivated true, which the catch below uses to stop the scheduler again.
            this.setDeactivated( false );
         } );
      } catch ( ExecutionException | TimeoutException e ) {
         Exception ex = e;
         // The cause of an ExecutionException is what the task threw, so listeners and the log see
         // the faucet's own exception rather than the wrapper.
         if ( ex instanceof ExecutionException ) ex = (Exception) ( (ExecutionException) ex ).getCause();

         // An activation that failed to its end leaves no scheduler running for a deactivated pipeline
         if ( e instanceof ExecutionException && this.isDeactivated ) this.scheduler().deactivate();

         this.exceptionEncounteredNotifyListeners( ex );

         APipeline.logger.error( "Could not activate pipeline {}", this.id() != null ? this.id() : "", ex );

         throw new IOException( ex );
      }
   }

   @Override
   public State getState() throws IOException {
      try {
         return this.state();
      } catch ( ExecutionException | TimeoutException e ) {
         Exception ex = e;
         if ( ex instanceof ExecutionException ) ex = (Exception) ( (ExecutionException) ex ).getCause();

         this.exceptionEncounteredNotifyListeners( ex );

         APipeline.logger.error( "Could not get state from pipeline {}", this.id() != null ? this.id() : "", ex );

         throw new IOException( ex );
      }
   }

   private State state() throws ExecutionException, TimeoutException {
      // Answers DEACTIVATED from the flag alone while deactivated and otherwise asks the faucet;
      // the assertion requires a deactivated pipeline's faucet to agree.
      final Callable<State> call = () -> {
         assert this.isDeactivated == false || ( this.isDeactivated == true && this.getFaucetState() == State.DEACTIVATED );

         if ( this.isDeactivated ) return State.DEACTIVATED;

         return this.getFaucetState();
      };

      // Get the state through the scheduler if it is active
      if ( this.scheduler().isActive() ) return this.scheduler().waitForExec( call );

      // If the scheduler is deactivated, evaluate the state directly
      try {
         // This class stops the scheduler only while the flag is true, so this direct path
         // normally returns DEACTIVATED without touching the faucet.
         return call.call();
      } catch ( final Exception e ) {
         this.exceptionEncounteredNotifyListeners( e );

         // Wrapping gives callers the same exception type as the scheduler path, so getState
         // unwraps both the same way.
         throw new ExecutionException( e );
      }
   }

   @Override
   public void deactivate() throws IOException {
      // A pipeline whose scheduler has stopped is deactivated already
      if ( !this.scheduler().isActive() ) return;

      try {
         // Runs on the scheduler thread; because setDeactivated(true) stops the scheduler, a
         // second deactivate returns at the early check above.
         this.scheduler().waitForExec( () -> {
            // Do not try to deactivate if this is already deactivated
            if ( this.state() == State.DEACTIVATED ) return;

            this.deactivateFaucet();

            this.setDeactivated( true );
         } );
      } catch ( ExecutionException | TimeoutException e ) {
         Exception ex = e;
         if ( ex instanceof ExecutionException ) ex = (Exception) ( (ExecutionException) ex ).getCause();

         this.exceptionEncounteredNotifyListeners( ex );

         APipeline.logger.error( "Could not get state from pipeline {}", this.id() != null ? this.id() : "", ex );

         throw new IOException( ex );
      }
   }

   private void setDeactivated( final boolean isDeactivated ) throws ExecutionException, TimeoutException {
      // Sets the flag on the scheduler thread and notifies listeners of any resulting state change
      // before stopping or restarting the scheduler to match.
      this.scheduler().waitForExec( () -> {
         this.isDeactivated = isDeactivated;

         this.stateChangedNotifyListeners();

         // The scheduler can be deactivated if the pipeline is deactivated
         if ( this.isDeactivated ) this.scheduler().deactivate();
         else this.scheduler().activate();
      } );
   }

   /**
    * Starts at DEACTIVATED like the flag, so the first event is sent only once the pipeline has
    * become INACTIVE or ACTIVE.
    */
   private State lastState = State.DEACTIVATED;

   protected void stateChangedNotifyListeners() throws ExecutionException, TimeoutException {
      assert this.scheduler().isMe();

      // Check if state has changed
      final State current = this.state();
      // Suppresses repeats: a change from DEACTIVATED to ACTIVE sends one STATE_CHANGED event, and
      // a second call that still sees ACTIVE sends nothing.
      if ( this.lastState == current ) return;

      this.lastState = current;

      this.notifier.handleEvent( IListener.EventType.STATE_CHANGED, current );
   }

   protected void receivedNotifyListeners( final RECV entity ) {
      this.notifier.handleEvent( IListener.EventType.DATA_RECEIVED, entity );
   }

   protected void sendNotifyListeners( final PUSH entity ) {
      this.notifier.handleEvent( IListener.EventType.DATA_SEND, entity );
   }

   protected void exceptionEncounteredNotifyListeners( final Exception ex ) {
      this.notifier.handleEvent( IListener.EventType.EXCEPTION_OCCURRED, ex );
   }

   protected Scheduler scheduler() {
      return this.pipeScheduler;
   }

   @Override
   public void addListener( final IListener consumer ) {
      this.notifier.addListener( consumer );
   }

   @Override
   public void removeListener( final IListener consumer ) {
      this.notifier.removeListener( consumer );
   }
}
