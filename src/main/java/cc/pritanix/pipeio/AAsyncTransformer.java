package cc.pritanix.pipeio;

import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.impl.AAsyncComponent;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Abstract implementation of an {@link IAsyncTube} which transforms
 * pushed and received entities immediately.
 *
 * @param <RECV_IN>
 * @param <RECV_OUT>
 * @param <PUSH_IN>
 * @param <PUSH_OUT>
 */
public abstract class AAsyncTransformer<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT>
      extends AAsyncComponent<RECV_OUT, PUSH_OUT>
      implements IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> {

   /**
    * Subclasses must override this method to implement the transformation
    * applied to pushed data.
    *
    * @param entity
    * @return the transformed data
    *
    */
   public abstract PUSH_OUT transformPush(PUSH_IN entity);

   /**
    * Subclasses must override this method to implement the transformation
    * applied to received data.
    *
    * @param entity
    * @return the transformed data
    */
   public abstract RECV_OUT transformReceive(RECV_IN entity);

   @Override
   public final void push(PUSH_IN entity) throws IOException, TimeoutException {
      // The transform and the hand-off run on the caller's thread, and IOException or
      // TimeoutException from the next component reaches the caller.
      final PUSH_OUT out = transformPush(entity);
      this.handler.pushToNext(out);
   }

   @Override
   public final void receive(RECV_IN entity) {
      final RECV_OUT out = transformReceive(entity);
      // Received entities travel back toward the previous component, opposite to pushes.
      this.handler.pushToPrevious(out);
   }

   @Override
   public final void activate(Configuration config) {
      // no action necessary
   }

   @Override
   public final void activeStateChanged() {
      // no action necessary
   }

   @Override
   public final State getState() {
      // Always ACTIVE, since a transformer holds no state. The final no-op lifecycle methods leave
      // subclasses just the two transforms.
      return State.ACTIVE;
   }

   @Override
   public final void deactivate() {
      // no action necessary
   }

}
