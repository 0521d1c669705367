/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, which no registry here serves.
 * call() POSTs the envelope as SOAP 1.1 (text/xml, SOAPAction header) to the URL with the timeout
 * given, through HttpURLConnection, and reads the reply into the envelope with Android's
 * XmlPullParser. A SOAP fault (HTTP 500 with a Fault body) is kept for getResponse() to throw;
 * any other HTTP error is thrown here as an IOException.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private static final int DEFAULT_TIMEOUT_MS = 20000;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT_MS);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        byte[] body = request.toByteArray();

        envelope.bodyIn = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // This stub always quotes the action and always sends SOAP 1.1 headers, whereas
            // ksoap2-android sends the action as given, and for SOAP 1.2 envelopes sends
            // application/soap+xml with no SOAPAction header.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    envelope.parse(parser(in));
                }
                return;
            }
            try (InputStream in = connection.getErrorStream()) {
                if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && in != null) {
                    envelope.parse(parser(in));
                }
            } catch (XmlPullParserException notSoap) {
                envelope.bodyIn = null;
            }
            if (!(envelope.bodyIn instanceof SoapFault)) {
                envelope.bodyIn = null;
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        return parser;
    }
}
