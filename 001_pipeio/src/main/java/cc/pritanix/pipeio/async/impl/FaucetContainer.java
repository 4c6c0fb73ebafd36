package cc.pritanix.pipeio.async.impl;

import cc.pritanix.pipeio.async.IComponent;
import cc.pritanix.pipeio.async.IFaucet;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

final class FaucetContainer<RECV, PUSH> extends AComponentContainer<RECV, Void, Void, PUSH, IFaucet<RECV, PUSH>> {

	private final Pipeline<RECV, PUSH> pipeline;

	public FaucetContainer(Pipeline<RECV, PUSH> pipeline, IFaucet<RECV, PUSH> faucet, AComponentContainer<?, RECV, PUSH, ?, ? extends IComponent<?, ?>> next, Scheduler.IExceptionHandler exceptionHandler) {
		super(pipeline.scheduler(), faucet, next, exceptionHandler);
		this.pipeline = pipeline;
		this.component.setup(this);
	}

	@Override
	public void pushToPrevious(Void entity) {
		throw new UnsupportedOperationException("Faucet never has a previous handler.");
	}

	@Override
	public void notifyActiveStateChanged() {
		if (updateLastIsActive()) {
			this.component.activeStateChanged();
			try {
				this.pipeline.stateChangedNotifyListeners();
			} catch (final ExecutionException | TimeoutException e) {
				this.pipeline.exceptionEncounteredNotifyListeners(e);
			}
		}
	}

	@Override
	public void pushToNext(PUSH entity) throws IOException {
		try {
			if (!isActive()) {
				throw new IOException("Pipeline is not active");
			}
			this.pipeline.scheduler().waitForExec(() -> {
				super.pushToNext(entity);
			});
			this.pipeline.sendNotifyListeners(convertUnchecked(entity));
		} catch (final ExecutionException ex) {
			this.pipeline.exceptionEncounteredNotifyListeners((Exception) ex.getCause());
			throw new IOException(ex.getCause());
		} catch (final TimeoutException ex) {
			this.pipeline.exceptionEncounteredNotifyListeners(ex);
			throw new IOException(ex);
		}
	}

	@Override
	public boolean isNextActive() {
		try {
			return this.pipeline.scheduler().waitForExec(() -> super.isActive());
		} catch (ExecutionException | TimeoutException ex) {
			this.pipeline.exceptionEncounteredNotifyListeners(ex);
			return false;
		}
	}

	@Override
	protected void pushIn(Void entity) throws IOException {
		throw new RuntimeException("Should not happen.");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveIn(RECV entity) {
		this.component.receive(entity);
		this.pipeline.receivedNotifyListeners(convertUnchecked(entity));
	}

	private static <T> T convertUnchecked(Object data) {
		return (T) data;
	}

}
