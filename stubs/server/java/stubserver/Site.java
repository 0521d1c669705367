/*
 * Part of the server stand-in (see StubServer): one site's data and state, and the SOAP data
 * service's operations. The data folder holds the matrices and templates the app downloads
 * (SystemMatrix.xml, ProductMatrix.xml, UserMatrix.xml, TaskTemplates/, Images/, ProductImages/)
 * and the server's own records (Devices.xml, Orders.xml, Schedules.xml, Parcels.xml). Devices,
 * orders, schedule instances and their occurrences, and ticks change with the calls in memory;
 * uploaded task and group sessions are written to the state folder (Sessions/, Groups/). Only a
 * client whose last CheckForUpdatesv2 came from a device registered earlier gets data.
 */
package stubserver;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Site {

    /** ScheduleList tt (a task type id) to the entity kind names the app compares. */
    private static final Map<String, String> ENTITY_KINDS = Map.of("1", "Product", "2", "Sub_Location", "5", "Fixed_Item");
    private static final long MINUTE = 60_000L;
    /** What a device may call before it has checked in as registered (uploads name their device). */
    private static final Set<String> OPEN_OPERATIONS = Set.of("Ping", "RegisterDevice", "DeRegisterDevice", "CheckForUpdatesv2",
            "TestSchedulingConnection", "SaveTaskSessionXml", "SaveGroupSessionXml", "SaveTickData");

    private final File data;
    private final File state;
    final Document systemMatrix;
    private final Document userMatrix;
    private final Document productMatrix;
    private final Document devices;
    private final Document orders;
    private final Map<String, Element> scheduleTimes = new HashMap<>();
    private final Map<String, Instance> instances = new LinkedHashMap<>();
    private final Map<String, Occurrence> occurrences = new LinkedHashMap<>();
    private final Map<String, String[]> ticks = new HashMap<>();
    private final Set<String> servedClients = new HashSet<>();
    private int lastInstanceId;
    private int lastOccurrenceId;

    /** A schedule started for an entity: it yields one occurrence of its task per period while Running. */
    static class Instance {
        String id, sid, tt, pid = "0", slid = "0", fiid = "0", did, state, user, reason;
        long anchor;
    }

    /** One due performance of a scheduled task; its id is the "sid" the device starts and uploads. */
    static class Occurrence {
        String id, status = "Pending";
        Instance instance;
        long start, overdue, expire;
    }

    public Site(File data, File state) throws Exception {
        this.data = data;
        this.state = state;
        systemMatrix = read(new File(data, "SystemMatrix.xml"));
        userMatrix = read(new File(data, "UserMatrix.xml"));
        File products = new File(data, "ProductMatrix.xml");
        productMatrix = products.exists() ? read(products) : null;
        devices = read(new File(data, "Devices.xml"));
        orders = read(new File(data, "Orders.xml"));
        Document schedules = read(new File(data, "Schedules.xml"));
        for (Element e : children(schedules.getDocumentElement(), "Schedule")) {
            scheduleTimes.put(e.getAttribute("id"), e);
        }
        long today = startOfDay();
        for (Element e : children(schedules.getDocumentElement(), "Instance")) {
            Instance i = newInstance(e.getAttribute("sid"), e.getAttribute("pid"), e.getAttribute("slid"), e.getAttribute("fiid"));
            i.state = e.getAttribute("state");
            i.anchor = today;
        }
    }

    /**
     * Whether the client (an address) last checked in with CheckForUpdatesv2 as a registered
     * device: only then does it get the site's data.
     */
    synchronized boolean isServed(String client) {
        return servedClients.contains(client);
    }

    /** Answers one SOAP operation with the text of its result; an exception becomes a SOAP fault. */
    public synchronized String call(String op, Map<String, String> p, String client) throws Exception {
        if (!OPEN_OPERATIONS.contains(op) && !servedClients.contains(client)) {
            throw new IllegalStateException("this device is not registered with the site");
        }
        switch (op) {
            case "Ping":
            case "TestSchedulingConnection":
                return "true";
            case "RegisterDevice":
                // The licence server hands out no more licences: only devices registered earlier work.
                return "NoLicences";
            case "DeRegisterDevice":
                return deregister(p.get("SiteDeviceID"), p.get("UniqueID"));
            case "CheckForUpdatesv2":
                if (registeredDevice(p.get("DeviceUID")) != null) {
                    servedClients.add(client);
                } else {
                    servedClients.remove(client);
                }
                return checkForUpdates(p.get("DeviceUID"));
            case "GetUserMatrixAsXml":
                return matrix(userMatrix, uid(file("UserMatrix.xml")));
            case "GetTaskMatrixAsXml":
                return systemMatrix(false);
            case "GetTaskMatrixAsXml_chunk":
                return systemMatrix(true);
            case "GetProductMatrix":
                return productBlock(Integer.parseInt(p.get("FromRec").trim()), Integer.parseInt(p.get("ToRec").trim()));
            case "GetImageByUID":
                return image("Images", p.get("imageUID"));
            case "GetProductImageByUID":
                return image("ProductImages", p.get("imageUID"));
            case "GetTaskXml":
                return template(p.get("TaskID"), p.get("Build"));
            case "SaveTaskSessionXml":
                return saveSession("Sessions", p.get("GUID"), p.get("SessionXML"));
            case "SaveGroupSessionXml":
                return saveSession("Groups", p.get("GUID"), p.get("SessionXML"));
            case "LoadTickData":
                return loadTicks(p.get("TickType"));
            case "SaveTickData":
                return saveTicks(p.get("TickType"), p.get("DeviceUID"), p.get("TickData"));
            case "GetActiveScheduleInstances":
                return activeInstances();
            case "StartSchedule":
                return startSchedule(p.get("ScheduleID"), p.get("ProductID"), p.get("SublocationID"), p.get("FixedItemID"), p.get("UserID"));
            case "StartScheduledTask":
                return startScheduledTask(p.get("ScheduledTaskID"));
            case "StopInstance":
                return changeInstance(p, "Stopped", null);
            case "SuspendInstance":
                return changeInstance(p, "Suspended", "Running");
            case "ResumeInstance":
                return changeInstance(p, "Running", "Suspended");
            case "PickAnOrder":
                return pickOrder(p.get("UserId"));
            case "LockNewOrder":
                return pickOrder(null);
            case "ScanAnOrderTray":
                return ordersOnTray(p.get("Tray"));
            case "SearchOrder":
                return searchOrder(p.get("OrderNum"));
            case "LockOrder":
                return lockOrder(p.get("OrderId"), p.get("OrderStatusNumber"), p.get("OrderStatusDescription"), p.get("UserId"), p.get("ClearTray"));
            case "MarkemPrintingIntegration":
                return printOrder(p.get("OrderNumber"), p.get("OrderUID"), p.get("UserID"));
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
    }

    // Devices and licences

    /** The device registered under this unique id, or null. */
    Element registeredDevice(String uniqueId) {
        for (Element d : children(devices.getDocumentElement(), "Device")) {
            if (d.getAttribute("uid").equals(uniqueId) && "true".equals(d.getAttribute("registered"))) {
                return d;
            }
        }
        return null;
    }

    private String deregister(String siteDeviceId, String uniqueId) {
        Element d = registeredDevice(uniqueId);
        if (d == null || !d.getAttribute("siteDeviceId").equals(siteDeviceId)) {
            return "false";
        }
        d.setAttribute("registered", "false");
        return "true";
    }

    private String checkForUpdates(String deviceUid) throws Exception {
        boolean valid = registeredDevice(deviceUid) != null;
        StringBuilder out = new StringBuilder("<PingResponse><SystemState>");
        out.append("<TaskMatrixUID>").append(uid(file("SystemMatrix.xml"), file("ProductMatrix.xml"))).append("</TaskMatrixUID>");
        out.append("<UserMatrixUID>").append(uid(file("UserMatrix.xml"))).append("</UserMatrixUID>");
        if (productMatrix != null) {
            out.append("<ProductMatrixUID>").append(uid(file("ProductMatrix.xml"))).append("</ProductMatrixUID>");
        }
        out.append("<TimeStampUTC>").append(format("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis(), true)).append("</TimeStampUTC>");
        out.append("<IsValid>").append(valid ? "True" : "False").append("</IsValid></SystemState>");
        if (valid) {
            out.append("<ScheduledTasks>");
            for (Occurrence o : dueOccurrences()) {
                Instance i = o.instance;
                out.append("<Task sid=\"").append(o.id).append("\" tid=\"").append(scheduleTimes.get(i.sid).getAttribute("tid"))
                        .append("\" st=\"").append(scheduleTime(o.start)).append("\" od=\"").append(scheduleTime(o.overdue))
                        .append("\" ex=\"").append(scheduleTime(o.expire)).append("\" tt=\"").append(i.tt)
                        .append("\" pid=\"").append(i.pid).append("\" slid=\"").append(i.slid).append("\" fiid=\"").append(i.fiid).append("\"/>");
            }
            out.append("</ScheduledTasks>");
        }
        return out.append("</PingResponse>").toString();
    }

    // Matrices, images and templates

    private File file(String name) {
        return new File(data, name);
    }

    /** A matrix's UID: the last change of its files, as "ddMMyyyyHHmmss", never later than now. */
    static String uid(File... files) {
        long last = 0;
        for (File f : files) {
            last = Math.max(last, f.lastModified());
        }
        return format("ddMMyyyyHHmmss", Math.min(last, System.currentTimeMillis()), false);
    }

    private static String matrix(Document document, String version) throws Exception {
        Element root = (Element) document.getDocumentElement().cloneNode(true);
        root.setAttribute("ver", version);
        return xml(root);
    }

    private List<Element> products() {
        return productMatrix == null ? new ArrayList<>() : children(child(productMatrix.getDocumentElement(), "Products"), "PD");
    }

    /** The system matrix, versioned as its TaskMatrixUID; products inline, or only counted when chunked. */
    private String systemMatrix(boolean chunked) throws Exception {
        Element root = (Element) systemMatrix.getDocumentElement().cloneNode(true);
        root.setAttribute("ver", uid(file("SystemMatrix.xml"), file("ProductMatrix.xml")));
        Element inline = child(root, "Products");
        if (inline != null) {
            root.removeChild(inline);
        }
        if (chunked) {
            root.setAttribute("Products", String.valueOf(products().size()));
            root.setAttribute("ProdMatUID", uid(file("ProductMatrix.xml")));
        } else {
            Element list = root.getOwnerDocument().createElement("Products");
            for (Element pd : products()) {
                list.appendChild(pd.cloneNode(true));
            }
            root.appendChild(list);
        }
        return xml(root);
    }

    /** Records fromRec..toRec (1-based, inclusive) as bare PD elements. */
    private String productBlock(int fromRec, int toRec) throws Exception {
        List<Element> all = products();
        StringBuilder out = new StringBuilder();
        for (int i = Math.max(fromRec, 1) - 1; i < Math.min(toRec, all.size()); i++) {
            out.append(xml(all.get(i)));
        }
        return out.toString();
    }

    private String image(String folder, String uid) throws Exception {
        for (String ext : new String[]{".png", ".jpg"}) {
            File f = new File(new File(data, folder), uid + ext);
            if (f.isFile() && f.getParentFile().equals(new File(data, folder))) {
                return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
            }
        }
        throw new IllegalArgumentException("no image " + uid);
    }

    private String template(String taskId, String build) throws Exception {
        File f = new File(new File(data, "TaskTemplates"), "Task" + taskId + "b" + build + ".xml");
        if (!taskId.matches("\\d+") || !build.matches("\\d+") || !f.isFile()) {
            throw new IllegalArgumentException("no template for task " + taskId + " build " + build);
        }
        return xml(read(f).getDocumentElement());
    }

    // Uploads and ticks

    /**
     * Stores an uploaded session under its GUID (the same GUID twice overwrites) and applies what
     * it records: the scheduled occurrence it performed, and the order's picks, tray and status.
     */
    private String saveSession(String folder, String guid, String sessionXml) throws Exception {
        Document session;
        try {
            session = parse(sessionXml);
        } catch (Exception notXml) {
            return "False";
        }
        Element root = session.getDocumentElement();
        if (!guid.matches("[\\w-]+") || registeredDevice(text(root, "DUID")) == null) {
            return "False";
        }
        File dir = new File(state, folder);
        dir.mkdirs();
        Files.writeString(new File(dir, guid + ".xml").toPath(), sessionXml);
        Occurrence done = occurrences.get(text(root, "SchID"));
        if (done != null) {
            done.status = "Done";
        }
        Element orderRef = child(root, "Order");
        Element order = orderRef == null ? null : order("id", orderRef.getAttribute("id"));
        Element answers = child(root, "Answers");
        if (order != null && answers != null) {
            for (Element a : children(answers, "Answer")) {
                String value = text(a, "AnswerValue");
                String tag = text(a, "Tag");
                switch (a.getAttribute("ct")) {
                    case "39":
                        for (Element prd : children(child(order, "Products"), "PRD")) {
                            if (prd.getAttribute("Code").equals(value)) {
                                prd.setAttribute("QuantityPicked", tag.startsWith("Y") ? prd.getAttribute("QuantityRequired") : "0");
                            }
                        }
                        break;
                    case "40":
                        order.setAttribute("Tray", value);
                        break;
                    case "41":
                        order.setAttribute("StatusNo", value);
                        order.setAttribute("Status", tag);
                        break;
                    default:
                        break;
                }
            }
        }
        return "True";
    }

    private String loadTicks(String tickType) {
        String[] tick = ticks.getOrDefault(tickType, new String[]{"", ""});
        return "<Tick><LastTickType>" + escape(tickType) + "</LastTickType><LastTickData>" + escape(tick[0])
                + "</LastTickData><LastTickDate>" + tick[1] + "</LastTickDate></Tick>";
    }

    /** "" clears the type's list, a list that starts with its date replaces it, bare entries are added. */
    private String saveTicks(String tickType, String deviceUid, String tickData) {
        if (registeredDevice(deviceUid) == null) {
            return "false";
        }
        String now = format("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis(), false);
        String data = tickData == null ? "" : tickData;
        String first = data.split(",")[0];
        if (!data.isEmpty() && first.contains("+")) {
            String old = ticks.getOrDefault(tickType, new String[]{"", ""})[0];
            data = old + (old.isEmpty() || old.endsWith(",") ? "" : ",") + data;
        }
        ticks.put(tickType, new String[]{data, now});
        return "true";
    }

    // Schedules

    private static long startOfDay() {
        long now = System.currentTimeMillis();
        return now - (now + TimeZone.getDefault().getOffset(now)) % (24 * 60 * MINUTE);
    }

    private Instance newInstance(String scheduleId, String pid, String slid, String fiid) {
        Element schedule = scheduleListEntry(scheduleId);
        Instance i = new Instance();
        i.id = String.valueOf(++lastInstanceId);
        i.sid = scheduleId;
        i.pid = pid.isEmpty() ? "0" : pid;
        i.slid = slid.isEmpty() ? "0" : slid;
        i.fiid = fiid.isEmpty() ? "0" : fiid;
        i.tt = ENTITY_KINDS.getOrDefault(schedule.getAttribute("tt"),
                !"0".equals(i.fiid) ? "Fixed_Item" : !"0".equals(i.slid) ? "Sub_Location" : "Product");
        i.did = schedule.getAttribute("did");
        instances.put(i.id, i);
        return i;
    }

    private Element scheduleListEntry(String id) {
        for (Element s : children(child(systemMatrix.getDocumentElement(), "ScheduleList"), null)) {
            if (s.getAttribute("id").equals(id)) {
                return s;
            }
        }
        throw new IllegalArgumentException("no schedule " + id);
    }

    /**
     * The pending, unexpired occurrences of the Running instances: each instance has one per
     * period (Schedules.xml: every, overdue and expire minutes), counted from its start.
     */
    private List<Occurrence> dueOccurrences() {
        long now = System.currentTimeMillis();
        for (Instance i : instances.values()) {
            Element times = scheduleTimes.get(i.sid);
            if (!"Running".equals(i.state) || times == null) {
                continue;
            }
            long every = Long.parseLong(times.getAttribute("every")) * MINUTE;
            long start = i.anchor + (now - i.anchor) / every * every;
            if (occurrences.values().stream().noneMatch(o -> o.instance == i && o.start == start)) {
                Occurrence o = new Occurrence();
                o.id = String.valueOf(++lastOccurrenceId);
                o.instance = i;
                o.start = start;
                o.overdue = start + Long.parseLong(times.getAttribute("overdue")) * MINUTE;
                o.expire = start + Long.parseLong(times.getAttribute("expire")) * MINUTE;
                occurrences.put(o.id, o);
            }
        }
        List<Occurrence> due = new ArrayList<>();
        for (Occurrence o : occurrences.values()) {
            if ("Pending".equals(o.status) && o.expire > now && "Running".equals(o.instance.state)) {
                due.add(o);
            }
        }
        return due;
    }

    private String activeInstances() throws Exception {
        StringBuilder out = new StringBuilder("<ActiveSchedules><Instances>");
        for (Instance i : instances.values()) {
            if (!"Stopped".equals(i.state)) {
                out.append("<Instance id=\"").append(i.id).append("\" sid=\"").append(i.sid).append("\" tt=\"").append(i.tt)
                        .append("\" pid=\"").append(i.pid).append("\" slid=\"").append(i.slid).append("\" fiid=\"").append(i.fiid)
                        .append("\" did=\"").append(i.did).append("\" state=\"").append(i.state).append("\"/>");
            }
        }
        return out.append("</Instances></ActiveSchedules>").toString();
    }

    /** "1" started, "2" already running for these entities, "0" not a schedule this user may start. */
    private String startSchedule(String scheduleId, String pid, String slid, String fiid, String userId) {
        Element schedule;
        try {
            schedule = scheduleListEntry(scheduleId);
        } catch (IllegalArgumentException noSchedule) {
            return "0";
        }
        if ("1".equals(schedule.getAttribute("st")) || !userDepartments(userId).contains(schedule.getAttribute("did"))) {
            return "0";
        }
        for (Instance i : instances.values()) {
            if (!"Stopped".equals(i.state) && i.sid.equals(scheduleId) && i.pid.equals(pid) && i.slid.equals(slid) && i.fiid.equals(fiid)) {
                return "2";
            }
        }
        Instance i = newInstance(scheduleId, pid, slid, fiid);
        i.state = "Running";
        i.user = userId;
        i.anchor = System.currentTimeMillis();
        return "1";
    }

    /** "1" go ahead (now Started), "2" already started or done, "3" expired, "0" unknown. */
    private String startScheduledTask(String occurrenceId) {
        Occurrence o = occurrences.get(occurrenceId);
        if (o == null || "Withdrawn".equals(o.status)) {
            return "0";
        }
        if (!"Pending".equals(o.status)) {
            return "2";
        }
        if (o.expire <= System.currentTimeMillis()) {
            return "3";
        }
        o.status = "Started";
        return "1";
    }

    /** Moves an instance to a new state (from the state given, or any but Stopped); leaving Running withdraws its pending occurrences. */
    private String changeInstance(Map<String, String> p, String newState, String fromState) {
        Instance i = instances.get(p.get("InstanceID"));
        if (i == null || "Stopped".equals(i.state) || (fromState != null && !fromState.equals(i.state))) {
            return "false";
        }
        i.state = newState;
        i.user = p.get("UserID");
        i.reason = p.get("Reason");
        if ("Running".equals(newState)) {
            i.anchor = System.currentTimeMillis();
        }
        for (Occurrence o : occurrences.values()) {
            if (o.instance == i && "Pending".equals(o.status)) {
                o.status = "Withdrawn";
            }
        }
        return "true";
    }

    List<String> userDepartments(String userId) {
        List<String> ids = new ArrayList<>();
        for (Element user : children(child(userMatrix.getDocumentElement(), "Users"), null)) {
            if (user.getAttribute("id").equals(userId) && child(user, "Departments") != null) {
                for (Element d : children(child(user, "Departments"), null)) {
                    ids.add(d.getAttribute("id"));
                }
            }
        }
        return ids;
    }

    // Orders

    private Element order(String attribute, String value) {
        for (Element o : children(orders.getDocumentElement(), "Order")) {
            if (o.getAttribute(attribute).equalsIgnoreCase(value == null ? "" : value.trim())) {
                return o;
            }
        }
        return null;
    }

    private boolean lockedByOther(Element order, String userId) {
        String owner = order.getAttribute("UserID");
        if (owner.isEmpty() || owner.equals("0") || owner.equals(userId)) {
            return false;
        }
        try {
            return new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.UK).parse(order.getAttribute("PickTime")).getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    private void lock(Element order, String userId) {
        long minutes = Long.parseLong(orders.getDocumentElement().getAttribute("lockMinutes"));
        order.setAttribute("UserID", userId);
        order.setAttribute("PickTime", format("dd/MM/yyyy kk:mm:ss", System.currentTimeMillis() + minutes * MINUTE, false));
    }

    private static String orderMatrix(Element order) throws Exception {
        return "<OrderMatrix>" + xml(order) + "</OrderMatrix>";
    }

    /** The most urgent new order (status 2) no one else holds, locked to the user; a fault when there is none. */
    private String pickOrder(String userId) throws Exception {
        Element best = null;
        for (Element o : children(orders.getDocumentElement(), "Order")) {
            if ("2".equals(o.getAttribute("StatusNo")) && !lockedByOther(o, userId == null ? "" : userId)
                    && (best == null || Integer.parseInt(o.getAttribute("PickPriority")) < Integer.parseInt(best.getAttribute("PickPriority")))) {
                best = o;
            }
        }
        if (best == null) {
            throw new IllegalStateException("No order to pick");
        }
        if (userId != null) {
            lock(best, userId);
        }
        return orderMatrix(best);
    }

    private String ordersOnTray(String tray) throws Exception {
        StringBuilder out = new StringBuilder("<OrderTrayMatrix>");
        for (Element o : children(orders.getDocumentElement(), "Order")) {
            if (!o.getAttribute("Tray").isEmpty() && o.getAttribute("Tray").equalsIgnoreCase(tray == null ? "" : tray.trim())) {
                out.append(xml(o));
            }
        }
        return out.append("</OrderTrayMatrix>").toString();
    }

    private String searchOrder(String orderNo) throws Exception {
        Element o = order("OrderNo", orderNo);
        if (o == null) {
            throw new IllegalArgumentException("Order not found");
        }
        return orderMatrix(o);
    }

    private String lockOrder(String orderId, String statusNo, String status, String userId, String clearTray) {
        Element o = order("id", orderId);
        if (o == null) {
            return "Order not found";
        }
        if (lockedByOther(o, userId)) {
            return "Order locked by another user";
        }
        lock(o, userId);
        o.setAttribute("StatusNo", statusNo);
        o.setAttribute("Status", status);
        if ("true".equalsIgnoreCase(clearTray)) {
            o.setAttribute("Tray", "");
        }
        return "Order Locked";
    }

    /** Sends the order's labels to the site's printer: records the print on the order. */
    private String printOrder(String orderNo, String orderUid, String userId) {
        Element o = order("OrderNo", orderNo);
        if (o == null || !o.getAttribute("UID").equalsIgnoreCase(orderUid)) {
            return "false";
        }
        o.setAttribute("PodPrnt", "true");
        o.setAttribute("LeafPrnt", "true");
        return "true";
    }

    // XML and dates

    static String format(String pattern, long time, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.UK);
        if (utc) {
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f.format(new Date(time));
    }

    private static String scheduleTime(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss", time, false);
    }

    static Document read(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String xml(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    /** The child elements, of the given name when name is not null. */
    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
