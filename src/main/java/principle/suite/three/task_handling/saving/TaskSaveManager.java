/*
 * Runs save jobs one at a time on a background thread and keeps at most one job waiting. add
 * starts a worker when none is live; otherwise it replaces whatever is waiting with the new job,
 * so a burst of saves collapses to the newest one. The worker polls the shared queue under the
 * manager's lock, runs each job's doInBackground outside the lock, and clears thread once the
 * queue is empty.
 */
package principle.suite.three.task_handling.saving;

import java.util.LinkedList;
import java.util.Queue;

import principle.suite.three.utils.Utils;

public class TaskSaveManager {

    private Queue<BaseAsync> queue = new LinkedList<>();
    private static final TaskSaveManager manager = new TaskSaveManager();
    private Thread thread;
    private OnComplete listener = new OnComplete() {
        @Override
        public void onComplete() {

            if(queue.size() > 0) {
               BaseAsync async = queue.poll();
                if(async != null) {
                    run(async);
                }
            }
        }
    };


    private TaskSaveManager() {
    }

    public static TaskSaveManager getInstance() {
        return manager;
    }

    public synchronized void add(BaseAsync async) {
        if(thread == null || thread.getState() == Thread.State.TERMINATED) {
            // The worker takes jobs from the queue, not from run's argument, so queueing the job
            // first is what makes it run.
            queue.add(async);
            run(async);
        } else {
            // a save is running: keep only the latest pending task
            queue.clear();
            queue.add(async);

        }
    }


    public synchronized void clearTaskSaveManager(){
        // interrupt only sets the thread's interrupt flag; a doInBackground already running
        // carries on. Setting thread to null lets the next add start a fresh worker. The old
        // worker, no longer matching thread, then exits without clearing it.
        if(thread != null) {
            thread.interrupt();
            thread = null;
            queue.clear();
        }
    }

    private void run(BaseAsync async) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Drains the shared queue until it is empty; the queue is a plain LinkedList also
                // touched from add, guarded by the manager's lock.
                while (true) {
                    BaseAsync next;
                    synchronized (TaskSaveManager.this) {
                        next = queue.poll();
                        if (next == null) {
                            // Only the current worker clears thread, so a newer worker started
                            // after clearTaskSaveManager is not forgotten.
                            if (thread == Thread.currentThread()) {
                                thread = null;
                            }
                            return;
                        }
                    }
                    Utils.print("Saving run");
                    next.doInBackground(null);
                }
            }
        });

        thread.start();
    }


    public interface OnComplete {
        void onComplete();
    }
}
