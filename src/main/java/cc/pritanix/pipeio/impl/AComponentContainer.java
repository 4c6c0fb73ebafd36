package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponent;
import cc.pritanix.pipeio.IComponentContainer;
import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The base implementation for a component container. <br>
 * Every container has a component, optionally a container above and optionally a container below. The component can have different states, but the
 * container can request the current state of the component below and usually the component has to request the state from the next component.
 * 
 * The component has to notify the container if anything changed, so that the container can update the state and inform the above container.
 */
public abstract class AComponentContainer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT, C extends IComponent<RECV_OUT, PUSH_OUT>> implements IComponentContainer<RECV_OUT, PUSH_OUT> {
   protected final C component;

   private AComponentContainer<RECV_OUT, ?, ?, PUSH_IN, ?> previous;
   private AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next;

   private final IExceptionHandler exceptionHandler;
   private final Scheduler scheduler;

   /**
    * Matches getState() before activation, so the first activation counts as a change.
    */
   private State lastState = State.DEACTIVATED;
   /**
    * Volatile because the asynchronous subclass reads it off the scheduler thread.
    */
   private volatile boolean handlerIsActive = false;

   private Configuration currentConfig;

   public AComponentContainer( final Scheduler scheduler, final C component, final AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next, final IExceptionHandler exceptionHandler ) {
      this.scheduler = scheduler;
      this.component = component;
      this.exceptionHandler = exceptionHandler;

      // Links the chain both ways; a container may follow at most one other.
      if ( next != null ) {
         this.next = next;
         assert next.previous == null;
         next.previous = this;
      }
   }

   @Override
   public void notifyActiveStateChanged() {
      // The asynchronous subclass checks first and ignores the call instead.
      if ( !this.isHandlerActive() ) throw new IllegalStateException( "Container is deactivated." );

      // Propagates upward only on a real change, so repeated reports of the same state stop here.
      if ( this.updateLastState() == true ) {
         this.component.activeStateChanged();

         // The state has changed, so inform the previous component of the change, if there is one
         if ( this.hasPrevious() ) this.previous.notifyActiveStateChanged();
      }
   }

   @Override
   public State getNextState() {
      assert this.assertIsMe();

      // Null for the last container in the chain.
      if ( !this.hasNext() ) return null;

      return this.next().getState();
   }

   @Override
   public IScheduler getScheduler() {
      return this.scheduler;
   }

   @Override
   public void exceptionEncountered( final Exception ex ) {
      this.exceptionHandler.exceptionEncounteredNotifyConsumers( ex );
   }

   protected AComponentContainer<RECV_OUT, ?, ?, PUSH_IN, ?> previous() {
      return this.previous;
   }

   protected AComponentContainer<?, RECV_IN, PUSH_OUT, ?, ?> next() {
      return this.next;
   }

   protected final boolean isHandlerActive() {
      return this.handlerIsActive;
   }

   /**
    * Returns the current state of the container. <br>
    * As the state of the container depends on the current state of the next container and the current state then this method either asks the current state of the component or the next. This will potentially
    * invoke multiple calls to this method until one of the component reports its origin state. The calls are invoked from top to bottom, so from the perspective of the class which wants to evaluate the current
    * state the calls goes only down, but not up because every component assumes that its current state requires a notification if anytime its state changes.
    * 
    * States:
    * <ul>
    * <li><b>DEACTIVATED</b>:the container, the current or the next component is deactivated</li>
    * <li><b>INACTIVE</b>:the current or the next component is inactive. Can be activated</li>
    * <li><b>ACTIVE</b>:the current and the next component are active without any restrictions</li>
    * </ul>
    */
   protected final State getState() {
      // DEACTIVATED anywhere below outranks INACTIVE anywhere below. Each call recurses down the
      // rest of the chain and may query this component up to three times.
      assert this.assertIsMe();

      if ( !this.isHandlerActive() ) return State.DEACTIVATED;
      if ( this.component.getState() == State.DEACTIVATED ) return State.DEACTIVATED;
      if ( this.hasNext() && this.next().getState() == State.DEACTIVATED ) return State.DEACTIVATED;

      if ( this.component.getState() == State.INACTIVE ) return State.INACTIVE;
      if ( this.hasNext() && this.next().getState() == State.INACTIVE ) return State.INACTIVE;

      assert this.isHandlerActive() == true;
      assert this.component.getState() == State.ACTIVE;
      assert !this.hasNext() || this.next().getState() == State.ACTIVE;

      // Both the current component and the next component are active
      return State.ACTIVE;
   }

   protected final boolean hasNext() {
      assert this.assertIsMe();

      return this.next != null;
   }

   protected final boolean hasPrevious() {
      assert this.assertIsMe();

      return this.previous != null;
   }

   @Override
   public void activateNext() throws IOException, TimeoutException {
      assert this.assertIsMe();

      // Before activation currentConfig is null, and that null is passed on.
      this.next().activate( this.currentConfig );
   }

   /**
    * Activates the component.<br>
    * This method will be called by the higher container or from outside when the container is not initialized. Additionally this method recursive activates the container below, so the higher container has to
    * wait until
    * the whole chain is initialized.
    * 
    * @param config
    */
   protected final void activate( final Configuration config ) throws IOException, TimeoutException {
      assert this.assertIsMe();

      // A repeated call is a no-op; nothing below is touched.
      if ( this.isHandlerActive() ) return;

      // The containers below have to be activated first
      if ( this.hasNext() ) this.next.activate( config );
      // A container below that could not be activated leaves this one deactivated too
      if ( this.hasNext() && !this.next.isHandlerActive() ) return;

      // Set before the component runs, so a notifyActiveStateChanged() from inside
      // component.activate() is not rejected as deactivated.
      this.handlerIsActive = true;
      this.currentConfig = config;

      try {
         this.component.activate( config );
      } finally {
         // A component that failed, by throwing or only by reporting it, stays deactivated: so do this container and those below
         if ( this.component.getState() == State.DEACTIVATED ) {
            this.handlerIsActive = false;
            if ( this.hasNext() ) this.next.deactivate();
         }
         // Also runs on success and when the activation throws; the exception still propagates.
         this.updateLastState();
      }
   }

   /**
    * Pushes/Passes the entity to the inner component
    * 
    * @param entity
    * @throws IOException
    * @throws TimeoutException
    */
   protected abstract void pushIn( final PUSH_IN entity ) throws IOException, TimeoutException;

   /** Receives an entity from the inner component */
   protected abstract void receiveIn( final RECV_IN entity );

   /**
    * Updates the current active state.
    * 
    * @return Returns {@code true} if the state has changed and the event listener of the above components have to be called, else {@code false}
    */
   protected final boolean updateLastState() {
      assert this.assertIsMe();

      final State state = this.getState();

      if ( this.lastState == state ) return false;

      this.lastState = state;

      return true;
   }

   /** Deactivates this container and the component */
   protected final void deactivate() {
      assert this.assertIsMe();

      // Top-down: this component first, then the containers below. The state is recorded, but the
      // previous container is not notified.
      this.component.deactivate();
      this.handlerIsActive = false;

      this.updateLastState();

      if ( this.hasNext() ) this.next.deactivate();
   }

   @Override
   public void deactivateNext() {
      assert this.assertIsMe();

      this.next().deactivate();
   }

   /**
    * Checked only through assert, so nothing is checked with assertions disabled.
    */
   protected boolean assertIsMe() {
      return this.getScheduler().isMe();
   }
}
