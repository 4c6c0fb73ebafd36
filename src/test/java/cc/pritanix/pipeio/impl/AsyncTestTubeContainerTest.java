/*
 * Unit tests for a tube container wrapping an AsyncTestTube, whose next stage is a sink container,
 * all on one scheduler. JUnit builds fresh fields for each test, so every test starts with a
 * deactivated container; the tests check that pushes and receipts reach the wrapped tube and that
 * the accessors report the right scheduler, component, state and neighbours.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.State;

import org.junit.Assert;
import org.junit.Test;

public class AsyncTestTubeContainerTest {
	/**
	 * isMe is overridden to answer true on every call, and scheduler exceptions go to
	 * handleException, which fails the test.
	 */
	private final Scheduler scheduler = new Scheduler("Test", "Test", AsyncTestTubeContainerTest::handleException) {
		@Override
		public boolean isMe() {
			return true;
		};
	};
	private final AsyncTestTube<Object, Object> asyncTestTube = new AsyncTestTube<>();
	/**
	 * The sink container is passed as the tube container's next stage, so hasContainerNext is true
	 * while hasContainerPrevious stays false.
	 */
	private final AsyncSinkContainer<Object, Object> asyncSinkContainer = new AsyncSinkContainer<>(this.scheduler, new AsyncTestSink<>(), AsyncTestTubeContainerTest::handleException);
	private final AsyncTestTubeContainer<Object, Object, Object, Object> handler = new AsyncTestTubeContainer<>(this.scheduler, this.asyncTestTube, this.asyncSinkContainer, AsyncTestTubeContainerTest::handleException);
	
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#pushIn(java.lang.Object)}.
	 * 
	 */
	@Test
	public final void testPushIn() throws Exception {
		final Object toPush = new Object();
		
		// Activation comes before the push here, whereas testReceiveIn sends into a container left
		// deactivated.
		this.handler.activateContainer();
		this.handler.pushIn(toPush);
		Assert.assertTrue(toPush == this.asyncTestTube.gotPush());
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#receiveIn(java.lang.Object)}.
	 */
	@Test
	public final void testReceiveIn() {
		final Object toRecv = new Object();
		
		this.handler.receiveIn(toRecv);
		Assert.assertTrue(toRecv == this.asyncTestTube.gotRecv());
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#component()}.
	 */
	@Test
	public final void testTubeHandler() {
		Assert.assertTrue(this.handler.component() == this.asyncTestTube);
		Assert.assertTrue(this.handler.getScheduler() != null);
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#getScheduler}.
	 */
	@Test
	public final void testGetScheduler() {
		Assert.assertTrue(this.handler.getScheduler() != null);
		Assert.assertTrue(this.handler.getScheduler() == this.scheduler);
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#getContainerState}.
	 */
	@Test
	public final void testIsActive() {
		Assert.assertEquals(State.DEACTIVATED, this.handler.getContainerState());
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#hasContainerPrevious}.
	 */
	@Test
	public final void testHasPrevious() {
		Assert.assertFalse(this.handler.hasContainerPrevious());
	}
	
	/**
	 * Test method for {@link AsyncTestTubeContainer#hasContainerNext}.
	 */
	@Test
	public final void testHasNext() {
		Assert.assertTrue(this.handler.hasContainerNext());
	}
	
	/**
	 * Prints the stack trace and then fails the running test with the exception's message, so any
	 * error passed to a handler shows up as a test failure.
	 */
	private static final void handleException(final Exception ex) {
		ex.printStackTrace();
		Assert.fail(ex.getMessage());
	}
}
