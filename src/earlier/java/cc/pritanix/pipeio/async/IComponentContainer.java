/*
 * Services a container offers its component: passing entities backwards or forwards, reporting
 * state changes and exceptions, and giving access to the shared scheduler.
 */
package cc.pritanix.pipeio.async;

import cc.pritanix.pipeio.IScheduler;

import java.io.IOException;

public interface IComponentContainer<RECV_OUT, PUSH_OUT> {

	void pushToPrevious(RECV_OUT entity);

	void notifyActiveStateChanged();

	void pushToNext(PUSH_OUT entity) throws IOException;

	boolean isNextActive();

	IScheduler getScheduler();

	void exceptionEncountered(Exception ex);

}
