/*
 * Builds an AsyncPipeline from a list of tubes and keeps that list, so tests can fetch a tube by
 * its index.
 */
package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IAsyncFaucet;
import cc.pritanix.pipeio.IAsyncSink;
import cc.pritanix.pipeio.IAsyncTube;

import java.util.LinkedHashSet;
import java.util.List;

/** A pipeline that lets the test reach its tubes. */
public class AsyncTestPipeline<RECV, PUSH> extends AsyncPipeline<RECV, PUSH> {
	private final List<IAsyncTube<?, ?, ?, ?>>	tubes;
	
	public AsyncTestPipeline(final IAsyncFaucet<RECV, PUSH> faucet, final List<IAsyncTube<?, ?, ?, ?>> tubes, final IAsyncSink<?, ?> sink) {
		// The set keeps the list's order; a tube listed twice would appear once in the pipeline
		// but twice in the list here.
		super(faucet, new LinkedHashSet<>(tubes), sink);
		this.tubes = tubes;
	}
	
	public List<IAsyncTube<?, ?, ?, ?>> getTubes() {
		return this.tubes;
	}
	
	public IAsyncTube<?, ?, ?, ?> getTube(final int index) {
		return this.tubes.get(index);
	}
}
