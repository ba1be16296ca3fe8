// Stand-in for Google Play services' Task API: a result that completes once, the source that completes it, and Tasks' blocking await and call.
package com.google.android.gms.tasks

import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

/** The outcome of work that completes once, with a result or an exception. */
class Task<T> {
    /**
     * Unlike the library's Task, which also takes completion, success and failure listeners and
     * can be canceled, this stub only offers a latch to block on through Tasks.await.
     */
    internal val done = CountDownLatch(1)
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isComplete get() = done.count == 0L

    @Synchronized
    internal fun complete(value: T?, failure: Exception?) {
        check(!isComplete) { "Task is already complete" }
        result = value
        exception = failure
        done.countDown()
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}

object Tasks {
    /** Blocks until [task] completes; a failure is thrown wrapped in ExecutionException. */
    @Suppress("UNCHECKED_CAST")
    fun <T> await(task: Task<T>): T {
        check(Looper.myLooper() != Looper.getMainLooper()) { "await would block the main thread" }
        task.done.await()
        task.exception?.let { throw ExecutionException(it) }
        return task.result as T
    }

    /** Runs [callable] on [executor]; the task completes with its result or exception. */
    fun <T> call(executor: Executor, callable: Callable<T>): Task<T> {
        val source = TaskCompletionSource<T>()
        executor.execute {
            try {
                source.setResult(callable.call())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }
}
