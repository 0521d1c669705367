/*
 * Maps one task group: an id attribute, the group's text and the TSK task entries under it. When
 * the Persister reading it is built with an AnnotationStrategy, @Convert makes Simple hand reading
 * and writing to the nested GroupConverter. That converter creates the object itself, takes the
 * element's own value as the text, and deserializes each TSK child as a Task with a separate
 * Persister.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import principle.suite.three.input.parsing.system_matrix.GroupTask.Task;

/**
 * Group of tasks; read and written through {@link GroupConverter} so that the group text
 * and the inline TSK entries are both kept.
 */
@Element
@Convert(TaskGroupList.GroupConverter.class)
@Order(attributes = {"id"}, elements = {"TSK"})
@Root(name = "TaskGroupsList")
public class TaskGroupList {

    @Attribute
    public String id;

    @Element(name = "text")
    public String text;

    @ElementList(entry = "TSK", inline = true)
    public ArrayList<Task> taskGroupTasks = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<Task> getTaskGroupTasks() {
        return taskGroupTasks;
    }

    public void setTaskGroupTasks(ArrayList<Task> taskGroupTasks) {
        this.taskGroupTasks = taskGroupTasks;
    }

    // One Persister is created per converter instance in the initializer and reused for every task
    // it reads or writes.
    static class GroupConverter implements Converter<TaskGroupList> {

        private final Serializer ser;
        {
            ser = new Persister();
        }

        @Override
        public TaskGroupList read(InputNode node) throws Exception {
            TaskGroupList message = new TaskGroupList();

            // The text comes from the element's own value, not from a child element named text.
            message.text = node.getValue();
            // getAttribute returns null when the attribute is absent, so a group element without
            // an id throws NullPointerException here.
            message.id = node.getAttribute("id").getValue();
            message.taskGroupTasks = new ArrayList<>();
            // Only children named TSK are visited; getNext returns null once none remain, which
            // ends the loop, and each child is mapped by Task's own annotations through the inner
            // Persister.
            InputNode currChild = node.getNext("TSK");
            while (currChild != null) {
                message.taskGroupTasks.add(ser.read(Task.class, currChild));
                currChild = node.getNext("TSK");
            }
            return message;
        }

        @Override
        public void write(OutputNode node, TaskGroupList value) throws Exception {
            // Writes the id, then the text as the element value, then each task as a child; the
            // list must be non-null, which read always guarantees but setTaskGroupTasks does not.
            node.setAttribute("id", value.id);
            node.setValue(value.text);
            for (Task task : value.taskGroupTasks) {
                ser.write(task, node);
            }
        }
    }
}
