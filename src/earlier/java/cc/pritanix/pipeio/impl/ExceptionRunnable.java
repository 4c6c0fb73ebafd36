/*
 * Like Runnable, but run may throw checked exceptions for scheduler tasks.
 */
package cc.pritanix.pipeio.impl;

@FunctionalInterface
interface ExceptionRunnable {
    void run() throws Exception;
}
