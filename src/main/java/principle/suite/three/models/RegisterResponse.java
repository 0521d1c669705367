/*
 * Reads the RegisterDevice reply XML into two strings with Simple XML. Both elements are optional
 * and keep their defaults when absent, so a reply that carries only one of them still loads.
 */
package principle.suite.three.models;

import java.io.StringReader;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * The reply of RegisterDevice: the id the site gave this device and its registration code.
 */
@Root(name = "RegisterResponse")
public class RegisterResponse {

    @Element(name = "SiteDeviceID", required = false)
    private String siteDeviceID = "0";

    @Element(name = "RegistrationCode", required = false)
    private String registrationCode = "";

    // A reply that can't be read gives an empty response (device id "0", no code), which the
    // site screen then shows as not registered.
    public static RegisterResponse loadXml(String xml) {
        try {
            // The false turns off strict mode, so elements and attributes this class does not map
            // are skipped instead of failing the read.
            return new Persister().read(RegisterResponse.class, new StringReader(xml), false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends here after the stack trace is printed, for example a null xml
            // (StringReader throws) or text that is not XML.
            return new RegisterResponse();
        }
    }

    public String getSiteDeviceID() {
        return siteDeviceID;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    @Override
    public String toString() {
        return "RegisterResponse{siteDeviceID='" + siteDeviceID + "', registrationCode='" + registrationCode + "'}";
    }
}
