/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapFault, which no registry here serves.
 * A SOAP 1.1 Fault from the server; as an IOException it reaches the callers' IOException catch blocks.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        // getMessage here gives "faultcode: faultstring", unlike ksoap2, whose SoapFault returns
        // the faultstring alone.
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    /** Reads the Fault element the parser stands on, up to its end tag. */
    static SoapFault read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String text = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) {
                code = parser.nextText();
            } else if (name.equals("faultstring")) {
                text = parser.nextText();
            } else {
                SoapEnvelope.skip(parser);
            }
        }
        return new SoapFault(code, text);
    }
}
