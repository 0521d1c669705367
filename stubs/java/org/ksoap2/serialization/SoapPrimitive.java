/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive, which no registry here serves.
 * A reply element holding text only, such as an operation's string result; toString() gives the text.
 */
package org.ksoap2.serialization;

/**
 * Unlike ksoap2-android's class, this stub has no getters or equals, and its value is a String.
 */
public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
