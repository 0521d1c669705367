/*
 * Lists session states with integer codes 1 to 6 and converts between the two forms: fromString
 * maps a code string such as "3" to the constant name Completed, and fromValueToID maps a name
 * back to its code.
 */
package principle.suite.three.enums;

public enum SessionStatus {
    Scheduled(1),
    InProgress(2),
    Completed(3),
    ExceptionAbort(4),
    UserAbort(5),
    Expired(6);

    int sessionStatus;

    SessionStatus(int status) {
        this.sessionStatus = status;
    }

    public static String fromString(String text){
        if(text != null){
            for (SessionStatus statusType : SessionStatus.values())
                if(text.equals(String.valueOf(statusType.sessionStatus)))
                    return statusType.name();
        }
        return null;
    }

    public static int fromValueToID(String text){
        if(text != null){
            for (SessionStatus statusType : SessionStatus.values())
                if(text.equals(statusType.name()))
                    return statusType.sessionStatus;
        }
        // A null or unmatched name gives -1, a code no constant uses.
        return -1;
    }
}
