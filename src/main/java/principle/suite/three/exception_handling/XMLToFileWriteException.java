package principle.suite.three.exception_handling;

/**
 * Custom Exception to catch xml to file write exception.
 *
 */
public class XMLToFileWriteException extends Exception {

    /**
     * Checked exception for failures while writing XML to a file.
     */
    public XMLToFileWriteException(String message){
        super(message);
    }

    public XMLToFileWriteException(String message, Throwable throwable){
        super(message,throwable);
    }

    public XMLToFileWriteException(Throwable throwable){
        super(throwable);
    }
}
