/*
 * Tests that a pipeline reports events to its listeners. One test takes a chained pipeline through
 * activation, its last tube going inactive and active again, and deactivation, expecting exactly
 * one STATE_CHANGED event per real change and none for repeats. The other breaks a tube so
 * activation fails and expects an EXCEPTION_OCCURRED event carrying the RuntimeException.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class EventTest {
	
	@Test
	public void testStateChangedEvent() throws Exception {
		final AsyncTestPipeline<String, String> pipe = AsyncPipelineTest.createChainPipeline();
		final TestListener listener = new TestListener();
		pipe.addListener(listener);

		// test pipeline listener
		Assert.assertEquals(State.DEACTIVATED, pipe.getState());
		Assert.assertNull(listener.pollEvent());
		pipe.activate(ConfigurationBuilder.withoutModel().compile());
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		TestListener.Event e = listener.pollEvent();
		testEvent(IListener.EventType.STATE_CHANGED, State.ACTIVE, e);

		// test tube listener
		final AsyncTestTube<?,?> tube = (AsyncTestTube<?, ?>) pipe.getTubes().get(pipe.getTubes().size()-1);

		// 1. deactivate
		tube.setActive(false);
		// One inactive tube turns the whole pipeline INACTIVE, not DEACTIVATED.
		Assert.assertEquals(State.INACTIVE, pipe.getState());
		e = listener.pollEvent();
		testEvent(IListener.EventType.STATE_CHANGED, State.INACTIVE, e);
		
		// 2. repeat
		tube.setActive(false);
		Assert.assertEquals(State.INACTIVE, pipe.getState());
		e = listener.pollEvent();
		// Setting the same flag again is not a change, so no event is queued.
		Assert.assertNull(e);
		
		// 3. activate
		tube.setActive(true);
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		e = listener.pollEvent();
		testEvent(IListener.EventType.STATE_CHANGED, State.ACTIVE, e);
		
		// 4. repeat
		tube.setActive(true);
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		e = listener.pollEvent();
		Assert.assertNull(e);
		
		// test deactivation
		pipe.deactivate();
		Assert.assertEquals(State.DEACTIVATED, pipe.getState());
		e = listener.pollEvent();
		testEvent(IListener.EventType.STATE_CHANGED, State.DEACTIVATED, e);
		// Deactivation must emit one event only; this second poll proves nothing else was queued.
		e = listener.pollEvent();
		Assert.assertNull(e);
	}
	
	/**
	 * Fails unless an event was polled and both its type and payload match; for STATE_CHANGED the
	 * payload is the new State.
	 */
	private static final void testEvent(final IListener.EventType type, final Object payload, final TestListener.Event e) {
		Assert.assertNotNull(e);
		Assert.assertEquals(type, e.type);
		Assert.assertEquals(payload, e.payload);
	}
	
	@Test
	public void exceptionEventTest() {
		final AsyncTestPipeline<String, String> pipe = ExceptionHandlingTest.createBrokenPipeline();
		// The cast shows that index 3 of the broken pipeline holds the BrokenTestTube.
		final BrokenTestTube<?,?> broken = (BrokenTestTube<?, ?>) pipe.getTube(3);
		
		broken.setBroken(true);
		final TestListener listener = new TestListener();
		pipe.addListener(listener);
		// An IOException from activation is tolerated, since this test checks the event, not the
		// outcome.
		try {
			pipe.activate(ConfigurationBuilder.withoutModel().compile());
		} catch (final IOException  ex) {
			// ok
		}
		final TestListener.Event e = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, e.type);
		Assert.assertEquals(RuntimeException.class, e.payload.getClass());

	}
}
