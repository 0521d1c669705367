/*
 * Maps one Areas XML element to an id, a region id, a text value and a list of Role entries, and
 * back again. The nested AreaConverter does the reading and writing by hand: it takes the two
 * attributes and the node's own text first, then walks the children of a Roles element and hands
 * each one to a shared Persister to become a Role.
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
@Root(name = "Areas")
@Convert(Area.AreaConverter.class)
@SuppressWarnings("unused")
public class Area {
    @Attribute
    private String id;

    @Attribute(name = "re")
    private String regionId;

    @Element(name = "text")
    public String text;

    /**
     * Starts empty, so an area with no Roles element still yields an empty list rather than null;
     * setAreaRoles replaces the whole list instance.
     */
    @ElementList(entry = "PR", name = "Roles")
    private ArrayList<Role> areaRoles = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    public ArrayList<Role> getAreaRoles() {
        return areaRoles;
    }

    public void setAreaRoles(final ArrayList<Role> areaRoles) {
        this.areaRoles = areaRoles;
    }

    @Override
    public String toString() {
        return "Area{" +
                "id='" + id + '\'' +
                ", regionId='" + regionId + '\'' +
                ", areaRoles=" + areaRoles +
                '}';
    }

    static class AreaConverter implements Converter<Area> {
        /**
         * Created once per converter and reused for every Role read and written.
         */
        private final Serializer ser;

        AreaConverter() {
            this.ser = new Persister();
        }

        @Override
        public Area read(InputNode inputNode) throws Exception {
            final Area area = new Area();
            // Both attributes are fetched without a null check, so every Areas element in the
            // input is expected to carry id and re.
            area.id = inputNode.getAttribute("id").getValue();
            area.regionId = inputNode.getAttribute("re").getValue();
            // text comes from the node's own character content, not from a child element named
            // text.
            area.text = inputNode.getValue();
            final InputNode anchorNode = inputNode.getNext("Roles");

            // With no Roles child the role list stays empty. Otherwise the first child is read
            // whatever its name, and each later one is looked up by the name PR.
            if (anchorNode != null) {
                InputNode nextNode = anchorNode.getNext();
                while (nextNode != null) {
                    area.areaRoles.add(ser.read(Role.class, nextNode));
                    nextNode = anchorNode.getNext("PR");
                }
            }

            return area;
        }

        @Override
        public void write(OutputNode outputNode, Area area) throws Exception {
            outputNode.setAttribute("id", area.id);
            outputNode.setAttribute("re", area.regionId);
            outputNode.setValue(area.text);

            //Write the roles
            for (Role role : area.areaRoles) {
                ser.write(role, outputNode);
            }
        }
    }
}
