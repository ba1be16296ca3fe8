/*
 * Because Job is a fun interface, a lambda can stand for it, as in Job { ... }.
 */
package work

/** Runs jobs. */
class Scheduler

/** A unit of work; [execute] runs it on the calling thread. */
fun interface Job {
    fun execute()
}
