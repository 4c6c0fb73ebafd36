package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.async.IFaucet;
import cc.pritanix.pipeio.async.ISink;
import cc.pritanix.pipeio.async.ITube;

import java.util.LinkedHashSet;

public final class Flow<RECV, PUSH> {

	public static final <RECV, PUSH> Flowing<RECV, PUSH, RECV, PUSH> from(IFaucet<RECV, PUSH> faucet) {
		final Flow<RECV, PUSH> flow = new Flow<>(faucet);
		return new Flowing<>(flow);
	}

	private final LinkedHashSet<ITube<?, ?, ?, ?>> parts = new LinkedHashSet<>();
	private final IFaucet<RECV, PUSH> faucet;
	private ISink<?, ?> sink;

	private Flow(IFaucet<RECV, PUSH> faucet) {
		this.faucet = faucet;
	}

	public static final class Flowing<RECV_OUT, PUSH_IN, RECV, PUSH> {

		private final Flow<RECV, PUSH> flow;

		private Flowing(Flow<RECV, PUSH> flow) {
			this.flow = flow;
		}

		public final <RECV_IN, PUSH_OUT> Flowing<RECV_IN, PUSH_OUT, RECV, PUSH> through(ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part) {
			this.flow.parts.add(part);
			return new Flowing<>(this.flow);
		}

		public final Finishing<RECV, PUSH> into(ISink<RECV_OUT, PUSH_IN> sink) {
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
			final Pipeline<RECV, PUSH> pipe = new Pipeline<>(id, this.flow.faucet, this.flow.parts, this.flow.sink);
			return pipe;
		}

		public final IPipeline<RECV, PUSH> compile() {
			final Pipeline<RECV, PUSH> pipe = new Pipeline<>(this.flow.faucet, this.flow.parts, this.flow.sink);
			return pipe;
		}

	}

}
