package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ExceptionHandlingTest {
	
	/** A faucet, three tubes, a {@link BrokenTestTube} at index 3 and a sink. */
	static AsyncTestPipeline<String, String> createBrokenPipeline() {
		return createBrokenPipeline(new TestFaucet<>(), new AsyncTestSink<>());
	}
	
	static AsyncTestPipeline<String, String> createBrokenPipeline(final TestFaucet<String, String> faucet, final AsyncTestSink<String, String> sink) {
		final List<IAsyncTube<?, ?, ?, ?>> tubes = Arrays.asList(new AsyncTestTube<String, String>(), new AsyncTestTube<String, String>(),
				new AsyncTestTube<String, String>(), new BrokenTestTube<String, String>());
		return new AsyncTestPipeline<>(faucet, tubes, sink);
	}
	
	@Test
	public void testFailingPush() throws Exception {
		final TestFaucet<String, String> faucet = new TestFaucet<>();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final AsyncTestPipeline<String, String> pipe = createBrokenPipeline(faucet, sink);
		pipe.activate(ConfigurationBuilder.withoutModel().compile());
		final TestListener listener = new TestListener();
		pipe.addListener(listener);
		
		((BrokenTestTube<?, ?>) pipe.getTube(3)).setBroken(true);
		try {
			faucet.push("lost");
			Assert.fail("Push should fail.");
		} catch (final IOException ex) {
			Assert.assertEquals("Failing in push()", ex.getCause().getMessage());
		}
		final TestListener.Event e = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, e.type);
		Assert.assertEquals("Failing in push()", ((Exception) e.payload).getMessage());
		Assert.assertNull(sink.gotPush());
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		
		((BrokenTestTube<?, ?>) pipe.getTube(3)).setBroken(false);
		pipe.deactivate();
	}
}
