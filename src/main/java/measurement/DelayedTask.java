/*
 * Gives delayed work a one-shot schedule on the main thread and records when it was last
 * scheduled.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs once on the host's scheduler after a delay. schedule() posts a kind 0
 * DispatchRunnable, which executes the task if it is still pending.
 */
public abstract class DelayedTask {
    public final SchedulerHost host;
    /**
     * When the task was last scheduled; 0 means nothing is pending.
     */
    public long scheduledAt;

    public DelayedTask(SchedulerHost host) {
        this.host = host;
    }

    public abstract void execute();

    public void schedule(long delayMs) {
        scheduledAt = System.currentTimeMillis();
        // Posts to the main looper, so the task runs on the main thread whichever thread called
        // schedule; each call posts a new runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, host, 0), delayMs);
    }
}
