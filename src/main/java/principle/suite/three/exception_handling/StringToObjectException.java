/*
 * Checked exception with three constructors: message only, message with cause, and cause only.
 */
package principle.suite.three.exception_handling;

public class StringToObjectException extends  Exception{
    public StringToObjectException(String message){
        super(message);
    }

    public StringToObjectException(String message, Throwable throwable){
        super(message,throwable);
    }

    public StringToObjectException(Throwable throwable){
        super(throwable);
    }
}
