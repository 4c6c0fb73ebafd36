/*
 * Checks that a PingBridge aimed at the loopback address lets the pipeline become ACTIVE, and that
 * entities then pass through it both ways: a push from the faucet down to the sink, and an entity
 * received by the sink up to the faucet.
 */
package cc.pritanix.pipeio.async.sink.tcp;

import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;
import cc.pritanix.pipeio.impl.AsyncTestSink;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;
import cc.pritanix.pipeio.impl.TestListener;

import java.net.InetAddress;

import org.junit.Assert;
import org.junit.Test;

public class PingBridgeTest {

	@Test
	public void testBridgeActiveWhileAddressAnswers() throws Exception {
		final TestFaucet<String, String> faucet = new TestFaucet<>();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final IPipeline<String, String> pipeline = Flow.from(faucet)
				.through(new PingBridge<String, String>(InetAddress.getLoopbackAddress(), 100, 1000)).into(sink).compile();
		final TestListener listener = new TestListener();
		pipeline.addListener(listener);

		pipeline.activate(ConfigurationBuilder.withoutModel().compile());
		// Activation is awaited through the STATE_CHANGED event, because the bridge may become
		// ACTIVE only after activate has returned.
		Assert.assertTrue(listener.awaitEvent(IListener.EventType.STATE_CHANGED, State.ACTIVE));

		faucet.push("down");
		Assert.assertEquals("down", sink.gotPush());
		// The sink hands the entity up as if it had received it, and the faucet must get the same
		// entity.
		sink.receive("up");
		Assert.assertEquals("up", faucet.pollReceived());
		pipeline.deactivate();
	}
}
