package cc.pritanix.pipeio.impl;

import cc.pritanix.pipeio.IExceptionHandler;

/** A scheduler whose thread is every thread: the tests run the containers inline. */
public class TestScheduler extends Scheduler {
    public TestScheduler(final IExceptionHandler exceptionHandler) {
        super("Test", "Test", exceptionHandler);
    }

    /**
     * True for every thread, so no call is treated as coming from outside the scheduler.
     */
    @Override
    public boolean isMe() {
        return true;
    }
}
