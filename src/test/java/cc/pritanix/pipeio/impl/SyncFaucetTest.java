/*
 * Tests faucets that talk synchronously with the rest of a pipeline. Requester blocks in request
 * until a reply travels back up, or gets a TimeoutException when none comes. Answerer is asked by
 * data coming up from the sink, and its return value is sent back down. The cases cover a sink
 * that answers, a tube that answers while the push is still running, data that no request waits
 * for, and the answering faucet.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IComponentContainer;
import cc.pritanix.pipeio.IListener;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.ISyncPushFaucet;
import cc.pritanix.pipeio.ISyncPushFaucetContainer;
import cc.pritanix.pipeio.ISyncReceiveFaucet;
import cc.pritanix.pipeio.State;
import cc.pritanix.pipeio.config.AtProperties;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.util.concurrent.TimeoutException;

import org.junit.Assert;
import org.junit.Test;

public class SyncFaucetTest {

	/**
	 * Declares a configuration property "requests" whose default "1" appears in the compiled
	 * pipeline's configuration model.
	 */
	@AtProperties.Property(name = "requests", value = "1")
	static class Requester extends ATestComponent<String, String> implements ISyncPushFaucet<String, String> {
		private ISyncPushFaucetContainer<String, String>	container;

		@Override
		public void setup(final ISyncPushFaucetContainer<String, String> container) {
			this.container = container;
		}

		String request(final String question) throws Exception {
			// Blocks until the reply to this push comes back through the container; the tests
			// expect a TimeoutException when no reply arrives.
			return this.container.pushToNext(question);
		}
	}

	static class Answerer extends ATestComponent<String, String> implements ISyncReceiveFaucet<String, String> {
		@Override
		public void setup(final IComponentContainer<String, String> container) {
			// answers are returned
		}

		@Override
		public String receive(final String question) {
			return question + " answered";
		}
	}

	/** A sink that answers every push. */
	private static AsyncTestSink<String, String> echo() {
		return new AsyncTestSink<String, String>() {
			@Override
			public void push(final String entity) {
				// Answers from inside push by sending the entity back upward in upper case, so
				// "question" returns as "QUESTION".
				this.getHandler().pushToPrevious(entity.toUpperCase());
			}
		};
	}

	@Test
	public void testPushFaucetGetsReply() throws Exception {
		final Requester faucet = new Requester();
		final IPipeline<String, String> pipeline = Flow.from(faucet).into(echo()).compile();
		Assert.assertEquals("1", pipeline.getConfigurationModel().getProperty("requests").defaultValue());
		pipeline.activate(ConfigurationBuilder.withoutModel().compile());
		Assert.assertEquals(State.ACTIVE, pipeline.getState());

		Assert.assertEquals("QUESTION", faucet.request("question"));
		pipeline.deactivate();
	}

	/** A tube that answers at once, while the push still runs, as from a cache. */
	@Test(timeout = 8000)
	public void testPushFaucetGetsReplyDuringPush() throws Exception {
		final Requester faucet = new Requester();
		// The reply is sent before push returns, so the faucet must take an answer that arrives
		// while its own push is still under way. The test's 8000 ms limit turns a hang into a
		// failure.
		final AsyncTestTube<String, String> cache = new AsyncTestTube<String, String>() {
			@Override
			public void push(final String entity) {
				this.getHandler().pushToPrevious(entity + " cached");
			}
		};
		final IPipeline<String, String> pipeline = Flow.from(faucet).through(cache).into(new AsyncTestSink<String, String>()).compile();
		pipeline.activate(ConfigurationBuilder.withoutModel().compile());

		Assert.assertEquals("question cached", faucet.request("question"));
		pipeline.deactivate();
	}

	@Test
	public void testPushFaucetWithoutReply() throws Exception {
		final Requester faucet = new Requester();
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final IPipeline<String, String> pipeline = Flow.from(faucet).into(sink).compile();
		pipeline.activate(ConfigurationBuilder.withoutModel().compile());
		final TestListener listener = new TestListener();
		pipeline.addListener(listener);

		// data that nobody waits for
		sink.receive("unexpected");
		// Data arriving while no request waits is reported to listeners as an
		// IllegalStateException instead of being delivered.
		final TestListener.Event event = listener.pollEvent();
		Assert.assertEquals(IListener.EventType.EXCEPTION_OCCURRED, event.type);
		Assert.assertEquals(IllegalStateException.class, event.payload.getClass());

		try {
			// The sink records the push but never answers, so request is expected to time out.
			faucet.request("question");
			Assert.fail("No reply should time out.");
		} catch (final TimeoutException ex) {
			Assert.assertEquals("question", sink.gotPush());
		}
		pipeline.deactivate();
	}

	@Test
	public void testReceiveFaucetAnswers() throws Exception {
		final AsyncTestSink<String, String> sink = new AsyncTestSink<>();
		final IPipeline<String, String> pipeline = Flow.from(new Answerer()).into(sink).compile();
		final TestListener listener = new TestListener();
		pipeline.addListener(listener);
		pipeline.activate(ConfigurationBuilder.withoutModel().compile());

		sink.receive("question");
		// Waits for the DATA_SEND event before checking the sink, which holds the answer once it
		// has been sent.
		Assert.assertTrue(listener.awaitEvent(IListener.EventType.DATA_SEND, "question answered"));
		Assert.assertEquals("question answered", sink.gotPush());
		pipeline.deactivate();
	}
}
