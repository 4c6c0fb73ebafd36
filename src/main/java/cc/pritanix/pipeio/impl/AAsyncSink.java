package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncComponentContainer;
import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.IScheduler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.AtProperties;
import cc.pritanix.pipeio.config.Configuration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A sink that can be automatically connected.
 *
 * The sink attempts to connect as soon as it is activated. Whenever the sink
 * is not connected, it tries to reconnect with the last configuration in the
 * interval specified by {@link #PROP_RECOVER}.
 *
 * @param <RECV_OUT>
 * @param <PUSH_IN>
 */
@AtProperties.Property(name = AAsyncSink.PROP_RECOVER,
          value = "4000",
          validationModel = "int:0...",
          description = "The interval used to periodically try to recover the connection after failure.")
public abstract class AAsyncSink<RECV_OUT, PUSH_IN> implements IAsyncSink<RECV_OUT, PUSH_IN> {

   /** Default value: 4000 */
   public static final String PROP_RECOVER = "Recover Interval";

   /**
    * Runs only while configured but not connected. A failed connect is reported and retried on the
    * next tick; the container is notified either way so it rereads the state.
    */
   private final IScheduler.FailingRunnable recoverer = () -> {
      if (this.getState() == State.INACTIVE) {
         this.disconnect();
         try {
            this.connect(this.config);
         } catch (IOException ex) {
            this.handler.exceptionEncountered(ex);
         }
         this.handler.notifyActiveStateChanged();
      }
   };

   private IAsyncComponentContainer<RECV_OUT, Void> handler;
   private Configuration config;

   private IScheduler.ITask watchdog;

   /**
    * {@inheritDoc}
    */
   @Override
   public final void setup(IAsyncComponentContainer<RECV_OUT, Void> handler) {
      this.handler = handler;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void activate(Configuration config) throws IOException, TimeoutException {
      this.config = config;

      // Validated as "int:0..."; 0 disables recovery. With 4000 the first retry comes 4 s after
      // activation, then every 4 s.
      final int watchInterval = config.getIntValue(PROP_RECOVER);
      if (watchInterval > 0) {
         // Started before the first connect so a later loss of connection is recovered; a failed
         // activation cancels it again through deactivate().
         this.watchdog = this.handler.getScheduler().schedulePeriodically(this.recoverer, watchInterval, watchInterval, TimeUnit.MILLISECONDS);
      }

      try {
         this.connect(this.config);
      } catch (IOException | TimeoutException ex) {
         // no watchdog and no configuration are kept after a failed activation
         try {
            this.deactivate();
         } catch (RuntimeException disconnectEx) {
            // the failed connect is what is reported
            ex.addSuppressed(disconnectEx);
         }
         throw ex;
      }

      // Reached only after a successful connect.
      this.handler.notifyActiveStateChanged();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final State getState() {
      // A null config means the sink was never activated or has been deactivated.
      if (this.config == null) {
         return State.DEACTIVATED;
      }
      if (!this.isConnected()) {
         return State.INACTIVE;
      }
      return State.ACTIVE;
   }

   /**
    * @return whether the sink is currently connected
    */
   protected abstract boolean isConnected();

   /**
    * Connects the sink using the given configuration.
    *
    * @param config
    * @throws IOException
    * @throws TimeoutException
    */
   protected abstract void connect(Configuration config) throws IOException, TimeoutException;

   /**
    * KANN FEHLER WERFEN
    */
   protected abstract void disconnect();

   protected final IAsyncComponentContainer<RECV_OUT, Void> handler() {
      return this.handler;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void deactivate() {
      try {
         this.disconnect();
      } finally {
         // a disconnect that throws leaves the sink deactivated all the same
         this.config = null;
         // Null when the interval was 0 or after an earlier deactivate.
         if (this.watchdog != null) {
            this.watchdog.cancel();
            this.watchdog = null;
         }
      }
   }

}
