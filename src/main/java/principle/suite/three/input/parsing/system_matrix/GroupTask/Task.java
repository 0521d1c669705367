/*
 * Holds one task read from XML through the Simple XML framework, where the id and isM attributes
 * map to the public fields id and isMandatory. The performed, suspended, aborted and time-out
 * flags carry no annotation, so they are runtime state only: they start false, change only through
 * their setters, and are never read from or written to XML.
 */
package principle.suite.three.input.parsing.system_matrix.GroupTask;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

 @Element
 @Order(attributes = {"id", "isM"})
 public class Task {

    @Attribute(name = "id")
    public String id;

    @Attribute(name = "isM")
    public boolean isMandatory;

    // These four flags are false on every new instance, including one built by the XML reader,
    // until a setter changes them.
    private boolean    isPerformed     = false;
    private boolean    isSuspended      = false;
    private boolean    isAborted        = false;
    private boolean    isTimeOut = false;

    public boolean isPerformed() {
        return isPerformed;
    }

    public void setIsPerformed(boolean performed) {
        isPerformed = performed;
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    public void setIsSuspended(boolean suspended) {
        isSuspended = suspended;
    }

    public boolean isAborted() {
        return isAborted;
    }

    public void setIsAborted(boolean aborted) {
        isAborted = aborted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

     public boolean isTimeOut() {
         return isTimeOut;
     }

     public void setTimeOut(boolean timeOut) {
         isTimeOut = timeOut;
     }

     @Override
     public String toString() {
         // Prints only id and isMandatory, so two tasks with equal ids and mandatory flags print
         // the same even when their status flags differ.
         return "Task{" +
                 "id='" + id + '\'' +
                 ", isMandatory=" + isMandatory +
                 '}';
     }
 }
