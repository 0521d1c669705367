/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, which no registry here serves.
 * One named value of a SoapObject, written as one child element of the request.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object type;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
