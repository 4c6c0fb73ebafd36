/*
 * Records every event passed to handleEvent, in arrival order, so tests can take them one at a
 * time with pollEvent, which waits up to one second and returns null if none arrives.
 */
package cc.pritanix.pipeio.core.impl;

import cc.pritanix.pipeio.core.IListener;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class TestListener implements IListener {

  public static final class Event {
    public final EventType type;
    public final Object    payload;

    private Event(final EventType type, final Object payload) {
      this.type = type;
      this.payload = payload;
    }

    @Override
    public String toString() {
      return this.type + ":" + this.payload;
    }
  }

  private final LinkedBlockingDeque<Event> events = new LinkedBlockingDeque<>();

  @Override
  public void handleEvent(final EventType type, final Object payload) {
    this.events.add(new Event(type, payload));
  }

  public Event pollEvent() {
    try {
      return this.events.poll(1000, TimeUnit.MILLISECONDS);
    } catch (final InterruptedException e) {
      // Interruption is rethrown unchecked, so callers need not declare InterruptedException.
      throw new RuntimeException(e);
    }
  }
}
