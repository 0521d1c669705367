/*
 * isTemp marks a temporary download as opposed to a full one.
 */
package principle.suite.three.interfaces;

/**
 * Hands the result of one download step back to the step that started it.
 */
public interface DownloadServiceResponse {
    void onResponse(boolean isSuccess, boolean isTemp);
}
