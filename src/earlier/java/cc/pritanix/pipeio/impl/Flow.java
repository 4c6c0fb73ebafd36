/*
 * Fluent builder for the pipeline: a static through or into starts it, and each through appends a
 * tube and returns a view typed for the next slot. into then builds the Pipeline from the
 * collected tubes and the sink.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.ISink;
import cc.pritanix.pipeio.ITube;

import java.util.LinkedHashSet;

public final class Flow<RECV, PUSH> {

    public final static class Flowing<RECV_OUT, PUSH_IN, RECV, PUSH> {

        private Flow<RECV, PUSH> flow;

        private Flowing(final Flow<RECV, PUSH> flow) {
            this.flow = flow;
        }

        public final <RECV_IN, PUSH_OUT> Flowing<RECV_IN, PUSH_OUT, RECV, PUSH> through(
                ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part) {
            // All Flowing views share one flow, so appending here also changes what earlier views
            // would build.
            flow.parts.add(part);
            return new Flowing<>(flow);
        }

        public final IPipeline<RECV, PUSH> into(ISink<RECV_OUT, PUSH_IN> sink) {
            final Pipeline<RECV, PUSH> pipe = new Pipeline<>(flow.parts, sink);
            return pipe;
        }
    }

    /**
     * A tube instance added twice keeps only its first position.
     */
    private final LinkedHashSet<ITube<?, ?, ?, ?>> parts = new LinkedHashSet<>();

    public final static <RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> Flowing<RECV_IN, PUSH_OUT, RECV_OUT, PUSH_IN> through(
            ITube<RECV_IN, RECV_OUT, PUSH_IN, PUSH_OUT> part) {
        final Flow<RECV_OUT, PUSH_IN> flow = new Flow<>();
        flow.parts.add(part);
        return new Flowing<>(flow);
    }

    public final static <RECV, PUSH> IPipeline<RECV, PUSH> into(ISink<RECV, PUSH> sink) {
        final Pipeline<RECV, PUSH> pipe = new Pipeline<>(new LinkedHashSet<>(), sink);
        return pipe;
    }
}
