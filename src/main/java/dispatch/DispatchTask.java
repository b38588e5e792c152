/*
 * Base for scheduled runnables, holding a submission time and a task context, which default to 0
 * and the non-blocking context.
 */
package dispatch;

import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public abstract class DispatchTask implements Runnable {
    public long submissionTime;
    public TaskContext taskContext;

    public DispatchTask(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }

    public DispatchTask() {
        this(0L, TasksKt.NonBlockingContext);
    }
}
