/*
 * Sends each pipeline event to every registered listener in turn, so that a listener throwing a
 * RuntimeException does not stop the listeners after it. Each such failure is logged with the
 * pipeline's id. Unless the event itself reports an exception, the failure is also handed to the
 * exception handler. Listeners are kept in a copy-on-write list that can be changed while events
 * are being delivered.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.IListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Hands the events of a pipeline to its listeners, in the order they were added. */
class EventNotifier {
   private static final Logger logger = LoggerFactory.getLogger( EventNotifier.class );

   private final String id;
   private final IExceptionHandler exceptionHandler;
   /**
    * Each loop in handleEvent walks a snapshot of this list, so a listener may add or remove
    * listeners from inside handleEvent without a ConcurrentModificationException; the removed one
    * still gets the current event.
    */
   private final List<IListener> listeners = new CopyOnWriteArrayList<>();

   public EventNotifier( final String id, final IExceptionHandler exceptionHandler ) {
      this.id = id;
      this.exceptionHandler = exceptionHandler;
   }

   public void handleEvent( final IListener.EventType type, final Object data ) {
      for ( final IListener listener : this.listeners ) {
         try {
            listener.handleEvent( type, data );
         } catch ( final RuntimeException ex ) {
            // A null id is logged as an empty string.
            EventNotifier.logger.error( "A listener of pipeline {} failed on {}.", this.id != null ? this.id : "", type, ex );

            // A failure while reporting a failure is only logged
            if ( type != IListener.EventType.EXCEPTION_OCCURRED ) this.exceptionHandler.exceptionEncounteredNotifyConsumers( ex );
         }
      }
   }

   public void addListener( final IListener listener ) {
      this.listeners.add( listener );
   }

   public void removeListener( final IListener listener ) {
      this.listeners.remove( listener );
   }
}
