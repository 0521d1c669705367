/*
 * Part of the server stand-in (see StubServer): reads and writes the JSON objects of the parcel
 * service. Objects become maps, numbers Long or Double, arrays lists.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses with one cursor, pos, which value() moves forward as it recurses through objects and
 * arrays; parse then allows only whitespace after the single top-level object. write produces one
 * flat object: any value other than null, a number or a boolean is quoted as its toString text.
 */
final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.space();
        if (!(value instanceof Map) || json.pos != text.length()) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        return (Map<String, Object>) value;
    }

    static String write(Map<String, ?> object) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, ?> e : object.entrySet()) {
            if (out.length() > 1) out.append(',');
            string(out, e.getKey());
            out.append(':');
            Object v = e.getValue();
            if (v == null || v instanceof Number || v instanceof Boolean) out.append(v);
            else string(out, v.toString());
        }
        return out.append('}').toString();
    }

    private static void string(StringBuilder out, String s) {
        out.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        out.append('"');
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char next() {
        space();
        if (pos >= text.length()) throw new IllegalArgumentException("JSON ends too early");
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (next() != c) throw new IllegalArgumentException("'" + c + "' expected at " + pos);
        pos++;
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (next() == '}') { pos++; return map; }
            do {
                String key = (String) value();
                expect(':');
                map.put(key, value());
            } while (next() == ',' && pos++ >= 0);
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (next() == ']') { pos++; return list; }
            do list.add(value()); while (next() == ',' && pos++ >= 0);
            expect(']');
            return list;
        }
        if (c == '"') {
            StringBuilder s = new StringBuilder();
            pos++;
            while (text.charAt(pos) != '"') {
                char ch = text.charAt(pos++);
                if (ch == '\\') {
                    ch = text.charAt(pos++);
                    switch (ch) {
                        case 'n': ch = '\n'; break;
                        case 't': ch = '\t'; break;
                        case 'r': ch = '\r'; break;
                        case 'b': ch = '\b'; break;
                        case 'f': ch = '\f'; break;
                        case 'u': ch = (char) Integer.parseInt(text.substring(pos, pos + 4), 16); pos += 4; break;
                        default: break;
                    }
                }
                s.append(ch);
            }
            pos++;
            return s.toString();
        }
        int start = pos;
        while (pos < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(pos)) < 0) pos++;
        String word = text.substring(start, pos);
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            default:
                if (word.matches("-?\\d+")) return Long.parseLong(word);
                return Double.parseDouble(word);
        }
    }
}
