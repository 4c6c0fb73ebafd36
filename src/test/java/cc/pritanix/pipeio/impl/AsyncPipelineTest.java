/*
 * Tests an asynchronous pipeline made of a faucet, three test tubes and a test sink. Entities
 * pushed by the faucet must pass every tube and reach the sink, and entities received by the sink
 * must reach the faucet; each direction raises a listener event. Pushes are refused with
 * IOException whenever the pipeline is not active. The pipeline can also be deactivated twice and
 * then activated again.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AsyncPipelineTest {
	
	/** A faucet, three tubes and a sink. */
	static AsyncTestPipeline<String, String> createChainPipeline() {
		return createChainPipeline(new TestFaucet<>(), new AsyncTestSink<>());
	}
	
	static AsyncTestPipeline<String, String> createChainPipeline(final TestFaucet<String, String> faucet, final AsyncTestSink<String, String> sink) {
		// Three separate instances, so none of them is dropped by the LinkedHashSet that
		// AsyncTestPipeline builds from the list.
		final List<IAsyncTube<?, ?, ?, ?>> tubes = Arrays.asList(new AsyncTestTube<String, String>(), new AsyncTestTube<String, String>(), new AsyncTestTube<String, String>());
		return new AsyncTestPipeline<>(faucet, tubes, sink);
	}
	
	/**
	 * Built once without a model and reused for every activation.
	 */
	private static final Configuration CONFIG = ConfigurationBuilder.withoutModel().compile();
	
	@Test
	public void testPushAndReceive() throws Exception {
		final TestFaucet<String, String> faucet = new TestFaucet<>();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final AsyncTestPipeline<String, String> pipe = createChainPipeline(faucet, sink);
		final TestListener listener = new TestListener();
		pipe.addListener(listener);
		pipe.activate(CONFIG);
		// Activation raises a STATE_CHANGED event first; it is taken here so that the next poll
		// sees the data event.
		Assert.assertEquals(IListener.EventType.STATE_CHANGED, listener.pollEvent().type);
		
		// down through every tube into the sink
		faucet.push("down");
		Assert.assertEquals("down", sink.gotPush());
		Assert.assertEquals("down", ((AsyncTestTube<?, ?>) pipe.getTube(1)).gotPush());
		TestListener.Event e = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.DATA_SEND, e.type);
		Assert.assertEquals("down", e.payload);
		
		// up from the sink's thread to the faucet
		sink.receive("up");
		Assert.assertEquals("up", faucet.pollReceived());
		Assert.assertEquals("up", ((AsyncTestTube<?, ?>) pipe.getTube(1)).gotRecv());
		e = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.DATA_RECEIVED, e.type);
		Assert.assertEquals("up", e.payload);
		
		pipe.deactivate();
	}
	
	@Test
	public void testPushRefusedUnlessActive() throws Exception {
		final TestFaucet<String, String> faucet = new TestFaucet<>();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final AsyncTestPipeline<String, String> pipe = createChainPipeline(faucet, sink);
		assertRefused(faucet);
		
		pipe.activate(CONFIG);
		((AsyncTestTube<?, ?>) pipe.getTube(2)).setActive(false);
		Assert.assertEquals(State.INACTIVE, pipe.getState());
		assertRefused(faucet);
		
		pipe.deactivate();
		Assert.assertEquals(State.DEACTIVATED, pipe.getState());
		assertRefused(faucet);
		// deactivated twice; a component's change reported after deactivation is ignored
		pipe.deactivate();
		((AsyncTestTube<?, ?>) pipe.getTube(2)).setActive(true);
		// Nothing reached the sink: not the refused pushes, and not the change reported after
		// deactivation.
		Assert.assertNull(sink.gotPush());
		
		// activated again
		pipe.activate(CONFIG);
		// Tube 2 was set active again, so a fresh activation after the double deactivation reaches
		// ACTIVE.
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		faucet.push("again");
		Assert.assertEquals("again", sink.gotPush());
		pipe.deactivate();
	}
	
	/**
	 * Passes only when push throws IOException; any other exception propagates and fails the test.
	 */
	private static void assertRefused(final TestFaucet<String, String> faucet) throws Exception {
		try {
			faucet.push("refused");
			Assert.fail("Push should be refused.");
		} catch (final IOException ex) {
			// expected
		}
	}
}
