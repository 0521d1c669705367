/*
 * Maps a ping reply made of a required SystemState element plus optional lists of scheduled tasks
 * and update strings. Simple fails to read a reply that lacks SystemState. A missing list leaves
 * its field null, so callers of getScheduledTasks and getUpdates must check for null.
 */
package principle.suite.three.input.parsing.checkUpdatesV2;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements= {"SystemState", "ScheduledTasks"})
@Root
public class PingResponse implements Serializable {

    @Element(name="SystemState")
    public SystemState SystemState;

    // Unlike the other fields, this one is package-private, so code outside the package reaches it
    // only through the getter and setter.
    @ElementList(name="ScheduledTasks", required = false)
    ArrayList<Task> scheduledTasks;

    @ElementList(name="Updates", required = false)
    public ArrayList<String> updates;

    public SystemState getSystemState() {
        return SystemState;
    }

    public void setSystemState(SystemState systemState) {
        SystemState = systemState;
    }

    public ArrayList<Task> getScheduledTasks() {
        return scheduledTasks;
    }

    public void setScheduledTasks(ArrayList<Task> scheduledTasks) {
        this.scheduledTasks = scheduledTasks;
    }

    public ArrayList<String> getUpdates() {
        return updates;
    }

    public void setUpdates(ArrayList<String> updates) {
        this.updates = updates;
    }
}
