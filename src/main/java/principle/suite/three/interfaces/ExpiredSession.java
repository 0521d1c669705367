/*
 * Gives the session uid, its file name and whether it is in storage.
 */
package principle.suite.three.interfaces;

/**
 * Called by ExpiredSessionUtils once an expired session has been queued for upload.
 */
public interface ExpiredSession {
    void onSessionCompleted(String taskSessionUid, String fileName, Boolean isExistInStorage);
}
