/*
 * Routes an exception to the current thread's uncaught exception handler; the context argument is
 * not read.
 */
package errors;

import contexts.EmptyContext;

public final class ExceptionHandling {
    private ExceptionHandling() {
    }

    /**
     * Reports t to the current thread's uncaught exception handler without rethrowing it.
     */
    public static void handle(EmptyContext context, Throwable t) {
        Thread thread = Thread.currentThread();
        // getUncaughtExceptionHandler falls back to the thread group when no handler is set, so
        // the call always has a target.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
    }
}
