/*
 * Unit tests for a component container set at the end of a two-container chain, checking its state
 * reporting, lifecycle, neighbour links, exception routing and active-state notifications. Most
 * tests build a fresh chain through createSingleContainer, whose default exception handler fails
 * the test, so any exception routed to it counts as a failure. Tests change the wrapped
 * TestComponent's activity directly and then read the container's view of it.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Assert;
import org.junit.Test;

public class ComponentContainerTest {
    /**
     * Uses the failing handler, so a test built on this passes only if no exception reaches the
     * containers' handler.
     */
    private static final TestComponentContainer<String, String, String, String> createSingleContainer() {
        return createSingleContainer(ComponentContainerTest::exceptionHandle);
    }

    private static final TestComponentContainer<String, String, String, String> createSingleContainer(
            final IExceptionHandler exceptionHandler) {
        // The scheduler always gets the failing handler, even when the caller passes its own
        // handler for the containers.
        final TestScheduler scheduler = new TestScheduler(ComponentContainerTest::exceptionHandle);
        // Passing null as the next container makes this one the last in the chain, which testNext
        // and testIsNextActive rely on.
        final TestComponentContainer<String, String, String, String> next = new TestComponentContainer<>(scheduler,
            new TestComponent<String, String>(), null, exceptionHandler);
        // links itself as the previous container of next
        new PreviousTestComponentContainer<>(
            scheduler, new TestComponent<String, String>(), next, exceptionHandler);
        return next;
    }

    @Test
    public void testAComponentContainer() {
        createSingleContainer();
    }

    @Test(expected = IllegalStateException.class)
    public void testNotifyActiveStateChangedException() {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        container.notifyActiveStateChanged();
    }

    @Test
    public void testNotifyActiveStateChanged() throws IOException, TimeoutException {
        final TestComponentContainer<String, String, String, String> container = createSingleContainer();
        // Activation comes before notifying, unlike the previous test; the second notification
        // follows a switch of the component to inactive and must not raise any exception.
        container.activate(ConfigurationBuilder.withoutModel().compile());
        container.notifyActiveStateChanged();
        final TestComponent<String, String> component = container.getComponent();
        component.setActive(false);
        container.notifyActiveStateChanged();
    }

    /** The first container of a chain has no previous one to pass a change on to. */
    @Test
    public void testNotifyActiveStateChangedWithoutPrevious() throws IOException, TimeoutException {
        final TestComponentContainer<String, String, String, String> first = new TestComponentContainer<>(
            new TestScheduler(ComponentContainerTest::exceptionHandle), new TestComponent<String, String>(), null,
            ComponentContainerTest::exceptionHandle);
        first.activate(ConfigurationBuilder.withoutModel().compile());
        // Afterwards the component must have received activeStateChanged while the container's
        // update flag stays false.
        first.getComponent().setActive(false, true);
        Assert.assertTrue(first.getComponent().gotActiveStateChanged());
        Assert.assertFalse(first.getUpdateLastIsActive());
    }

    @Test
    public void testIsNextActive() {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        // With no next container the next state is expected to be null rather than any State
        // value.
        Assert.assertEquals(null, container.getNextState());
    }

    @Test
    public void testGetScheduler() {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        Assert.assertNotNull(container.getScheduler());
    }

    @Test
    public void testExceptionEncountered() {
        final AtomicBoolean b = new AtomicBoolean(false);
        // This handler replaces the failing one for the containers only; setting the flag shows
        // that exceptionEncountered forwards to it.
        TestComponentContainer<String, String, String, String> container = createSingleContainer((e) -> {
            b.set(true);
        });
        container.exceptionEncountered(new Exception());
        Assert.assertTrue(b.get());
    }

    @Test
    public void testPrevious() {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        // createSingleContainer links a PreviousTestComponentContainer in front, so previous is
        // set while next is absent.
        Assert.assertNotNull(container.previous());
        Assert.assertTrue(container.hasPrevious());
    }

    @Test
    public void testNext() {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        Assert.assertNull(container.next());
        Assert.assertFalse(container.hasNext());
    }

    @Test
    public void testIsHandlerActive() throws IOException, TimeoutException {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();

        // Handler activity follows activate and deactivate; a second activate keeps it true rather
        // than toggling it.
        Assert.assertFalse(container.isHandlerActive());
        container.activate(ConfigurationBuilder.withoutModel().compile());
        Assert.assertTrue(container.isHandlerActive());
        container.activate(ConfigurationBuilder.withoutModel().compile());
        Assert.assertTrue(container.isHandlerActive());
        container.deactivate();
        Assert.assertFalse(container.isHandlerActive());
    }

    @Test
    public void testIsActive() throws IOException, TimeoutException {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();

        // Trace: a new container reads DEACTIVATED, activate gives ACTIVE, an inactive component
        // gives INACTIVE, reactivating it gives ACTIVE, and deactivate gives DEACTIVATED.
        Assert.assertEquals(State.DEACTIVATED, container.getState());
        container.activate(ConfigurationBuilder.withoutModel().compile());
        Assert.assertEquals(State.ACTIVE, container.getState());
        container.getComponent().setActive(false);
        Assert.assertEquals(State.INACTIVE, container.getState());
        container.getComponent().setActive(true);
        Assert.assertEquals(State.ACTIVE, container.getState());

        container.deactivate();
        Assert.assertEquals(State.DEACTIVATED, container.getState());

    }

    @Test
    public void testDeActivate() throws IOException, TimeoutException {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();

        Assert.assertEquals(State.DEACTIVATED, container.getState());
        container.activate(ConfigurationBuilder.withoutModel().compile());
        Assert.assertEquals(State.ACTIVE, container.getState());
        // Activating an already active container is expected to leave it ACTIVE rather than fail
        // or toggle.
        container.activate(ConfigurationBuilder.withoutModel().compile());
        Assert.assertEquals(State.ACTIVE, container.getState());

        container.deactivate();
        Assert.assertEquals(State.DEACTIVATED, container.getState());
    }

    @Test
    public void testUpdateLastIsActive() throws IOException, TimeoutException {
        TestComponentContainer<String, String, String, String> container = createSingleContainer();
        container.activate(ConfigurationBuilder.withoutModel().compile());
        // The flag is false right after activation, turns true once the component changes activity
        // with a second argument of false, stays true after switching back, and is cleared by
        // deactivate.
        Assert.assertFalse(container.getUpdateLastIsActive());
        container.getComponent().setActive(false, false);
        Assert.assertTrue(container.getUpdateLastIsActive());
        container.getComponent().setActive(true, false);
        Assert.assertTrue(container.getUpdateLastIsActive());

        container.deactivate();
        Assert.assertFalse(container.getUpdateLastIsActive());
    }

    /**
     * Default handler for the containers and the scheduler: any exception that reaches it fails
     * the test.
     */
    private static void exceptionHandle(final Exception e) {
        Assert.fail("Exception should not happen.");
    }
}
