/*
 * Tests that an ARestartableRunner started again right after close runs on a new thread while the
 * old thread is still busy, and that the new thread keeps calling run.
 */
package cc.pritanix.pipeio.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Assert;
import org.junit.Test;

public class ARestartableRunnerTest {

    /** Started again right after close(), while the old thread still finishes a run that does not notice the interrupt. */
    @Test(timeout = 10000)
    public void testStartRightAfterClose() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final BlockingQueue<Thread> runs = new LinkedBlockingQueue<>();
        final ARestartableRunner runner = new ARestartableRunner() {
            @Override
            protected void run() throws InterruptedException {
                runs.add(Thread.currentThread());
                // The busy wait ignores interrupts, so close cannot end this run until the latch
                // is released.
                while (release.getCount() > 0) {
                    Thread.onSpinWait();
                }
                Thread.sleep(10);
            }
        };
        runner.start();
        final Thread first = runs.take();
        runner.close();
        runner.start();
        release.countDown();
        first.join();

        Thread second;
        // Entries from the first thread are skipped until a run from another thread appears.
        do {
            second = runs.take();
        } while (second == first);
        Assert.assertTrue(runner.isRunning());
        runs.clear();
        // Three more runs from that same thread show the restarted runner keeps looping on one
        // thread.
        for (int i = 0; i < 3; i++) {
            Assert.assertSame(second, runs.take());
        }
        runner.close();
    }
}
