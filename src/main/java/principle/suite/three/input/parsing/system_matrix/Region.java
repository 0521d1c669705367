/*
 * Holds a region element with an id attribute, a text value and a list of roles, and reads and
 * writes it through a nested custom converter instead of Simple XML's default field mapping.
 * Simple XML applies @Convert only when the Persister is built with an AnnotationStrategy. With
 * that strategy in place, RegionConverter.read builds the Region field by field and hands each
 * role child to a second Persister, and write produces the same id, text and roles in that order.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

@Element
@Root(name = "Regions")
@Convert(Region.RegionConverter.class)
public class Region {

    @Attribute
    private String id;

    @Element(name = "text")
    public String text;

    @ElementList(entry = "PR", name = "Roles")
    public ArrayList<Role> regionRoles = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Role> getRegionRoles() {
        return regionRoles;
    }

    public void setRegionRoles(ArrayList<Role> regionRoles) {
        this.regionRoles = regionRoles;
    }

    @Override
    public String toString() {
        return "Region{" +
                "id='" + id + '\'' +
                ", regionRoles=" + regionRoles +
                '}';
    }

    static class RegionConverter implements Converter<Region> {

        /**
         * A plain Persister kept by each converter instance, used to map every role child through
         * Role's own annotations.
         */
        private final Serializer ser = new Persister();

        @Override
        public Region read(InputNode node) throws Exception {
            Region region = new Region();
            // The id attribute is needed here, because it is read without first checking that it
            // is present.
            region.id =node.getAttribute("id").getValue();
            // The text value is taken before the code steps into child nodes, so it holds the
            // content that comes ahead of the first child.
            region.text = node.getValue();
            // Each child of the "Roles" element is deserialized as a Role
            InputNode e = node.getNext("Roles");
            if (e != null) {
                InputNode pr = e.getNext();
                // Every child under Roles is read as a Role, whatever its tag name. When Roles is
                // absent, the list stays the empty one created with the object.
                while (pr != null) {
                    region.regionRoles.add(ser.read(Role.class, pr));
                    pr = e.getNext();
                }
            }
            return region;
        }

        @Override
        public void write(OutputNode node, Region value)
                throws Exception {
            node.setAttribute("id", value.id);
            node.setValue(value.text);
            // Roles are written directly under this node, one element each, in list order.
            for (Role pr : value.regionRoles) {
                ser.write(pr, node);
            }
        }
    }
}
