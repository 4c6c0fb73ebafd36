/*
 * Tests tubes that sit between a TestFaucet and an AsyncTestSink. One test uses an asynchronous
 * signal, which hands the faucet either the sink's answer or the timeout text. The other uses a
 * transformer that changes entities on the way down and on the way back up. Each test builds its
 * flow from the shared faucet and sink fields and activates it with a configuration that has no
 * model.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.AAsyncTransformer;
import cc.pritanix.pipeio.IAsyncSignal;
import cc.pritanix.pipeio.config.ConfigurationBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Assert;
import org.junit.Test;

/** Signals and transformers in a pipeline of a {@link TestFaucet}, one tube and an {@link AsyncTestSink}. */
public class AsyncTubesTest {
	private final TestFaucet<String, String>	faucet	= new TestFaucet<>();
	private final AsyncTestSink<String, String>	sink	= new AsyncTestSink<>();
	
	@Test
	public void testSignalAnsweredOrTimedOut() throws Exception {
		// a tube that waits for an answer to each push and passes it up
		final AsyncTestTube<String, String> asking = new AsyncTestTube<String, String>() {
			private IAsyncSignal<String>	answer;
			
			@Override
			public void push(final String entity) throws IOException, TimeoutException {
				// The signal is created on the first push and kept in the field, because receive
				// sends the answer through that same object.
				if (this.answer == null) {this.answer = this.getHandler().createSignal();}
				// The callback is registered before super.push forwards the entity, so an answer
				// arriving from below is routed back toward the faucet. If 300 ms pass without
				// one, the text "timed out" goes there instead.
				this.answer.await(value -> this.getHandler().pushToPrevious(value), "timed out", 300, TimeUnit.MILLISECONDS);
				super.push(entity);
			}
			
			@Override
			public void receive(final String entity) {
				this.answer.send(entity);
			}
		};
		Flow.from(this.faucet).through(asking).into(this.sink).compile().activate(ConfigurationBuilder.withoutModel().compile());
		
		this.faucet.push("question");
		this.sink.receive("answer");
		Assert.assertEquals("answer", this.faucet.pollReceived());
		
		// Nothing answers this push, so the faucet is expected to get the timeout text rather than
		// an answer.
		this.faucet.push("unanswered");
		Assert.assertEquals("timed out", this.faucet.pollReceived());
	}
	
	@Test
	public void testTransformerBothWays() throws Exception {
		final AAsyncTransformer<String, String, String, String> transformer = new AAsyncTransformer<String, String, String, String>() {
			@Override
			public String transformPush(final String entity) {
				return entity.toUpperCase();
			}
			
			@Override
			public String transformReceive(final String entity) {
				return entity.toLowerCase();
			}
		};
		Flow.from(this.faucet).through(transformer).into(this.sink).compile().activate(ConfigurationBuilder.withoutModel().compile());
		
		this.faucet.push("Down");
		Assert.assertEquals("DOWN", this.sink.gotPush());
		this.sink.receive("UP");
		Assert.assertEquals("up", this.faucet.pollReceived());
	}
}
