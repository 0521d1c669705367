/*
 * Stand-in for the site's server, which can't be had here: the SOAP 1.1 data service (.NET ASMX
 * style, namespace http://appdadatabroker/, path /appdadataserver/dataservice.asmx) and, on the
 * same host and port, the JSON parcel service under /MiniBrokerAPI/ParcelAPI/. It stands for the
 * licence server too, and always refuses a new registration. Every reply is computed from the
 * site's data (a folder of plain files) and the state that earlier calls left. It listens on
 * 127.0.0.1 only.
 *
 * Run: StubServer PORT DATA_DIR [STATE_DIR]; uploaded sessions are written under STATE_DIR
 * (default target/stubserver-state).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves two kinds of request on one loopback HttpServer whose handlers run on a cached thread
 * pool. A SOAP call is read from the first element inside Body: its local name picks the
 * operation, and its child elements become parameters in document order, with an xsi:nil child
 * giving null. Site.call computes a string result, which is sent back escaped inside opResult, and
 * any exception becomes a 500 fault. A parcel call takes its operation from the path after
 * PARCEL_PATH and gets 403 unless Site.isServed accepts the caller's address. A null ParcelService
 * reply gives 404, and an exception gives 400.
 */
public class StubServer {

    public static final String SOAP_PATH = "/appdadataserver/dataservice.asmx";
    public static final String PARCEL_PATH = "/MiniBrokerAPI/ParcelAPI/";
    private static final String NAMESPACE = "http://appdadatabroker/";

    private final HttpServer http;
    private final Site site;
    private final ParcelService parcels;

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the site in dataDir. */
    public StubServer(int port, File dataDir, File stateDir) throws Exception {
        site = new Site(dataDir, stateDir);
        parcels = new ParcelService(site, dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SOAP_PATH, this::soap);
        http.createContext(PARCEL_PATH, this::parcel);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The site URL to enter in the app. */
    public String getSiteUrl() {
        return "http://127.0.0.1:" + getPort() + SOAP_PATH;
    }

    public Site getSite() {
        return site;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer PORT DATA_DIR [STATE_DIR]");
            System.exit(2);
        }
        File state = new File(args.length > 2 ? args[2] : "target/stubserver-state");
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]), state);
        System.out.println("Site URL: " + server.getSiteUrl() + " (uploads in " + state + ")");
    }

    private void soap(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String op = null;
        int status = 200;
        String reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element operation = firstChild(firstChild(envelope.getDocumentElement(), "Body"), null);
            op = operation.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element p = (Element) n;
                    boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                    params.put(p.getLocalName(), nil ? null : p.getTextContent());
                }
            }
            String result = site.call(op, params, exchange.getRemoteAddress().getAddress().getHostAddress());
            reply = "<" + op + "Response xmlns=\"" + NAMESPACE + "\"><" + op + "Result>" + Site.escape(result)
                    + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + Site.escape(op + ": " + e.getMessage()) + "</faultstring></soap:Fault>";
        }
        send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>");
    }

    private void parcel(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(PARCEL_PATH.length());
        if (!site.isServed(exchange.getRemoteAddress().getAddress().getHostAddress())) {
            send(exchange, 403, "application/json", Json.write(Map.of("Message", "This device is not registered with the site")));
            return;
        }
        try {
            Map<String, Object> request = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> reply = parcels.call(op, request);
            send(exchange, reply == null ? 404 : 200, "application/json", Json.write(reply == null ? Map.of("Message", "Not found") : reply));
        } catch (Exception e) {
            send(exchange, 400, "application/json", Json.write(Map.of("Message", String.valueOf(e.getMessage()))));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first child element, of the given local name when name is not null. */
    static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()) || name.equals(n.getNodeName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element " + name + " in " + parent.getNodeName());
    }
}
