/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, which no registry
 * here serves. Writes the SoapObject set by setOutputSoapObject as the Body's operation element and
 * reads the reply element back; getResponse() gives the reply's first child (the operation's result).
 * dotNet puts the parameters in the operation's namespace (the default one), as .NET services expect;
 * without implicitTypes each value carries an xsi:type; with adornments the operation element
 * carries id and root.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's result: its first child element, a SoapPrimitive when that holds text only. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).properties.isEmpty()) {
            return null;
        }
        // This stub returns only the first child, whereas ksoap2-android returns a Vector of all
        // the children when the reply has more than one.
        return ((SoapObject) bodyIn).properties.get(0).value;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject operation = (SoapObject) bodyOut;
        String namespace = operation.namespace;
        writer.setPrefix(dotNet ? "" : "n0", namespace);
        writer.startTag(namespace, operation.name);
        if (addAdornments) {
            writer.attribute("", "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        String propertyNamespace = dotNet ? namespace : "";
        for (PropertyInfo property : operation.properties) {
            writer.startTag(propertyNamespace, property.name);
            if (property.value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                if (!implicitTypes) {
                    writer.attribute(XSI, "type", "d:" + xsdType(property.value));
                }
                // Every value, a nested SoapObject included, is written as its toString() text
                // here, whereas ksoap2-android writes a nested object as child elements and uses
                // registered mappings.
                writer.text(property.value.toString());
            }
            writer.endTag(propertyNamespace, property.name);
        }
        writer.endTag(namespace, operation.name);
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        return "string";
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = read(parser);
    }

    /** An element with child elements becomes a SoapObject, one with text only a SoapPrimitive. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        // This stub resolves no href or id references, whereas ksoap2-android joins multiRef
        // elements to the elements that point at them.
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in " + name);
            }
        }
        if (object != null) {
            return object;
        }
        return new SoapPrimitive(namespace, name, nil ? null : text.toString());
    }
}
