/*
 * Checked exception for task session failures, with message, message-plus-cause and cause-only
 * constructors that pass straight to Exception.
 */
package principle.suite.three.exception_handling;

/**
 Exception to filter out task session exception
 */
public class TaskSessionException extends Exception{
    public TaskSessionException(String message){
        super(message);
    }

    public TaskSessionException(String message, Throwable throwable){
        super(message,throwable);
    }

    public TaskSessionException(Throwable throwable){
        super(throwable);
    }
}
