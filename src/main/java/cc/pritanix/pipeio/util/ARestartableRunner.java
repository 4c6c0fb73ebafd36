package cc.pritanix.pipeio.util;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class that allows any task to be executed until terminated. While
 * a task can be run in a thread the same task can be restarted in another
 * thread after a {@link #close()} execution.
 * 
 */
public abstract class ARestartableRunner implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(ARestartableRunner.class);

    /**
     * Kept apart from thread, so close can stop the loop before the thread itself notices.
     */
    private final AtomicBoolean isRunning;
    private final ThreadGroup   group;
    private final String        name;

    /**
     * Read without the lock in isRunning and in the loop of execute.
     */
    private volatile Thread thread;

    public ARestartableRunner() {
        this(null);
    }

    public ARestartableRunner(String name) {
        this(name, Thread.currentThread().getThreadGroup());
    }

    public ARestartableRunner(String name, ThreadGroup group) {
        isRunning   = new AtomicBoolean(false);
        this.name   = name != null ? name : getClass().getSimpleName();
        this.group  = group;
    }

    /**
     * Starts this runner in a thread. If this class has already been started
     * it will just return. If the previous execution has been closed it will
     * be started as a new thread.
     */
    public synchronized void  start() {
        // an old thread still finishing after close() leaves on its own: it is not waited for
        if (!isRunning.get()) {
            thread = new Thread(group, this::execute, name);
            // A daemon thread does not keep the JVM alive.
            thread.setDaemon(true);
            // Set before the thread starts, so its loop does not end at once.
            isRunning.set(true);
            thread.start();
        }
    }

    private void execute() {
        logger.debug("{} runner starting.", getClass().getSimpleName());
        // a runner closed and started again leaves this thread to the new one
        while (isRunning() && thread == Thread.currentThread()) {
            try {
                run();
            }
            catch (final InterruptedException ie) {}
            catch (final Exception ex) {
                logger.error("{} runner threw exception while executing.",
                        getClass().getSimpleName(), ex);
                try {
                    // After a failure, waits four seconds before calling run again; an interrupt
                    // cuts the wait short.
                    Thread.sleep(4000l);
                } 
                catch (final InterruptedException ie) {}
            }
        }
        logger.debug("{} runner shutting down.", getClass().getSimpleName());
        synchronized (this) {
            // Only cleared if no restart has put a new thread in its place.
            if (thread == Thread.currentThread()) {
                thread = null;
            }
        }
    }

    /**
     * This method is called until {@link #close()} is called.
     * 
     * @throws InterruptedException thrown when the thread is interrupted.
     * @throws RuntimeException thrown to signify an error state. It will be
     * logged and the runner pauses for four seconds before being called again.
     */
    protected abstract void run() throws InterruptedException;

    public boolean isRunning() {
        final Thread thread = this.thread;
        // Checks the latest started thread, not the caller; an interrupted thread counts as not
        // running.
        return  isRunning.get() &&
                thread != null && !thread.isInterrupted();
    }

    @Override
    public synchronized void close() {
        // The flag is cleared before the interrupt, so a thread woken by it already sees that it
        // should stop.
        isRunning.set(false);
        final Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
