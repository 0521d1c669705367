/*
 * Checked exception for XML parsing failures; its three constructors take a message, a cause or
 * both and forward them to Exception.
 */
package principle.suite.three.exception_handling;

/**
 *
 * Exception to filter out xml parsing exception
 *
 */

public class XMLParsingException extends Exception {

    public XMLParsingException(String message,Throwable throwable){
        super(message,throwable);
    }
    public XMLParsingException(Throwable throwable){
        super(throwable);
    }
    public XMLParsingException(String message){
        super(message);
    }

}
