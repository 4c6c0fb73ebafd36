/*
 * Collects a faucet, an ordered set of tubes and a sink, then builds an AsyncPipeline from them.
 * Each through returns a Flowing typed for the next slot, into fixes the sink, and Finishing
 * creates the pipeline with or without an id. All views share one Flow.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.IAsyncTube;
import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.ISyncPushFaucet;
import cc.pritanix.pipeio.ISyncReceiveFaucet;

import java.util.LinkedHashSet;

/**
 * Builds a pipeline: {@code Flow.from(faucet).through(tube)...into(sink).compile()}.
 */
public final class Flow<RECV, PUSH> {

	public static final <RECV, PUSH> Flowing<RECV, PUSH, RECV, PUSH> from(IAsyncFaucet<RECV, PUSH> faucet) {
		final Flow<RECV, PUSH> flow = new Flow<>(faucet);
		return new Flowing<>(flow);
	}

	/**
	 * Both kinds of sync faucet are wrapped in SyncFaucetContainerAdapter and then handled as
	 * async ones.
	 */
	public static final <RECV, PUSH> Flowing<RECV, PUSH, RECV, PUSH> from(ISyncPushFaucet<RECV, PUSH> faucet) {
		return from(new SyncFaucetContainerAdapter<>(faucet));
	}

	public static final <RECV, PUSH> Flowing<RECV, PUSH, RECV, PUSH> from(ISyncReceiveFaucet<RECV, PUSH> faucet) {
		return from(new SyncFaucetContainerAdapter<>(faucet));
	}

	/**
	 * Insertion ordered; a tube instance added twice keeps only its first position.
	 */
	private final LinkedHashSet<IAsyncTube<?, ?, ?, ?>> parts = new LinkedHashSet<>();
	private final IAsyncFaucet<RECV, PUSH> faucet;
	private IAsyncSink<?, ?> sink;

	private Flow(IAsyncFaucet<RECV, PUSH> faucet) {
		this.faucet = faucet;
	}

	public static final class Flowing<RECV_OUT, PUSH_IN, RECV, PUSH> {

		private final Flow<RECV, PUSH> flow;

		private Flowing(Flow<RECV, PUSH> flow) {
			this.flow = flow;
		}

		/**
		 * The tube's RECV_OUT and PUSH_IN must match the previous slot, and its RECV_IN and
		 * PUSH_OUT become the slot for the next part.
		 */
		public final <RECV_IN, PUSH_OUT> Flowing<RECV_IN, PUSH_OUT, RECV, PUSH> through(IAsyncTube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part) {
			this.flow.parts.add(part);
			return new Flowing<>(this.flow);
		}

		public final Finishing<RECV, PUSH> into(IAsyncSink<RECV_OUT, PUSH_IN> sink) {
			this.flow.sink = sink;
			return new Finishing<>(this.flow);
		}

	}

	public static final class Finishing<RECV, PUSH> {

		private final Flow<RECV, PUSH> flow;

		private Finishing(Flow<RECV, PUSH> flow) {
			this.flow = flow;
		}

		public final IPipeline<RECV, PUSH> byId(String id) {
			return new AsyncPipeline<>(id, this.flow.faucet, this.flow.parts, this.flow.sink);
		}

		/**
		 * Each call builds a new pipeline over the same faucet, tube and sink instances.
		 */
		public final IPipeline<RECV, PUSH> compile() {
			return new AsyncPipeline<>(this.flow.faucet, this.flow.parts, this.flow.sink);
		}

	}

}
