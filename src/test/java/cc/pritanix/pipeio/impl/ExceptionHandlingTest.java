/*
 * Tests how a pipeline reports and recovers from failing components. The cases are a tube that
 * throws in push, a sink whose first activation fails either by throwing or by reporting to its
 * handler, and a sink whose connect and disconnect both throw. Each case checks the exception the
 * caller sees, the EXCEPTION_OCCURRED event a TestListener records, and the state afterwards. The
 * pipeline stays ACTIVE after a failed push but is DEACTIVATED after a failed activation, and a
 * later activate opens it normally.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.Configuration;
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
	
	/**
	 * The broken tube is the fourth tube, so getTube(3) finds it. The faucet and sink are passed
	 * in so a test can push into one and inspect the other.
	 */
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
		// The tube's failure reaches the caller of push wrapped in an IOException, whose cause
		// carries the tube's own message.
		try {
			faucet.push("lost");
			Assert.fail("Push should fail.");
		} catch (final IOException ex) {
			Assert.assertEquals("Failing in push()", ex.getCause().getMessage());
		}
		final TestListener.Event e = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, e.type);
		Assert.assertEquals("Failing in push()", ((Exception) e.payload).getMessage());
		// The failed push never reaches the sink, yet the pipeline is expected to remain active.
		Assert.assertNull(sink.gotPush());
		Assert.assertEquals(State.ACTIVE, pipe.getState());
		
		((BrokenTestTube<?, ?>) pipe.getTube(3)).setBroken(false);
		pipe.deactivate();
	}
	
	/** A sink that fails its first activation, by throwing or only by reporting it, opens on the second. */
	@Test
	public void testActivateAgainAfterFailedActivation() throws Exception {
		// Runs the same scenario twice: once with a sink that throws from activate, once with one
		// that only reports the failure to its handler.
		for (final boolean throwing : new boolean[] { true, false }) {
			final TestFaucet<String, String> faucet = new TestFaucet<>();
			final AsyncTestSink<String, String> sink = new AsyncTestSink<String, String>() {
				// True only until the first activate call, so the second call goes on to the
				// normal activation.
				private boolean unplugged = true;
				
				@Override
				public void activate(final Configuration config) {
					if (this.unplugged) {
						this.unplugged = false;
						if (throwing) {throw new IllegalStateException("unplugged");}
						getHandler().exceptionEncountered(new IOException("unplugged"));
						return;
					}
					super.activate(config);
				}
			};
			final IPipeline<String, String> pipeline = Flow.from(faucet).through(new AsyncTestTube<String, String>()).into(sink).compile();
			final TestListener listener = new TestListener();
			pipeline.addListener(listener);
			// Only the throwing variant makes activate throw; a reported failure lets the call
			// return. Both variants are expected to yield one EXCEPTION_OCCURRED event and leave
			// the pipeline DEACTIVATED.
			try {
				pipeline.activate(ConfigurationBuilder.withoutModel().compile());
				Assert.assertFalse("Only a throwing sink fails the call.", throwing);
			} catch (final IOException ex) {
				Assert.assertTrue(throwing);
			}
			Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, listener.pollEvent().type);
			Assert.assertEquals(State.DEACTIVATED, pipeline.getState());
			
			// The flag is now cleared, so this activation reaches super.activate, the pipeline
			// turns ACTIVE and a push arrives at the sink.
			pipeline.activate(ConfigurationBuilder.withoutModel().compile());
			Assert.assertEquals(State.ACTIVE, pipeline.getState());
			faucet.push("opened");
			Assert.assertEquals("opened", sink.gotPush());
			pipeline.deactivate();
		}
	}
	
	/** A sink whose connect fails and whose disconnect throws as well: the connect error is reported, the sink is deactivated. */
	@Test
	public void testDisconnectThrowsAfterFailedConnect() throws Exception {
		// isConnected reports false, so activation goes on to connect, which fails; the test then
		// expects disconnect to be tried as well.
		final AAsyncSink<String, String> sink = new AAsyncSink<String, String>() {
			@Override
			protected boolean isConnected() {
				return false;
			}
			
			@Override
			protected void connect(final Configuration config) throws IOException {
				throw new IOException("unplugged");
			}
			
			@Override
			protected void disconnect() {
				throw new IllegalStateException("stuck");
			}
			
			@Override
			public void push(final String entity) {}
		};
		final IPipeline<String, String> pipeline = Flow.from(new TestFaucet<String, String>()).into(sink).compile();
		try {
			pipeline.activate(ConfigurationBuilder.forModel(pipeline.getConfigurationModel()).compile());
			Assert.fail("The connect should fail.");
		} catch (final IOException ex) {
			// The connect error is the cause of the thrown IOException, and the disconnect error
			// is attached to that cause as suppressed, so neither is lost.
			Assert.assertEquals("unplugged", ex.getCause().getMessage());
			Assert.assertEquals("stuck", ex.getCause().getSuppressed()[0].getMessage());
		}
		// Although disconnect threw, the sink is still expected to end DEACTIVATED.
		Assert.assertEquals(State.DEACTIVATED, sink.getState());
	}
}
