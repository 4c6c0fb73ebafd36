/*
 * Checks that a ReconnectBridge between a faucet and a sink brings the pipeline back to ACTIVE on
 * its own after the sink reports itself inactive, and that pushes reach the sink again afterwards.
 */
package cc.pritanix.pipeio.async.lib;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.impl.AsyncTestSink;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;
import cc.pritanix.pipeio.impl.TestListener;

import org.junit.Assert;
import org.junit.Test;

public class ReconnectBridgeTest {

	@Test
	public void testReactivatesInactiveSink() throws Exception {
		final TestFaucet<String, String> faucet = new TestFaucet<>();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final IPipeline<String, String> pipeline = Flow.from(faucet).through(new ReconnectBridge<String, String>(100)).into(sink).compile();
		final TestListener listener = new TestListener();
		pipeline.addListener(listener);
		pipeline.activate(ConfigurationBuilder.withoutModel().compile());

		sink.setActive(false);
		Assert.assertTrue(listener.awaitEvent(IListener.EventType.STATE_CHANGED, State.INACTIVE));
		// The pipeline does not return to ACTIVE at once, so the state is checked every 100 ms for
		// up to 100 rounds, about 10 s, before the assertion.
		for (int i = 0; i < 100 && pipeline.getState() != State.ACTIVE; i++) {
			Thread.sleep(100);
		}
		Assert.assertEquals(State.ACTIVE, pipeline.getState());

		faucet.push("again");
		Assert.assertEquals("again", sink.gotPush());
		pipeline.deactivate();
	}
}
