/*
 * Part of the server stand-in (see StubServer): the JSON parcel service. Stores (sub-locations of
 * the system matrix, with their carrier and customer in Parcels.xml) fill totes with parcels; a
 * closed tote becomes a consignment with its own DMC and label, which is cancelled or manifested;
 * manifested consignments go onto pallets at a carrier's pallet locations (sub-locations whose
 * barcode starts with the carrier code); a closed pallet gets its DMC and label, and is cancelled,
 * manifested and shipped. Request keys are matched ignoring case. A repeated request (the app
 * retries slow ones) gets the same answer where that is safe.
 */
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

class ParcelService {

    private final Site site;
    private final Element config;
    private final int toteParcelLimit;
    private final List<Tote> totes = new ArrayList<>();
    private final List<Pallet> pallets = new ArrayList<>();
    private int lastId;

    /** A store's tote, then (once closed) its consignment. */
    static class Tote {
        int id;
        String store, storeName, dmc, status = "Open", carrier, customer;
        final List<String> parcels = new ArrayList<>();
        Pallet pallet;
    }

    /** Consignments gathered at a pallet location. */
    static class Pallet {
        String location, dmc, status = "Open";
        final List<Tote> consignments = new ArrayList<>();
    }

    ParcelService(Site site, File data) throws Exception {
        this.site = site;
        config = Site.read(new File(data, "Parcels.xml")).getDocumentElement();
        toteParcelLimit = Integer.parseInt(config.getAttribute("toteParcelLimit"));
    }

    /** The reply object, or null for 404. */
    synchronized Map<String, Object> call(String op, Map<String, Object> request) {
        Map<String, String> r = new LinkedHashMap<>();
        request.forEach((k, v) -> r.put(k.toLowerCase(), v == null ? "" : v.toString().trim()));
        switch (op) {
            case "AddParcel":
                return addParcel(r.get("storebarcode"), r.get("storename"), r.get("answerxml"));
            case "RemoveParcel":
                return removeParcel(r.get("parcelcode"));
            case "CloseTotePrint":
                return closeTote(r.get("storebarcode"));
            case "Cancel":
                return consignmentStep(r.get("dmc"), "Labelled", "Cancelled");
            case "Manifest":
                return consignmentStep(r.get("dmc"), "Labelled", "Manifested");
            case "Search":
                return search(r.get("scancode"));
            case "Pallet_Add":
                return palletAdd(r.get("storenumber"), r.get("scancode"));
            case "Pallet_Remove":
                return palletRemove(r.get("scancode"));
            case "Pallet_Close":
                return palletClose(r.get("storenumber"));
            case "Pallet_Cancel":
                return palletStep(r.get("dmc"), "Labelled", "Open");
            case "Pallet_Manifest":
                return palletStep(r.get("dmc"), "Labelled", "Manifested");
            case "Pallet_Ship":
                return palletStep(r.get("dmc"), "Manifested", "Shipped");
            default:
                return null;
        }
    }

    private Element store(String barcode) {
        for (Element s : Site.children(config, "Store")) {
            if (s.getAttribute("bc").equalsIgnoreCase(barcode)) {
                return s;
            }
        }
        return null;
    }

    private Element carrier(String code) {
        for (Element c : Site.children(config, "Carrier")) {
            if (c.getAttribute("code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    private Tote toteOf(String parcel) {
        for (Tote t : totes) {
            if (t.parcels.contains(parcel) && !"Cancelled".equals(t.status)) {
                return t;
            }
        }
        return null;
    }

    private Tote openTote(String store) {
        for (Tote t : totes) {
            if (t.store.equalsIgnoreCase(store) && "Open".equals(t.status)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> reply(boolean ok, String dmc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", ok);
        m.put("DMC", dmc == null ? "" : dmc);
        return m;
    }

    /** The parcel id is the AnswerValue of the check's answer (the QR code's fourth field). */
    private Map<String, Object> addParcel(String storeBarcode, String storeName, String answerXml) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", false);
        m.put("WeightExceeded", false);
        String parcel;
        try {
            parcel = Site.text(Site.parse(answerXml).getDocumentElement(), "AnswerValue");
        } catch (Exception e) {
            return m;
        }
        Element store = store(storeBarcode);
        Tote held = toteOf(parcel);
        if (store == null || parcel.isEmpty() || held != null) {
            // The same parcel sent twice to the same open tote is already in.
            m.put("IsSuccess", held != null && "Open".equals(held.status) && held.store.equalsIgnoreCase(storeBarcode));
            return m;
        }
        Tote tote = openTote(storeBarcode);
        if (tote == null) {
            tote = new Tote();
            tote.id = ++lastId;
            tote.store = store.getAttribute("bc");
            tote.storeName = storeName;
            tote.carrier = store.getAttribute("carrier");
            tote.customer = store.getAttribute("customer");
            totes.add(tote);
        }
        if (tote.parcels.size() >= toteParcelLimit) {
            m.put("WeightExceeded", true);
            return m;
        }
        tote.parcels.add(parcel);
        m.put("IsSuccess", true);
        return m;
    }

    private Map<String, Object> removeParcel(String parcel) {
        Tote t = toteOf(parcel);
        if (t == null || !"Open".equals(t.status)) {
            return null;
        }
        t.parcels.remove(parcel);
        return reply(true, "");
    }

    private String label(String dmc, String title) {
        return "^XA^FO50,50^A0N,40,40^FD" + title + "^FS^FO50,120^BXN,8,200^FD" + dmc + "^FS^FO50,320^A0N,30,30^FD" + dmc + "^FS^XZ";
    }

    /** Closes the store's open tote into a labelled consignment; a repeat reprints the last label. */
    private Map<String, Object> closeTote(String storeBarcode) {
        Tote t = openTote(storeBarcode);
        if (t == null || t.parcels.isEmpty()) {
            t = null;
            for (Tote last : totes) {
                if (last.store.equalsIgnoreCase(storeBarcode) && "Labelled".equals(last.status)) {
                    t = last;
                }
            }
        } else {
            t.status = "Labelled";
            t.dmc = t.carrier + String.format("%08d", t.id);
        }
        Map<String, Object> m = reply(t != null, t == null ? "" : t.dmc);
        m.put("LabelZPL", t == null ? "" : label(t.dmc, t.storeName + " " + t.parcels.size() + " parcels"));
        m.put("MarginTop", Integer.parseInt(config.getAttribute("marginTop")));
        m.put("MarginLeft", Integer.parseInt(config.getAttribute("marginLeft")));
        return m;
    }

    private Tote consignment(String code) {
        for (Tote t : totes) {
            if (t.dmc != null && t.dmc.equalsIgnoreCase(code) || (t.parcels.contains(code) && t.dmc != null)) {
                return t;
            }
        }
        return null;
    }

    /** A cancelled consignment's parcels go back into the store's open tote. */
    private Map<String, Object> consignmentStep(String dmc, String from, String to) {
        Tote t = consignment(dmc);
        if (t == null || !(from.equals(t.status) || to.equals(t.status))) {
            return reply(false, dmc);
        }
        if ("Cancelled".equals(to) && from.equals(t.status)) {
            Tote open = openTote(t.store);
            if (open == null) {
                Tote reopened = new Tote();
                reopened.id = ++lastId;
                reopened.store = t.store;
                reopened.storeName = t.storeName;
                reopened.carrier = t.carrier;
                reopened.customer = t.customer;
                totes.add(reopened);
                open = reopened;
            }
            open.parcels.addAll(t.parcels);
        }
        t.status = to;
        return reply(true, t.dmc);
    }

    private Map<String, Object> consignmentReply(boolean ok, Tote t, String scanned) {
        Map<String, Object> m = reply(ok, t == null ? "" : t.dmc);
        Element carrier = t == null ? null : carrier(t.carrier);
        m.put("CarrierConsignmentCode", t == null ? "" : t.carrier + "-" + t.id);
        m.put("ParcelCode", t == null ? "" : t.parcels.contains(scanned) ? scanned : String.join(",", t.parcels));
        m.put("CarrierCode", t == null ? "" : t.carrier);
        m.put("CarrierName", carrier == null ? "" : carrier.getAttribute("name"));
        m.put("CustomerName", t == null ? "" : t.customer);
        m.put("ParcelID", t == null ? 0 : t.id);
        return m;
    }

    /** Finds a manifested consignment by its DMC or one of its parcels. */
    private Map<String, Object> search(String code) {
        Tote t = consignment(code);
        boolean ok = t != null && "Manifested".equals(t.status);
        return consignmentReply(ok, ok ? t : null, code);
    }

    /** The location's latest pallet in that status. */
    private Pallet pallet(String location, String status) {
        Pallet found = null;
        for (Pallet p : pallets) {
            if (p.location.equalsIgnoreCase(location) && status.equals(p.status)) {
                found = p;
            }
        }
        return found;
    }

    private boolean isSubLocation(String barcode) {
        for (Element sl : Site.children(Site.child(site.systemMatrix.getDocumentElement(), "Sublocations"), "SL")) {
            if (sl.getAttribute("bc").equalsIgnoreCase(barcode)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> palletAdd(String location, String dmc) {
        Tote t = consignment(dmc);
        if (t == null || !"Manifested".equals(t.status) || !isSubLocation(location) || !location.startsWith(t.carrier)
                || (t.pallet != null && !t.pallet.location.equalsIgnoreCase(location))) {
            return consignmentReply(false, null, dmc);
        }
        if (t.pallet == null) {
            Pallet p = pallet(location, "Open");
            if (p == null) {
                p = new Pallet();
                p.location = location;
                pallets.add(p);
            }
            p.consignments.add(t);
            t.pallet = p;
        }
        return consignmentReply(true, t, dmc);
    }

    private Map<String, Object> palletRemove(String code) {
        Tote t = consignment(code);
        if (t == null || t.pallet == null || !"Open".equals(t.pallet.status)) {
            return reply(false, code);
        }
        t.pallet.consignments.remove(t);
        t.pallet = null;
        return reply(true, t.dmc);
    }

    /** Closes the location's open pallet and labels it; a repeat reprints the last label there. */
    private Map<String, Object> palletClose(String location) {
        Pallet p = pallet(location, "Open");
        if (p == null || p.consignments.isEmpty()) {
            p = pallet(location, "Labelled");
        } else {
            p.status = "Labelled";
            p.dmc = "PAL" + String.format("%08d", ++lastId);
        }
        Map<String, Object> m = reply(p != null, p == null ? "" : p.dmc);
        m.put("LabelZPL", p == null ? "" : label(p.dmc, location + " " + p.consignments.size() + " consignments"));
        m.put("MarginTop", Integer.parseInt(config.getAttribute("marginTop")));
        m.put("MarginLeft", Integer.parseInt(config.getAttribute("marginLeft")));
        m.put("Format", config.getAttribute("palletFormat"));
        m.put("Dimension", config.getAttribute("palletDimension"));
        m.put("DPI", config.getAttribute("palletDpi"));
        return m;
    }

    /** Moves a labelled pallet on; cancelling reopens it (closing again gives a new DMC). A repeat of the same step succeeds. */
    private Map<String, Object> palletStep(String dmc, String from, String to) {
        for (Pallet p : pallets) {
            if (dmc.equalsIgnoreCase(p.dmc)) {
                if (from.equals(p.status)) {
                    p.status = to;
                    return reply(true, dmc);
                }
                return reply(to.equals(p.status), dmc);
            }
        }
        return reply(false, dmc);
    }
}
