/*
 * Wraps a Runnable as a scheduler task with its submission time and task context.
 */
package dispatch;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.TaskContext;

public final class RunnableTask extends DispatchTask {
    public final Runnable block;

    public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    public void run() {
        try {
            block.run();
        } finally {
            // In finally, so the task context is told the task ended even when the block throws.
            this.taskContext.afterTask();
        }

    }

    public String toString() {
        return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
