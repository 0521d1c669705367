/*
 * Base type for the save jobs that TaskSaveManager queues: each subclass does its work in
 * doInBackground and may carry an OnComplete listener.
 */
package principle.suite.three.task_handling.saving;

public abstract class BaseAsync {

    private TaskSaveManager.OnComplete listener;

    public void setListener(TaskSaveManager.OnComplete listener) {
        this.listener = listener;
    }

    public abstract Object doInBackground(Object[] params);

    public TaskSaveManager.OnComplete getListener() {
        return listener;
    }
}
