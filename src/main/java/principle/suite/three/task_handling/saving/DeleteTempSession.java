/*
 * Save job that removes a stored task session by calling TaskSessionWriter.delete with the uid and
 * group id given at construction.
 */
package principle.suite.three.task_handling.saving;

import principle.suite.three.utils.Utils;

public class DeleteTempSession extends BaseAsync {

    private String uId;
    private String groupId;

    public DeleteTempSession(String uId, String groupId) {

        this.uId = uId;
        this.groupId = groupId;

    }

    @Override
    public Object doInBackground(Object[] params) {
        Utils.print("Saving DeleteTempSession: delete");
        TaskSessionWriter.getInstance().delete(uId, groupId);
        return null;
    }

    /**
     * The result is ignored; when a listener is set, it is told the job is complete.
     */
    protected void onPostExecute(Object result) {
        if (getListener() != null) {
            getListener().onComplete();
        }
    }
}
