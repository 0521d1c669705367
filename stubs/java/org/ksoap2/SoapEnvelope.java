/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry here serves.
 * Written from this app's calls: a SOAP 1.1 envelope that HttpTransportSE writes out and reads back.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    public String encodingStyle;
    /** What is sent in the Body. */
    public Object bodyOut;
    /** What came back in the Body: the reply element read as objects, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        if (encodingStyle != null) {
            writer.attribute(ENV, "encodingStyle", encodingStyle);
        }
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /**
     * Writes nothing in this stub, unlike ksoap2's SoapEnvelope, which writes bodyOut here as a
     * kdom Node.
     */
    protected void writeBody(XmlSerializer writer) throws IOException {
    }

    /** Reads an Envelope from a namespace-aware parser standing before it. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            bodyIn = null;
        } else if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            bodyIn = SoapFault.read(parser);
        } else {
            parseBody(parser);
        }
    }

    /** Reads the element the parser stands on, up to its end tag, into bodyIn. */
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Only skips the element here and leaves bodyIn as it was, unlike ksoap2's SoapEnvelope,
        // which reads it into a kdom Node.
        skip(parser);
    }

    /** Steps over the element the parser stands on, leaving it on that element's end tag. */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG: depth++; break;
                case XmlPullParser.END_TAG: depth--; break;
                case XmlPullParser.END_DOCUMENT: throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
