/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, which no registry here serves.
 * A SOAP operation (namespace, method name) with its parameters in the order they were added;
 * a reply element with child elements is read back into one too.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        // Leaves the type null, unlike ksoap2, which sets it from the value's class, or Object's
        // when the value is null.
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }
}
