/*
 * An immutable pair of the queued file's name and its queue kind, both set once in the
 * constructor.
 */
package principle.suite.three.output.parsing.upload;

/**
 * A file waiting in the upload queue: its name, and whether it is a group session (Queue/Groups)
 * or a task session (Queue/Tasks).
 */
public class UploadSession {

    private final String fileName;
    private final boolean isGroup;

    public UploadSession(String fileName, boolean isGroup) {
        this.fileName = fileName;
        this.isGroup = isGroup;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
