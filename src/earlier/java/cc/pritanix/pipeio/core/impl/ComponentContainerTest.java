/*
 * JUnit tests for the component container's lifecycle: how state follows activate, deactivate and
 * the component's own active flag, handler activation, links to the previous and next containers,
 * and routing of exceptions to the configured handler. Each test builds a fresh container through
 * createSingleContainer, so no state is shared between tests.
 */
package cc.pritanix.pipeio.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cc.pritanix.pipeio.core.IExceptionHandler;
import cc.pritanix.pipeio.core.State;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ComponentContainerTest {

  /**
   * Create a single TestComponentContainer holding a TestComponent, with a
   * PreviousTestComponentContainer before it and no next container.
   *
   * @return the created container
   */
  private static final TestComponentContainer<String, String, String, String> createSingleContainer() {

    // The default handler fails the test on any exception, so every test using it also asserts
    // that nothing is reported to the handler.
    return ComponentContainerTest.createSingleContainer(ComponentContainerTest::exceptionHandle);
  }

  private static final TestComponentContainer<String, String, String, String> createSingleContainer(
      final IExceptionHandler exceptionHandler) {

    // The scheduler always gets the failing handler, even when a custom handler is passed; only
    // the containers' handler changes.
    final TestScheduler scheduler = new TestScheduler(ComponentContainerTest::exceptionHandle);

    // A null next makes the tested container the last in the chain, which testNext and
    // testIsNextActive depend on.
    final TestComponentContainer<String, String, String, String> next = new TestComponentContainer<>(
        scheduler, new TestComponent<>(), null, exceptionHandler);

    // The previous container is built with the tested one as its successor and is not kept;
    // testPrevious relies on this construction giving the tested container a non-null previous.
    new PreviousTestComponentContainer<>(scheduler, new TestComponent<>(), next, exceptionHandler);
    return next;
  }

  @Test
  public void testAComponentContainer() {
    // Does the constructor work?
    ComponentContainerTest.createSingleContainer();
  }

  @Test(expected = IllegalStateException.class)
  public void testNotifyActiveStateChangedException() {
    // Check if a IllegalStateException is raised
    // when calling notifyActiveStateChanged before activate

    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    // Called while the container is still deactivated, which must raise IllegalStateException.
    container.notifyActiveStateChanged();
  }

  @Test
  public void testNotifyActiveStateChanged() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    // Activation must come first; then one notification is sent with the component active and one
    // with it inactive, and neither may reach the failing handler.
    container.activate();
    container.notifyActiveStateChanged();
    container.getComponent().setActive(false);
    container.notifyActiveStateChanged();
  }

  @Test
  public void testIsNextActive() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    // With no next container there is no next state, so null is returned rather than a State.
    assertEquals(null, container.getNextState());
  }

  @Test
  public void testGetScheduler() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    assertNotNull(container.getScheduler());
  }

  @Test
  public void testExceptionEncountered() {
    final AtomicBoolean b = new AtomicBoolean(false);

    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer(e -> b.set(true));

    // The handler given at construction sets the flag, so the assertion shows the exception was
    // forwarded to it.
    container.exceptionEncountered(new Exception());

    assertTrue(b.get());
  }

  @Test
  public void testPrevious() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    assertNotNull(container.previous());
    assertTrue(container.hasPrevious());
  }

  @Test
  public void testNext() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    assertNull(container.next());
    assertFalse(container.hasNext());
  }

  @Test
  public void testIsHandlerActive() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    assertFalse(container.isHandlerActive());
    container.activate();
    assertTrue(container.isHandlerActive());
    // A second activate leaves the handler active, and deactivate turns it off again.
    container.activate();
    assertTrue(container.isHandlerActive());
    container.deactivate();
    assertFalse(container.isHandlerActive());
  }

  @Test
  public void testIsActive() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    // State starts DEACTIVATED; after activate the component's flag selects ACTIVE or INACTIVE,
    // and deactivate gives DEACTIVATED whatever that flag is.
    assertEquals(State.DEACTIVATED, container.getState());
    container.activate();
    assertEquals(State.ACTIVE, container.getState());
    container.getComponent().setActive(false);
    assertEquals(State.INACTIVE, container.getState());
    container.getComponent().setActive(true);
    assertEquals(State.ACTIVE, container.getState());
    container.deactivate();
    assertEquals(State.DEACTIVATED, container.getState());

  }

  @Test
  public void testDeActivate() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();

    assertEquals(State.DEACTIVATED, container.getState());
    container.activate();
    assertEquals(State.ACTIVE, container.getState());
    container.activate();
    assertEquals(State.ACTIVE, container.getState());
    container.deactivate();
    assertEquals(State.DEACTIVATED, container.getState());
  }

  @Test
  public void testUpdateLastIsActive() {
    final TestComponentContainer<String, String, String, String> container = ComponentContainerTest
        .createSingleContainer();
    container.activate();
    // The flag is false right after activate, becomes true once the component changes its active
    // state, stays true on the next change, and is false again after deactivate.
    assertFalse(container.getUpdateLastIsActive());
    container.getComponent().setActive(false, false);
    assertTrue(container.getUpdateLastIsActive());
    container.getComponent().setActive(true, false);
    assertTrue(container.getUpdateLastIsActive());
    container.deactivate();
    assertFalse(container.getUpdateLastIsActive());
  }

  private static void exceptionHandle(final Exception e) {
    // Any exception reported to the default handler fails the test.
    fail("Exception should not happen.");
  }

}
